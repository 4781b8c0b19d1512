/*
 * Registers two panels with their titles in a static initializer: the brush tool and a separate
 * brush color panel. Each panel and its title share one id string. The block runs once, when
 * configureBrushTool first initializes the class.
 */
package app.assets;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;
import app.state2.SettingsHost;
import paneldata.PanelData;
import paneldata.TitleData;

final class BrushToolRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_brush", BrushToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_brush", R.string.editor_tool_brush));
        // The color panel has its own id with a _color suffix, so it is registered and titled
        // apart from the main brush panel.
        UiState.addPanel(new PanelData("imgly_tool_brush_color", ColorOptionBrushToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_brush_color", R.string.editor_tool_brush_color));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureBrushTool(SettingsHost settingsHost) {
    }
}
