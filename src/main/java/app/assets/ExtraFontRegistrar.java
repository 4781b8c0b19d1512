/*
 * Adds ten more BundledFont entries to the host's font asset map, each pairing a name with a font
 * file path under fonts/. The first seven names each get a file of their own. The last three reuse
 * files already given to earlier entries in the same method.
 */
package app.assets;

import app.fonts.BundledFont;
import app.state2.SettingsHost;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import assetmap.AssetMap;

final class ExtraFontRegistrar {

    static void registerExtraFonts(SettingsHost settingsHost) {
        AssetConfig assetConfig = settingsHost.getSettings(AssetConfig.class);
        AssetMap assetMap = assetConfig.getAssetMap(BundledFont.class);

        assetMap.add(new BundledFont("imgly_font_open_sans_bold", "fonts/imgly_font_open_sans_bold.ttf"));

        assetMap.add(new BundledFont("imgly_font_bungee_inline", "fonts/imgly_font_bungee_inline.ttf"));
        assetMap.add(new BundledFont("imgly_font_campton_bold", "fonts/imgly_font_campton_bold.otf"));
        assetMap.add(new BundledFont("imgly_font_galano_grotesque_bold", "fonts/imgly_font_galano_grotesque_bold.otf"));
        assetMap.add(new BundledFont("imgly_font_permanent_marker", "fonts/imgly_font_permanent_marker.ttf"));
        assetMap.add(new BundledFont("imgly_font_roboto_black_italic", "fonts/imgly_font_roboto_black_italic.ttf"));
        assetMap.add(new BundledFont("imgly_font_roboto_light_italic", "fonts/imgly_font_roboto_light_italic.ttf"));

        // These three names point at the bungee_inline, roboto_black_italic and
        // roboto_light_italic files added above, so each of those files is listed under two names.
        assetMap.add(new BundledFont("imgly_font_intro_inline", "fonts/imgly_font_bungee_inline.ttf"));
        assetMap.add(new BundledFont("imgly_font_panton_black_italic_caps", "fonts/imgly_font_roboto_black_italic.ttf"));
        assetMap.add(new BundledFont("imgly_font_panton_light_italic_caps", "fonts/imgly_font_roboto_light_italic.ttf"));
    }
}
