package app.assets;

import app.state2.SettingsHost;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel;
import paneldata.PanelData;
import paneldata.TitleData;

/**
 * Registers the two text design tools at class initialization: the text entry and the options of
 * a text design layer.
 */
final class TextStickerRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_text_design", TextDesignToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design", R.string.editor_tool_text_design));
        UiState.addPanel(new PanelData("imgly_tool_text_design_options", TextDesignOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_options", R.string.editor_tool_text_design_options));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureTextStickerTool(SettingsHost settingsHost) {
    }
}
