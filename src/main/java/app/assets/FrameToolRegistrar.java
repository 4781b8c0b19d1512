package app.assets;

import frameui.FrameToolConfig;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import app.state2.SettingsHost;
import toolentry.ToolPanelEntry;
import toolentry.ToolSettingsEntry;

final class FrameToolRegistrar {
    static {
        // The names cross over: imgly_tool_frame opens FrameOptionToolPanel, while
        // imgly_tool_frame_replacement opens FrameToolPanel. Each id's panel and settings entries
        // are registered back to back.
        UiState.N(new ToolPanelEntry("imgly_tool_frame", FrameOptionToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_frame", FrameToolConfig.frameOptionToolResource));
        UiState.N(new ToolPanelEntry("imgly_tool_frame_replacement", FrameToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_frame_replacement", FrameToolConfig.frameReplacementToolResource));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureFrameTool(SettingsHost settingsHost) {
    }
}
