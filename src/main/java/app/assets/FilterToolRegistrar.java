package app.assets;

import filterui.FilterToolConfig;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;
import app.state2.SettingsHost;
import toolentry.ToolPanelEntry;
import toolentry.ToolSettingsEntry;

final class FilterToolRegistrar {
    static {
        // If either constructor throws here, class initialization fails, and later uses of
        // FilterToolRegistrar throw NoClassDefFoundError.
        UiState.N(new ToolPanelEntry("imgly_tool_filter", FilterToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_filter", FilterToolConfig.filterToolResource));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureFilterTool(SettingsHost settingsHost) {
    }
}
