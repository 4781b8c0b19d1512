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
        ClassPreloader.preloadAll();
        EffectRegistrar.registerEffects(settingsHost);
        SmartStickerRegistry.registerStickers(settingsHost);
        ShapeStickerRegistrar.registerShapeStickers(settingsHost);
        FrameAssetRegistrar.registerFrames(settingsHost);
        OverlayAssetRegistrar.registerOverlays(settingsHost);
        FontRegistrar.registerFonts(settingsHost);
        OperationRegistrar.registerOperations(settingsHost);
        FontAssetRegistrar.registerFonts(settingsHost);
        ExtraFontRegistrar.registerExtraFonts(settingsHost);
        EmoticonStickerRegistrar.registerEmoticonStickers(settingsHost);
        DefaultFrameRegistrar.registerDefaultFrame(settingsHost);
        UiThemeRegistrar.registerUiTheme(settingsHost);
        BlendModeAssetRegistrar.registerBlendModes(settingsHost);
        StaticFontRegistrar.registerStaticFonts(settingsHost);
    }
}
