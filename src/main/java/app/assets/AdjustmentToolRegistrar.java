package app.assets;

import adjustmentui.AdjustmentToolConfig;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import app.state2.SettingsHost;
import toolentry.ToolPanelEntry;
import toolentry.ToolSettingsEntry;

/**
 * Registration happens in the static initializer, so it runs once per class load however often
 * configureAdjustmentTool is called.
 */
final class AdjustmentToolRegistrar {
    static {
        UiState.N(new ToolPanelEntry("imgly_tool_adjustment", AdjustmentToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_adjustment", AdjustmentToolConfig.adjustmentToolResource));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureAdjustmentTool(SettingsHost settingsHost) {
    }
}
