package app.assets;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import app.state2.SettingsHost;
import spritedurationui.SpriteDurationToolConfig;
import toolentry.ToolPanelEntry;
import toolentry.ToolSettingsEntry;

final class SpriteDurationToolRegistrar {
    static {
        // The panel class comes from the separate ly.img.android.pesdk_mobile_ui_sprite_duration
        // package, not ly.img.android.pesdk.ui.panels like the other tool panels.
        UiState.N(new ToolPanelEntry("imgly_tool_sprite_duration", SpriteDurationToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_sprite_duration", SpriteDurationToolConfig.spriteDurationToolResource));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureSpriteDurationTool(SettingsHost settingsHost) {
    }
}
