package app.assets;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;
import app.state2.SettingsHost;
import ly.img.android.pesdk.ui.R;
import paneldata.PanelData;
import paneldata.TitleData;

/**
 * Registers four sticker tools at class initialization: selection, options, and two color panels.
 */
final class StickerToolRegistrar {
    static {
        UiState.addPanel(new PanelData("imgly_tool_sticker_selection", StickerToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_sticker_selection", R.string.imgly_sticker_title_selection));
        UiState.addPanel(new PanelData("imgly_tool_sticker_options", StickerOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_sticker_options", R.string.imgly_sticker_title_options));
        // The ink and tint color panels are different classes but both take
        // R.string.imgly_sticker_title_color, so changing that resource affects both
        // tools.
        UiState.addPanel(new PanelData("imgly_tool_sticker_ink_color", ColorOptionStickerInkToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_sticker_ink_color", R.string.imgly_sticker_title_color));
        UiState.addPanel(new PanelData("imgly_tool_sticker_tint_color", ColorOptionStickerTintToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_sticker_tint_color", R.string.imgly_sticker_title_color));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureStickerTool(SettingsHost settingsHost) {
    }
}
