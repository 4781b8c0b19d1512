/*
 * Adds four decorated frames to the FrameAsset map of the host's AssetConfig settings. Each
 * FrameAsset takes an id, an Adjustments object holding a FrameLayout and four image layers, and a
 * float: 0.075f for the dia frame and 0.1f for the other three. The empty frame is not added here;
 * DefaultFrameRegistrar adds FrameAsset.NONE to a map fetched the same way.
 */
package app.assets;

import app.fonts.FrameAsset;
import assetmap.AssetMap;
import frame.Adjustments;
import frame.FrameLayer;
import frame.FrameLayout;
import frame.TileMode;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state2.SettingsHost;

final class FrameAssetRegistrar {
    static void registerFrames(SettingsHost settingsHost) {
        AssetMap frameAssetMap = settingsHost.getSettings(AssetConfig.class)
                .getAssetMap(FrameAsset.class);

        // Every entry keeps one order of FrameLayer arguments: the top drawable alone, then a left
        // column of top_left, left and bottom_left, then the matching right column, then the
        // bottom drawable alone. Swapping top with bottom, or left with right, still compiles
        // because each pair uses the same constructor, so the order must be kept by hand. This
        // frame is the only one using HorizontalInside and Repeat for top and bottom.
        frameAssetMap.add(new FrameAsset("imgly_frame_dia",
                new Adjustments(
                        FrameLayout.HorizontalInside,
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_dia_top), TileMode.Repeat),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_dia_top_left), ImageSource.create(R.drawable.imgly_frame_dia_left), TileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_dia_bottom_left)),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_dia_top_right), ImageSource.create(R.drawable.imgly_frame_dia_right), TileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_dia_bottom_right)),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_dia_bottom), TileMode.Repeat)
                ), 0.075f));

        // The remaining three frames all use VerticalInside, Stretch for every layer and the value
        // 0.1f. They differ only in their ids and drawables.
        frameAssetMap.add(new FrameAsset("imgly_frame_art_decor",
                new Adjustments(
                        FrameLayout.VerticalInside,
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_art_decor_top), TileMode.Stretch),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_art_decor_top_left), ImageSource.create(R.drawable.imgly_frame_art_decor_left), TileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_art_decor_bottom_left)),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_art_decor_top_right), ImageSource.create(R.drawable.imgly_frame_art_decor_right), TileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_art_decor_bottom_right)),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_art_decor_bottom), TileMode.Stretch)
                ), 0.1f));

        // Each frame needs eight drawables, named after the frame id plus the suffixes _top,
        // _top_left, _left, _bottom_left, _top_right, _right, _bottom_right and _bottom.
        frameAssetMap.add(new FrameAsset("imgly_frame_black_passepartout",
                new Adjustments(
                        FrameLayout.VerticalInside,
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_black_passepartout_top), TileMode.Stretch),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_black_passepartout_top_left), ImageSource.create(R.drawable.imgly_frame_black_passepartout_left), TileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom_left)),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_black_passepartout_top_right), ImageSource.create(R.drawable.imgly_frame_black_passepartout_right), TileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom_right)),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom), TileMode.Stretch)
                ), 0.1f));

        // The wood entry differs from the black one only in its id prefix, repeated in each of its
        // eight ImageSource.create calls.
        frameAssetMap.add(new FrameAsset("imgly_frame_wood_passepartout",
                new Adjustments(
                        FrameLayout.VerticalInside,
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top), TileMode.Stretch),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top_left), ImageSource.create(R.drawable.imgly_frame_wood_passepartout_left), TileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom_left)),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top_right), ImageSource.create(R.drawable.imgly_frame_wood_passepartout_right), TileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom_right)),
                        new FrameLayer(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom), TileMode.Stretch)
                ), 0.1f));
    }
}
