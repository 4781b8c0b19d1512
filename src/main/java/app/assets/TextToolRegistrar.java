package app.assets;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;
import app.state2.SettingsHost;
import paneldata.PanelData;
import paneldata.TitleData;

/**
 * Registers the text tools at class initialization: typing, the options of a text layer, its
 * font and its two colour panels.
 */
final class TextToolRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_text", TextToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text", R.string.editor_tool_text));
        UiState.addPanel(new PanelData("imgly_tool_text_options", TextOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_options", R.string.editor_tool_text));
        UiState.addPanel(new PanelData("imgly_tool_text_font", TextFontOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_font", R.string.imgly_text_option_font));
        UiState.addPanel(new PanelData("imgly_tool_text_foreground_color", ColorOptionTextForegroundToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_foreground_color", R.string.imgly_text_option_color));
        UiState.addPanel(new PanelData("imgly_tool_text_background_color", ColorOptionTextBackgroundToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_background_color", R.string.imgly_text_option_background));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureTextTool(SettingsHost settingsHost) {
    }
}
