package app.assets;

import focusui.FocusToolConfig;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;
import app.state2.SettingsHost;
import toolentry.ToolPanelEntry;
import toolentry.ToolSettingsEntry;

/**
 * Runs its two UiState calls once, when the class is initialized. Later configureFocusTool calls
 * do nothing further.
 */
final class FocusToolRegistrar {
    static {
        UiState.N(new ToolPanelEntry("imgly_tool_focus", FocusToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_focus", FocusToolConfig.focusToolResource));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureFocusTool(SettingsHost settingsHost) {
    }
}
