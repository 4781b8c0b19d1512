package app.assets;

import static app.fonts.StickerAsset.OptionMode.NO_OPTIONS;

import app.fonts.StickerAsset;
import assetmap.AssetMap;
import emoticonresources.StickerImages;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state2.SettingsHost;

/**
 * Registers 58 emoticon stickers, running from imgly_sticker_emoticons_grin to
 * imgly_sticker_emoticons_chicken.
 */
final class EmoticonStickerRegistrar {
    /**
     * Each call repeats all 58 add calls with the same ids. What happens to a repeated id is up to
     * AssetMap, not this class.
     */
    static void registerEmoticonStickers(SettingsHost settingsHost) {
        // ShapeStickerRegistrar makes the same r0(StickerAsset.class) call. The two files use the
        // prefixes imgly_sticker_emoticons_ and imgly_sticker_shapes_, so their ids never overlap.
        AssetMap stickerAssetMap = settingsHost.getSettings(AssetConfig.class)
                .r0(StickerAsset.class);

        // Every entry here passes NO_OPTIONS, while the shape stickers pass COLORIZED_STICKER.
        // Each id string is spelled exactly like the StickerImages field passed beside it,
        // including imgly_sticker_emoticons_humourous. Each call builds its own StickerAsset, so
        // changing one entry's mode leaves the other 57 as they are.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_grin", StickerImages.imgly_sticker_emoticons_grin, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_laugh", StickerImages.imgly_sticker_emoticons_laugh, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_smile", StickerImages.imgly_sticker_emoticons_smile, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_wink", StickerImages.imgly_sticker_emoticons_wink, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_tongue_out_wink", StickerImages.imgly_sticker_emoticons_tongue_out_wink, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_angel", StickerImages.imgly_sticker_emoticons_angel, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_kisses", StickerImages.imgly_sticker_emoticons_kisses, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_loving", StickerImages.imgly_sticker_emoticons_loving, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_kiss", StickerImages.imgly_sticker_emoticons_kiss, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_wave", StickerImages.imgly_sticker_emoticons_wave, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_nerd", StickerImages.imgly_sticker_emoticons_nerd, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_cool", StickerImages.imgly_sticker_emoticons_cool, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_blush", StickerImages.imgly_sticker_emoticons_blush, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_duckface", StickerImages.imgly_sticker_emoticons_duckface, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_furious", StickerImages.imgly_sticker_emoticons_furious, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_angry", StickerImages.imgly_sticker_emoticons_angry, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_steaming_furious", StickerImages.imgly_sticker_emoticons_steaming_furious, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sad", StickerImages.imgly_sticker_emoticons_sad, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_anxious", StickerImages.imgly_sticker_emoticons_anxious, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_cry", StickerImages.imgly_sticker_emoticons_cry, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sobbing", StickerImages.imgly_sticker_emoticons_sobbing, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_loud_cry", StickerImages.imgly_sticker_emoticons_loud_cry, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_wide_grin", StickerImages.imgly_sticker_emoticons_wide_grin, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_impatient", StickerImages.imgly_sticker_emoticons_impatient, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_tired", StickerImages.imgly_sticker_emoticons_tired, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_asleep", StickerImages.imgly_sticker_emoticons_asleep, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sleepy", StickerImages.imgly_sticker_emoticons_sleepy, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_deceased", StickerImages.imgly_sticker_emoticons_deceased, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_attention", StickerImages.imgly_sticker_emoticons_attention, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_question", StickerImages.imgly_sticker_emoticons_question, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_not_speaking_to_you", StickerImages.imgly_sticker_emoticons_not_speaking_to_you, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sick", StickerImages.imgly_sticker_emoticons_sick, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_pumpkin", StickerImages.imgly_sticker_emoticons_pumpkin, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_boxer", StickerImages.imgly_sticker_emoticons_boxer, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_idea", StickerImages.imgly_sticker_emoticons_idea, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_smoking", StickerImages.imgly_sticker_emoticons_smoking, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_beer", StickerImages.imgly_sticker_emoticons_beer, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_skateboard", StickerImages.imgly_sticker_emoticons_skateboard, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_guitar", StickerImages.imgly_sticker_emoticons_guitar, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_music", StickerImages.imgly_sticker_emoticons_music, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_sunbathing", StickerImages.imgly_sticker_emoticons_sunbathing, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_hippie", StickerImages.imgly_sticker_emoticons_hippie, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_humourous", StickerImages.imgly_sticker_emoticons_humourous, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_hitman", StickerImages.imgly_sticker_emoticons_hitman, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_harry_potter", StickerImages.imgly_sticker_emoticons_harry_potter, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_business", StickerImages.imgly_sticker_emoticons_business, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_batman", StickerImages.imgly_sticker_emoticons_batman, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_skull", StickerImages.imgly_sticker_emoticons_skull, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_ninja", StickerImages.imgly_sticker_emoticons_ninja, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_masked", StickerImages.imgly_sticker_emoticons_masked, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_alien", StickerImages.imgly_sticker_emoticons_alien, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_wrestler", StickerImages.imgly_sticker_emoticons_wrestler, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_devil", StickerImages.imgly_sticker_emoticons_devil, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_star", StickerImages.imgly_sticker_emoticons_star, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_baby_chicken", StickerImages.imgly_sticker_emoticons_baby_chicken, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_rabbit", StickerImages.imgly_sticker_emoticons_rabbit, NO_OPTIONS));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_pig", StickerImages.imgly_sticker_emoticons_pig, NO_OPTIONS));
        // The list is in written order, not alphabetical, and is added top to bottom.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_emoticons_chicken", StickerImages.imgly_sticker_emoticons_chicken, NO_OPTIONS));
    }
}
