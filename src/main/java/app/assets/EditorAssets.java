package app.assets;

import app.state2.SettingsHost;

/**
 * Registers the default assets and tools of the editor into the settings of a new editor, before
 * its state handler is built.
 */
public final class EditorAssets {

    private EditorAssets() {
    }

    public static void register(SettingsHost settingsHost) {
        UiThemeRegistrar.registerUiTheme(settingsHost);
    }
}
