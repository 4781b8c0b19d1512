/*
 * Passes LayoutIds.layoutId to setTheme on the UiConfigTheme settings obtained from the given
 * host.
 */
package app.assets;

import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import app.state2.SettingsHost;
import app.resources.LayoutIds;

final class UiThemeRegistrar {
    static void registerUiTheme(SettingsHost settingsHost) {
        settingsHost.getSettings(UiConfigTheme.class)
                .setTheme(LayoutIds.layoutId);
    }
}
