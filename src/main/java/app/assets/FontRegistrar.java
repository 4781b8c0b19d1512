/*
 * Registers 29 BundledFont entries into the font asset map taken from the host's AssetConfig; each
 * entry is a name plus a path to a .ttf or .otf file under fonts/. The first 23 entries each name
 * a distinct file. The final six give new names to files that are already in use, so several names
 * share a path. Entries are added in source order, and every call constructs new BundledFont
 * objects.
 */
package app.assets;

import app.fonts.BundledFont;
import app.state2.SettingsHost;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import assetmap.AssetMap;

final class FontRegistrar {

    static void registerFonts(SettingsHost settingsHost) {
        AssetConfig assetConfig = settingsHost.getSettings(AssetConfig.class);
        AssetMap assetMap = assetConfig.getAssetMap(BundledFont.class);

        // The first argument is the entry's name and the second is its asset path, the same as in
        // every entry that follows.
        assetMap.add(new BundledFont("imgly_font_aleo_bold", "fonts/imgly_font_aleo_bold.otf"));
        assetMap.add(new BundledFont("imgly_font_ostrich_sans_black", "fonts/imgly_font_ostrich_sans_black.otf"));
        assetMap.add(new BundledFont("imgly_font_amaticsc", "fonts/imgly_font_amaticsc.ttf"));
        assetMap.add(new BundledFont("imgly_font_sancreek", "fonts/imgly_font_sancreek.ttf"));
        assetMap.add(new BundledFont("imgly_font_kumar_one_outline", "fonts/imgly_font_kumar_one_outline.ttf"));
        assetMap.add(new BundledFont("imgly_font_fira_sans_regular", "fonts/imgly_font_fira_sans_regular.ttf"));
        assetMap.add(new BundledFont("imgly_font_nixie_one", "fonts/imgly_font_nixie_one.ttf"));
        assetMap.add(new BundledFont("imgly_font_lobster", "fonts/imgly_font_lobster.otf"));
        assetMap.add(new BundledFont("imgly_font_molle", "fonts/imgly_font_molle.ttf"));
        assetMap.add(new BundledFont("imgly_font_ostrich_sans_bold", "fonts/imgly_font_ostrich_sans_bold.otf"));
        assetMap.add(new BundledFont("imgly_font_oswald_semi_bold", "fonts/imgly_font_oswald_semi_bold.ttf"));
        assetMap.add(new BundledFont("imgly_font_codystar", "fonts/imgly_font_codystar.ttf"));
        assetMap.add(new BundledFont("imgly_font_poppins", "fonts/imgly_font_poppins.ttf"));
        assetMap.add(new BundledFont("imgly_font_trash_hand", "fonts/imgly_font_trash_hand.ttf"));
        assetMap.add(new BundledFont("imgly_font_imgly_font_archivo_black", "fonts/imgly_font_archivo_black.ttf"));
        assetMap.add(new BundledFont("imgly_font_carter_one", "fonts/imgly_font_carter_one.ttf"));
        assetMap.add(new BundledFont("imgly_font_krona_one", "fonts/imgly_font_krona_one.ttf"));
        assetMap.add(new BundledFont("imgly_font_monoton", "fonts/imgly_font_monoton.ttf"));
        assetMap.add(new BundledFont("imgly_font_notable", "fonts/imgly_font_notable.ttf"));
        assetMap.add(new BundledFont("imgly_font_palanquin_dark_semi_bold", "fonts/imgly_font_palanquin_dark_semi_bold.ttf"));
        assetMap.add(new BundledFont("imgly_font_stint_ultra_expanded", "fonts/imgly_font_stint_ultra_expanded.ttf"));
        assetMap.add(new BundledFont("imgly_font_yeseva_one", "fonts/imgly_font_yeseva_one.ttf"));
        assetMap.add(new BundledFont("imgly_font_vt323", "fonts/imgly_font_vt323.ttf"));
        // This block adds aliases for earlier files: bernier uses the sancreek file, cheque uses
        // kumar_one_outline, hagin uses nixie_one, nexa_script uses molle and perfograma uses
        // codystar.
        assetMap.add(new BundledFont("imgly_font_bernier_regular", "fonts/imgly_font_sancreek.ttf"));
        assetMap.add(new BundledFont("imgly_font_cheque_regular", "fonts/imgly_font_kumar_one_outline.ttf"));
        // This path is not added elsewhere in this method; ExtraFontRegistrar registers its own
        // entry for the same permanent_marker file.
        assetMap.add(new BundledFont("imgly_font_gagalin_regular", "fonts/imgly_font_permanent_marker.ttf"));
        assetMap.add(new BundledFont("imgly_font_hagin_caps_thin", "fonts/imgly_font_nixie_one.ttf"));
        assetMap.add(new BundledFont("imgly_font_nexa_script", "fonts/imgly_font_molle.ttf"));
        assetMap.add(new BundledFont("imgly_font_perfograma", "fonts/imgly_font_codystar.ttf"));
    }
}
