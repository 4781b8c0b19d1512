package app.assets;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import app.state2.SettingsHost;
import paneldata.PanelData;
import paneldata.TitleData;

final class CropToolRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_transform", TransformToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_transform", R.string.editor_tool_transform));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureCropTool(SettingsHost settingsHost) {
    }
}
