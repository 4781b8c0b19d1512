/*
 * Registers the overlay tool's panel class and title string resource under the shared id
 * imgly_tool_overlay. This happens in a static initializer that runs once, when
 * configureOverlayTool first initializes the class.
 */
package app.assets;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.OverlayToolPanel;
import ly.img.android.pesdk.ui.R;
import app.state2.SettingsHost;
import paneldata.PanelData;
import paneldata.TitleData;

final class OverlayToolRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_overlay", OverlayToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_overlay", R.string.editor_tool_overlay));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureOverlayTool(SettingsHost settingsHost) {
    }
}
