package app.assets;

import app.state2.SettingsHost;

/**
 * Registers the default assets and tools of the editor into the settings of a new editor, before
 * its state handler is built.
 */
public final class EditorAssets {

    private EditorAssets() {
    }

    public static void register(SettingsHost settingsHost) {
        FilterToolRegistrar.configureFilterTool(settingsHost);
        CropToolRegistrar.configureCropTool(settingsHost);
        EffectRegistrar.registerEffects(settingsHost);
        SmartStickerRegistry.registerStickers(settingsHost);
        ShapeStickerRegistrar.registerShapeStickers(settingsHost);
        FrameAssetRegistrar.registerFrames(settingsHost);
        FrameToolRegistrar.configureFrameTool(settingsHost);
        OverlayAssetRegistrar.registerOverlays(settingsHost);
        StickerToolRegistrar.configureStickerTool(settingsHost);
        FocusToolRegistrar.configureFocusTool(settingsHost);
        OverlayToolRegistrar.configureOverlayTool(settingsHost);
        AdjustmentToolRegistrar.configureAdjustmentTool(settingsHost);
        FontRegistrar.registerFonts(settingsHost);
        TextToolRegistrar.configureTextTool(settingsHost);
        OperationRegistrar.registerOperations(settingsHost);
        FontAssetRegistrar.registerFonts(settingsHost);
        ExtraFontRegistrar.registerExtraFonts(settingsHost);
        TextStickerRegistrar.configureTextStickerTool(settingsHost);
        EmoticonStickerRegistrar.registerEmoticonStickers(settingsHost);
        BrushToolRegistrar.configureBrushTool(settingsHost);
        DefaultFrameRegistrar.registerDefaultFrame(settingsHost);
        SpriteDurationToolRegistrar.configureSpriteDurationTool(settingsHost);
        UiThemeRegistrar.registerUiTheme(settingsHost);
        BlendModeAssetRegistrar.registerBlendModes(settingsHost);
        StaticFontRegistrar.registerStaticFonts(settingsHost);
    }
}
