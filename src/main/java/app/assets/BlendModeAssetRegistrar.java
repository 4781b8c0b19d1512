/*
 * Fills the BlendModeAsset map of the host's AssetConfig settings with nine assets, one for each
 * imported BlendMode constant. Nothing runs at class load: the adds happen each time
 * registerBlendModes is called, and AssetMap.add decides what a second call with the same ids
 * does.
 */
package app.assets;

import static blend.BlendMode.COLOR_BURN;
import static blend.BlendMode.DARKEN;
import static blend.BlendMode.HARD_LIGHT;
import static blend.BlendMode.LIGHTEN;
import static blend.BlendMode.MULTIPLY;
import static blend.BlendMode.NORMAL;
import static blend.BlendMode.OVERLAY;
import static blend.BlendMode.SCREEN;
import static blend.BlendMode.SOFT_LIGHT;

import app.fonts.BlendModeAsset;
import assetmap.AssetMap;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state2.SettingsHost;

class BlendModeAssetRegistrar {
    static void registerBlendModes(SettingsHost settingsHost) {
        AssetMap blendModeAssetMap = settingsHost.getSettings(AssetConfig.class)
                .getAssetMap(BlendModeAsset.class);

        // Each asset takes its id from its own mode's getId(), so an id cannot drift from its
        // mode. Adding a mode takes one static import plus one line in this form.
        blendModeAssetMap.add(new BlendModeAsset(NORMAL.getId(), NORMAL));
        blendModeAssetMap.add(new BlendModeAsset(SCREEN.getId(), SCREEN));
        blendModeAssetMap.add(new BlendModeAsset(DARKEN.getId(), DARKEN));
        blendModeAssetMap.add(new BlendModeAsset(LIGHTEN.getId(), LIGHTEN));
        blendModeAssetMap.add(new BlendModeAsset(OVERLAY.getId(), OVERLAY));
        blendModeAssetMap.add(new BlendModeAsset(MULTIPLY.getId(), MULTIPLY));
        blendModeAssetMap.add(new BlendModeAsset(COLOR_BURN.getId(), COLOR_BURN));
        blendModeAssetMap.add(new BlendModeAsset(HARD_LIGHT.getId(), HARD_LIGHT));
        blendModeAssetMap.add(new BlendModeAsset(SOFT_LIGHT.getId(), SOFT_LIGHT));
    }
}
