/*
 * Adds seven entries to the OverlayAsset map of the host's AssetConfig settings: the NONE entry,
 * then six drawable overlays. Each drawable overlay is paired with a BlendMode constant and the
 * value 1f.
 */
package app.assets;

import app.fonts.OverlayAsset;
import assetmap.AssetMap;
import blend.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.R;
import app.state2.SettingsHost;

final class OverlayAssetRegistrar {
    static void registerOverlays(SettingsHost settingsHost) {
        AssetMap overlayAssetMap = settingsHost.getSettings(AssetConfig.class)
                .getAssetMap(OverlayAsset.class);

        // NONE is added before the drawable overlays. It is the only entry here not built from an
        // id and a drawable.
        overlayAssetMap.add(OverlayAsset.NONE);
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_golden", R.drawable.imgly_overlay_golden, BlendMode.LIGHTEN, 1f));
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_lightleak1", R.drawable.imgly_overlay_lightleak1, BlendMode.SCREEN, 1f));
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_rain", R.drawable.imgly_overlay_rain, BlendMode.OVERLAY, 1f));
        // MULTIPLY is shared by mosaic and paper, and OVERLAY by rain and vintage, so the six
        // overlays use four distinct modes.
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_mosaic", R.drawable.imgly_overlay_mosaic, BlendMode.MULTIPLY, 1f));
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_paper", R.drawable.imgly_overlay_paper, BlendMode.MULTIPLY, 1f));
        overlayAssetMap.add(new OverlayAsset("imgly_overlay_vintage", R.drawable.imgly_overlay_vintage, BlendMode.OVERLAY, 1f));
    }
}
