package app.assets;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.OverlayToolPanel;
import overlayui.OverlayToolConfig;
import app.state2.SettingsHost;
import toolentry.ToolPanelEntry;
import toolentry.ToolSettingsEntry;

final class OverlayToolRegistrar {
    static {
        // The panel entry and the settings entry carry the identical id string imgly_tool_overlay.
        // A rename must change both strings to keep them equal.
        UiState.N(new ToolPanelEntry("imgly_tool_overlay", OverlayToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_overlay", OverlayToolConfig.overlayToolResource));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureOverlayTool(SettingsHost settingsHost) {
    }
}
