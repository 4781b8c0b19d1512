/*
 * Adds twenty shape stickers to the StickerAsset map of the host's AssetConfig settings. Every one
 * passes COLORIZED_STICKER and uses an id spelled like its R.drawable field. The
 * imgly_sticker_shapes_ prefix keeps these ids apart from the emoticon stickers that go into the
 * same kind of map.
 */
package app.assets;

import static app.fonts.StickerAsset.StickerOptions.COLORIZED_STICKER;

import app.fonts.StickerAsset;
import assetmap.AssetMap;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state2.SettingsHost;
import ly.img.android.pesdk.ui.R;

final class ShapeStickerRegistrar {
    static void registerShapeStickers(SettingsHost settingsHost) {
        // Fetched through the same getSettings and getAssetMap calls as in
        // EmoticonStickerRegistrar, so both registrars add to whatever StickerAsset map the host
        // provides.
        AssetMap stickerAssetMap = settingsHost.getSettings(AssetConfig.class)
                .getAssetMap(StickerAsset.class);

        // Fifteen badge entries come first, in the order written rather than by numeric suffix:
        // 01, 04, 12, 06 and so on. Changing the order changes only the sequence of add calls.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_01", R.drawable.imgly_sticker_shapes_badge_01, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_04", R.drawable.imgly_sticker_shapes_badge_04, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_12", R.drawable.imgly_sticker_shapes_badge_12, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_06", R.drawable.imgly_sticker_shapes_badge_06, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_13", R.drawable.imgly_sticker_shapes_badge_13, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_36", R.drawable.imgly_sticker_shapes_badge_36, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_08", R.drawable.imgly_sticker_shapes_badge_08, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_11", R.drawable.imgly_sticker_shapes_badge_11, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_35", R.drawable.imgly_sticker_shapes_badge_35, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_28", R.drawable.imgly_sticker_shapes_badge_28, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_32", R.drawable.imgly_sticker_shapes_badge_32, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_15", R.drawable.imgly_sticker_shapes_badge_15, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_20", R.drawable.imgly_sticker_shapes_badge_20, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_18", R.drawable.imgly_sticker_shapes_badge_18, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_badge_19", R.drawable.imgly_sticker_shapes_badge_19, COLORIZED_STICKER));
        // Two arrow entries, 02 and 03, follow the badges.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_arrow_02", R.drawable.imgly_sticker_shapes_arrow_02, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_arrow_03", R.drawable.imgly_sticker_shapes_arrow_03, COLORIZED_STICKER));
        // Three spray entries close the list, in the order 01, 04, 03.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_spray_01", R.drawable.imgly_sticker_shapes_spray_01, COLORIZED_STICKER));
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_spray_04", R.drawable.imgly_sticker_shapes_spray_04, COLORIZED_STICKER));
        // Only the suffixes written here are registered; a new shape needs its drawable in R and
        // its own add line. COLORIZED_STICKER is passed per entry, so giving one shape other
        // options means changing only that argument.
        stickerAssetMap.add(new StickerAsset("imgly_sticker_shapes_spray_03", R.drawable.imgly_sticker_shapes_spray_03, COLORIZED_STICKER));
    }
}
