/*
 * Registers the sprite duration panel, from the ly.img.android.pesdk_mobile_ui_sprite_duration
 * package, with a title from the main UI R class, both under imgly_tool_sprite_duration. This
 * happens in a static initializer run once, when configureSpriteDurationTool first initializes the
 * class.
 */
package app.assets;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import app.state2.SettingsHost;
import ly.img.android.pesdk.ui.R;
import paneldata.PanelData;
import paneldata.TitleData;

final class SpriteDurationToolRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_sprite_duration", SpriteDurationToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_sprite_duration", R.string.sprite_duration_tool_title));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureSpriteDurationTool(SettingsHost settingsHost) {
    }
}
