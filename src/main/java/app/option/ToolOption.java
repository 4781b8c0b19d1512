/*
 * Builds sticker tool options from an integer id. typeForId gives the label string and
 * resourceForId gives the icon, and both go to ModeImageOption with the id. Construction succeeds
 * only for ids found in both tables, which are 1 to 7, 10 to 14 and 16. Every instance reports an
 * image source and uses the editor option list layout, and an instance counts as checked only when
 * its kind is 10 to 13.
 */
package app.option;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

public class ToolOption extends ModeImageOption {
    public static final Creator<ToolOption> CREATOR = new Creator<ToolOption>() {
        @Override
        public ToolOption createFromParcel(Parcel in) {
            return new ToolOption(in);
        }

        @Override
        public ToolOption[] newArray(int size) {
            return new ToolOption[size];
        }
    };

    public ToolOption(int modeId) {
        // Both lookups run before the superclass constructor, so an unsupported id throws before
        // any state exists. For example, id 0 has a label but no icon and fails here.
        super(modeId, typeForId(modeId), ImageSource.create(resourceForId(modeId)));
    }

    protected ToolOption(Parcel in) {
        super(in);
    }

    // Label string resource for the given option id.
    public static int typeForId(int modeId) {
        switch (modeId) {
            case 0:
                return R.string.imgly_sticker_option_add;
            case 1:
            case 2:
                // Ids 1 and 2 share the color label, and in resourceForId they share the color
                // icon.
                return R.string.imgly_sticker_option_color;
            case 3:
                return R.string.imgly_sticker_option_flip_vertical;
            case 4:
                return R.string.imgly_sticker_option_flip_horizontal;
            case 5:
                return R.string.imgly_sticker_option_straighten;
            case 6:
                return R.string.imgly_sticker_option_lock;
            case 7:
                return R.string.imgly_sticker_option_delete;
            case 8:
                return R.string.imgly_sticker_option_redo;
            case 9:
                return R.string.imgly_sticker_option_undo;
            case 10:
                return R.string.imgly_sticker_option_contrast;
            case 11:
                return R.string.imgly_sticker_option_saturation;
            case 12:
                return R.string.imgly_sticker_option_brightness;
            case 13:
                return R.string.imgly_sticker_option_opacity;
            case 14:
                return R.string.imgly_sticker_option_replace;
            case 16:
                return R.string.imgly_sticker_option_duration;
        }
        // Reached for 15, for negative ids and for anything above 16; the message includes the id.
        throw new RuntimeException("Option not supported id:" + modeId);
    }

    // Icon resource for the given option id.
    public static int resourceForId(int modeId) {
        switch (modeId) {
            case 1:
            case 2:
                return R.drawable.imgly_sticker_icon_color;
            case 3:
                return R.drawable.imgly_sticker_icon_flip_vertical;
            case 4:
                return R.drawable.imgly_sticker_icon_flip_horizontal;
            case 5:
                return R.drawable.imgly_sticker_icon_straighten;
            case 6:
                return R.drawable.imgly_sticker_icon_lock;
            case 7:
                return R.drawable.imgly_sticker_icon_delete;
            case 10:
                return R.drawable.imgly_sticker_icon_contrast;
            case 11:
                return R.drawable.imgly_sticker_icon_saturation;
            case 12:
                return R.drawable.imgly_sticker_icon_brightness;
            case 13:
                return R.drawable.imgly_sticker_icon_opacity;
            case 14:
                return R.drawable.imgly_sticker_icon_replace;
            case 16:
                return R.drawable.imgly_sticker_icon_duration;
            default:
                // Also reached for 0, 8 and 9, which typeForId accepts, so those ids work only
                // with the static label lookup.
                throw new RuntimeException("Option not supported");
        }

    }

    @Override
    public int getType() {
        return R.layout.editor_list_item_option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean hasImageSource() {
        // Always true here, unlike subclasses such as IntensityOption that override it to return
        // false.
        return true;
    }

    @Override
    public boolean isChecked() {
        // kind is the inherited field. Ids 10 to 13 are the ones whose labels are contrast,
        // saturation, brightness and opacity.
        return kind == 12 || kind == 10 || kind == 11 || kind == 13;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
