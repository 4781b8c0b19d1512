/*
 * Takes its labels from AdjustmentOption.getNameRes, so it accepts the same modes 0 to 13 and
 * throws at construction for any other mode. Its icon table differs from AdjustmentOption's: it
 * covers six modes and falls back to a generic option icon instead of 0. Nothing beyond
 * ModeImageOption's fields is parceled.
 */
package app.option;

import ly.img.android.pesdk.ui.R;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A {@link ModeImageOption} labelled like an {@link AdjustmentOption}, with an image chosen by its mode.
 */
public class PresetOption extends ModeImageOption {

    public PresetOption(int mode) {
        super(mode,
                AdjustmentOption.getNameRes(mode),
                ImageSource.create(getImageRes(mode)));
    }

    protected PresetOption(Parcel in) {
        super(in);
    }

    /**
     * Protected and static, so subclasses can reuse the table; mode 10 gives the straighten icon
     * and mode 3 the generic option icon.
     */
    protected static int getImageRes(int mode) {
        switch (mode) {
            case 6:
                return R.drawable.imgly_icon_text_flip_horizontal;
            case 1:
                return R.drawable.imgly_icon_text_edit;
            case 7:
                return R.drawable.imgly_icon_text_flip_vertical;
            case 10:
                return R.drawable.imgly_icon_text_straighten;
            case 0:
                return R.drawable.imgly_icon_text_add;
            case 9:
                return R.drawable.imgly_icon_text_lock;
            default:
                return R.drawable.imgly_icon_text_option;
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
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PresetOption> CREATOR = new Parcelable.Creator<PresetOption>() {
        @Override
        public PresetOption createFromParcel(Parcel in) {
            return new PresetOption(in);
        }

        @Override
        public PresetOption[] newArray(int size) {
            return new PresetOption[size];
        }
    };

}
