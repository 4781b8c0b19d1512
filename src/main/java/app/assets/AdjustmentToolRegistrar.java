/*
 * Registers the adjustment tool's panel class and its title string resource under the shared id
 * imgly_tool_adjustment. This happens in a static initializer that runs once, the first time the
 * class is initialized, such as by a call to configureAdjustmentTool.
 */
package app.assets;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import app.state2.SettingsHost;
import paneldata.PanelData;
import paneldata.TitleData;

final class AdjustmentToolRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_adjustment", AdjustmentToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_adjustment", R.string.editor_tool_adjustment));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureAdjustmentTool(SettingsHost settingsHost) {
    }
}
