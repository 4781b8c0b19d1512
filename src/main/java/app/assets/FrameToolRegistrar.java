/*
 * Registers two frame panels with their titles in a static initializer that runs once, when
 * configureFrameTool first initializes the class. Each panel and its title share an id string.
 */
package app.assets;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import app.state2.SettingsHost;
import ly.img.android.pesdk.ui.R;
import paneldata.PanelData;
import paneldata.TitleData;

final class FrameToolRegistrar {
    static {
        // Note the pairing: the id imgly_tool_frame maps to FrameOptionToolPanel, while
        // imgly_tool_frame_replacement maps to FrameToolPanel.
        UiState.addPanel(new PanelData("imgly_tool_frame", FrameOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_frame", R.string.editor_tool_frame));
        UiState.addPanel(new PanelData("imgly_tool_frame_replacement", FrameToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_frame_replacement", R.string.frame_tool_replacement));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureFrameTool(SettingsHost settingsHost) {
    }
}
