/*
 * Adds 58 emoticon stickers to the StickerAsset map of the host's AssetConfig settings. Each one
 * is built from an id string, the drawable of the same name from the UI library's R class, and
 * NO_OPTIONS. ShapeStickerRegistrar fetches its map with the same calls, and the two lists cannot
 * clash on ids: every id here starts with imgly_sticker_emoticons_ and every shape id starts with
 * imgly_sticker_shapes_. The adds happen only when registerEmoticonStickers is called, not when
 * the class loads.
 */
package app.assets;

import static app.fonts.StickerAsset.StickerOptions.NO_OPTIONS;

import app.fonts.StickerAsset;
import assetmap.AssetMap;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state2.SettingsHost;

final class EmoticonStickerRegistrar {
    /**
     * Needs a host whose settings include AssetConfig. The method keeps no fields, so everything
     * it registers lives in the map the host hands back.
     */
    static void registerEmoticonStickers(SettingsHost settingsHost) {
        // One lookup serves all 58 adds below, so every entry goes into the single map instance
        // returned here.
        AssetMap stickerAssetMap = settingsHost.getSettings(AssetConfig.class)
                .getAssetMap(StickerAsset.class);

        // Every entry here passes NO_OPTIONS, while the shape stickers pass COLORIZED_STICKER.
        // Each id string is spelled exactly like the R.drawable field passed beside it,
        // including imgly_sticker_emoticons_humourous. Each call builds its own StickerAsset, so
        // changing one entry's mode leaves the other 57 as they are.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_grin", R.drawable.imgly_sticker_emoticons_grin, NO_OPTIONS));
        // The compiler checks each R.drawable field but not the id string. Renaming a drawable
        // breaks the build at its field, while a typo in an id string compiles and only leaves an
        // id that no longer matches its image name.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_laugh", R.drawable.imgly_sticker_emoticons_laugh, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_smile", R.drawable.imgly_sticker_emoticons_smile, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_wink", R.drawable.imgly_sticker_emoticons_wink, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_tongue_out_wink", R.drawable.imgly_sticker_emoticons_tongue_out_wink, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_angel", R.drawable.imgly_sticker_emoticons_angel, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_kisses", R.drawable.imgly_sticker_emoticons_kisses, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_loving", R.drawable.imgly_sticker_emoticons_loving, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_kiss", R.drawable.imgly_sticker_emoticons_kiss, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_wave", R.drawable.imgly_sticker_emoticons_wave, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_nerd", R.drawable.imgly_sticker_emoticons_nerd, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_cool", R.drawable.imgly_sticker_emoticons_cool, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_blush", R.drawable.imgly_sticker_emoticons_blush, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_duckface", R.drawable.imgly_sticker_emoticons_duckface, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_furious", R.drawable.imgly_sticker_emoticons_furious, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_angry", R.drawable.imgly_sticker_emoticons_angry, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_steaming_furious", R.drawable.imgly_sticker_emoticons_steaming_furious, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sad", R.drawable.imgly_sticker_emoticons_sad, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_anxious", R.drawable.imgly_sticker_emoticons_anxious, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_cry", R.drawable.imgly_sticker_emoticons_cry, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sobbing", R.drawable.imgly_sticker_emoticons_sobbing, NO_OPTIONS));
        // Nothing in this method checks for repeated ids. A copied line left with an unchanged
        // string would add a second asset under the same id, with whatever result AssetMap.add
        // gives for that.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_loud_cry", R.drawable.imgly_sticker_emoticons_loud_cry, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_wide_grin", R.drawable.imgly_sticker_emoticons_wide_grin, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_impatient", R.drawable.imgly_sticker_emoticons_impatient, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_tired", R.drawable.imgly_sticker_emoticons_tired, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_asleep", R.drawable.imgly_sticker_emoticons_asleep, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sleepy", R.drawable.imgly_sticker_emoticons_sleepy, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_deceased", R.drawable.imgly_sticker_emoticons_deceased, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_attention", R.drawable.imgly_sticker_emoticons_attention, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_question", R.drawable.imgly_sticker_emoticons_question, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_not_speaking_to_you", R.drawable.imgly_sticker_emoticons_not_speaking_to_you, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sick", R.drawable.imgly_sticker_emoticons_sick, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_pumpkin", R.drawable.imgly_sticker_emoticons_pumpkin, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_boxer", R.drawable.imgly_sticker_emoticons_boxer, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_idea", R.drawable.imgly_sticker_emoticons_idea, NO_OPTIONS));
        // Each entry is its own statement, and none depends on another. Reordering lines only
        // changes the order of the add calls.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_smoking", R.drawable.imgly_sticker_emoticons_smoking, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_beer", R.drawable.imgly_sticker_emoticons_beer, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_skateboard", R.drawable.imgly_sticker_emoticons_skateboard, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_guitar", R.drawable.imgly_sticker_emoticons_guitar, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_music", R.drawable.imgly_sticker_emoticons_music, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sunbathing", R.drawable.imgly_sticker_emoticons_sunbathing, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_hippie", R.drawable.imgly_sticker_emoticons_hippie, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_humourous", R.drawable.imgly_sticker_emoticons_humourous, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_hitman", R.drawable.imgly_sticker_emoticons_hitman, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_harry_potter", R.drawable.imgly_sticker_emoticons_harry_potter, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_business", R.drawable.imgly_sticker_emoticons_business, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_batman", R.drawable.imgly_sticker_emoticons_batman, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_skull", R.drawable.imgly_sticker_emoticons_skull, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_ninja", R.drawable.imgly_sticker_emoticons_ninja, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_masked", R.drawable.imgly_sticker_emoticons_masked, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_alien", R.drawable.imgly_sticker_emoticons_alien, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_wrestler", R.drawable.imgly_sticker_emoticons_wrestler, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_devil", R.drawable.imgly_sticker_emoticons_devil, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_star", R.drawable.imgly_sticker_emoticons_star, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_baby_chicken", R.drawable.imgly_sticker_emoticons_baby_chicken, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_rabbit", R.drawable.imgly_sticker_emoticons_rabbit, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_pig", R.drawable.imgly_sticker_emoticons_pig, NO_OPTIONS));
        // This is the final add. If entries are added or removed, the count in the comment at the
        // top of the list has to be updated by hand.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_chicken", R.drawable.imgly_sticker_emoticons_chicken, NO_OPTIONS));
    }
}
