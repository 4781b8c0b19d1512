package app.assets;

import brushui.BrushToolConfig;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;
import app.state2.SettingsHost;
import toolentry.ToolPanelEntry;
import toolentry.ToolSettingsEntry;

/**
 * Registers two tools once, at class initialization: the brush panel and its color panel. Each
 * panel is paired with its own BrushToolConfig resource under the same id.
 */
final class BrushToolRegistrar {
    static {
        UiState.N(new ToolPanelEntry("imgly_tool_brush", BrushToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_brush", BrushToolConfig.brushToolResource));
        UiState.N(new ToolPanelEntry("imgly_tool_brush_color", ColorOptionBrushToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_brush_color", BrushToolConfig.brushColorToolResource));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureBrushTool(SettingsHost settingsHost) {
    }
}
