package app.assets;

import app.fonts.OverlayAsset;
import assetmap.AssetMap;
import blend.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import overlayresources.OverlayImages;
import app.state2.SettingsHost;

final class OverlayAssetRegistrar {
    static void registerOverlays(SettingsHost settingsHost) {
        AssetMap overlayAssetMap = settingsHost.getSettings(AssetConfig.class)
                .r0(OverlayAsset.class);

        // NONE is added first, in the same method as the six image overlays.
        overlayAssetMap.add(OverlayAsset.NONE);
        // Every overlay names its own blend mode and passes 1f last. LIGHTEN, SCREEN, OVERLAY and
        // MULTIPLY all appear in BlendModeAssetRegistrar's list.
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_golden", OverlayImages.imgly_overlay_golden, BlendMode.LIGHTEN, 1f));
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_lightleak1", OverlayImages.imgly_overlay_lightleak1, BlendMode.SCREEN, 1f));
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_rain", OverlayImages.imgly_overlay_rain, BlendMode.OVERLAY, 1f));
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_mosaic", OverlayImages.imgly_overlay_mosaic, BlendMode.MULTIPLY, 1f));
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_paper", OverlayImages.imgly_overlay_paper, BlendMode.MULTIPLY, 1f));
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_vintage", OverlayImages.imgly_overlay_vintage, BlendMode.OVERLAY, 1f));
    }
}
