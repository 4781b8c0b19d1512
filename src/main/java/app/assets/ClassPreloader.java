/*
 * Forces a fixed list of registrar and registry classes to initialize, in the order listed, so any
 * static initializer they have runs when preloadAll is called. preload asks the class's own loader
 * for the class by name with initialization switched on. A ClassNotFoundException is swallowed, so
 * the remaining classes are still processed.
 */
package app.assets;

public class ClassPreloader {

    private static <T> void preload(Class<T> cls) {
        try {
            // A class literal loads a class without initializing it, so this forName call is what
            // triggers initialization; a class that is already initialized is left as it is.
            Class.forName(cls.getName(), true, cls.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Ignore
        }
    }

    public static void preloadAll() {
        preload(ShapeStickerRegistrar.class);
        preload(FrameAssetRegistrar.class);
        preload(FrameToolRegistrar.class);
        preload(OverlayAssetRegistrar.class);
        preload(FilterToolRegistrar.class);
        preload(CropToolRegistrar.class);
        preload(StickerToolRegistrar.class);
        preload(EffectRegistrar.class);
        preload(SmartStickerRegistry.class);
        preload(FocusToolRegistrar.class);
        preload(OverlayToolRegistrar.class);
        preload(AdjustmentToolRegistrar.class);
        preload(FontRegistrar.class);
        preload(TextToolRegistrar.class);
        preload(OperationRegistrar.class);
        preload(FontAssetRegistrar.class);
        preload(ExtraFontRegistrar.class);
        preload(TextStickerRegistrar.class);
        preload(EmoticonStickerRegistrar.class);
        preload(BrushToolRegistrar.class);
        preload(DefaultFrameRegistrar.class);
        preload(UiThemeRegistrar.class);
        preload(BlendModeAssetRegistrar.class);
        preload(StaticFontRegistrar.class);
        preload(SpriteDurationToolRegistrar.class);
    }
}
