package app.assets;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;
import app.state2.SettingsHost;
import stickerui.StickerToolConfig;
import toolentry.ToolPanelEntry;
import toolentry.ToolSettingsEntry;

/**
 * Registers four sticker tools at class initialization: selection, options, and two color panels.
 */
final class StickerToolRegistrar {
    static {
        UiState.N(new ToolPanelEntry("imgly_tool_sticker_selection", StickerToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_sticker_selection", StickerToolConfig.stickerSelectionToolResource));
        UiState.N(new ToolPanelEntry("imgly_tool_sticker_options", StickerOptionToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_sticker_options", StickerToolConfig.stickerOptionsToolResource));
        // The ink and tint color panels are different classes but both take
        // StickerToolConfig.stickerColorToolResource, so changing that resource affects both
        // tools.
        UiState.N(new ToolPanelEntry("imgly_tool_sticker_ink_color", ColorOptionStickerInkToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_sticker_ink_color", StickerToolConfig.stickerColorToolResource));
        UiState.N(new ToolPanelEntry("imgly_tool_sticker_tint_color", ColorOptionStickerTintToolPanel.class));
        UiState.O(new ToolSettingsEntry("imgly_tool_sticker_tint_color", StickerToolConfig.stickerColorToolResource));
    }

    // Calling this loads the class, which runs the static registration above.
    static void configureStickerTool(SettingsHost settingsHost) {
    }
}
