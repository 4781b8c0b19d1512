/*
 * Adds the FrameAsset.NONE entry to the FrameAsset map in the AssetConfig settings obtained from
 * the given host.
 */
package app.assets;

import app.fonts.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state2.SettingsHost;

final class DefaultFrameRegistrar {
    static void registerDefaultFrame(SettingsHost settingsHost) {
        settingsHost.getSettings(AssetConfig.class)
                .getAssetMap(FrameAsset.class)
                .add(FrameAsset.NONE);
    }
}
