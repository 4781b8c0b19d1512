/*
 * Registers nineteen bundled fonts in the BundledFont map of the host's AssetConfig settings, each
 * pairing an id with a relative path under fonts/. Most ids match their file names, but several
 * reuse another entry's file. The nineteen ids therefore point at fourteen distinct files, with
 * .ttf and .otf extensions written out per entry.
 */
package app.assets;

import app.fonts.BundledFont;
import assetmap.AssetMap;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state2.SettingsHost;

final class FontAssetRegistrar {
    static void registerFonts(SettingsHost settingsHost) {
        AssetMap fontAssetMap = settingsHost.getSettings(AssetConfig.class)
                .getAssetMap(BundledFont.class);

        fontAssetMap.add(new BundledFont("imgly_font_abril_fatface_regular", "fonts/imgly_font_abril_fatface_regular.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_amberlight", "fonts/imgly_font_amberlight.otf"));
        fontAssetMap.add(new BundledFont("imgly_font_handycheera_regular", "fonts/imgly_font_handycheera_regular.otf"));
        // This id and the next both point at imgly_font_wolesbro.otf, the same file registered
        // under its own id further down. The three entries differ only in their ids.
        fontAssetMap.add(new BundledFont("imgly_font_hello_sunshine", "fonts/imgly_font_wolesbro.otf"));
        fontAssetMap.add(new BundledFont("imgly_font_hello_sunshine_italic", "fonts/imgly_font_wolesbro.otf"));
        // The id reads hello_sunshine, but the path is the permanent marker file, which no other
        // entry uses.
        fontAssetMap.add(new BundledFont("imgly_font_hello_sunshine_marker", "fonts/imgly_font_permanent_marker.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_montserrat_light", "fonts/imgly_font_montserrat_light.otf"));
        fontAssetMap.add(new BundledFont("imgly_font_ostrich_sans_heavy", "fonts/imgly_font_ostrich_sans_heavy.otf"));
        fontAssetMap.add(new BundledFont("imgly_font_roboto_black", "fonts/imgly_font_roboto_black.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_roboto_light", "fonts/imgly_font_roboto_light.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_petit_formal_script", "fonts/imgly_font_petit_formal_script.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_rasa_500", "fonts/imgly_font_rasa_500.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_rasa_regular", "fonts/imgly_font_rasa_regular.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_sue_ellen_francisco", "fonts/imgly_font_sue_ellen_francisco.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_ultra", "fonts/imgly_font_ultra.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_wolesbro", "fonts/imgly_font_wolesbro.otf"));
        // These two ids reuse the Roboto black and light files registered above. Replacing one of
        // those files changes both the Roboto entry and the entry reusing it.
        fontAssetMap.add(new BundledFont("imgly_font_panton_black_caps", "fonts/imgly_font_roboto_black.ttf"));
        fontAssetMap.add(new BundledFont("imgly_font_panton_light_caps", "fonts/imgly_font_roboto_light.ttf"));
        // Same file as imgly_font_sue_ellen_francisco. The compiler does not check these path
        // strings against the files actually present.
        fontAssetMap.add(new BundledFont("imgly_font_summer_font_light", "fonts/imgly_font_sue_ellen_francisco.ttf"));
    }
}
