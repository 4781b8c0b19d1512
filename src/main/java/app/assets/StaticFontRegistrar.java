/*
 * Adds two BundledFont entries under different names to the host's font asset map; both point at
 * the nunito_bold file, so that one file is reachable by either name.
 */
package app.assets;

import app.fonts.BundledFont;
import app.state2.SettingsHost;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import assetmap.AssetMap;

final class StaticFontRegistrar {

    static void registerStaticFonts(SettingsHost settingsHost) {
        AssetConfig assetConfig = settingsHost.getSettings(AssetConfig.class);
        AssetMap assetMap = assetConfig.getAssetMap(BundledFont.class);

        assetMap.add(new BundledFont("imgly_font_nunito_bold", "fonts/imgly_font_nunito_bold.ttf"));
        assetMap.add(new BundledFont("imgly_font_static_bold", "fonts/imgly_font_nunito_bold.ttf"));
    }
}
