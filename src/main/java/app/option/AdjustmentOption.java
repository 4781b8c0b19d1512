/*
 * Maps an int mode to a label resource and an icon resource and hands both to ModeImageOption when
 * the option is built, so each instance is described by its mode alone. getNameRes covers modes 0
 * through 13 and throws RuntimeException for any other value, which makes the constructor fail for
 * such modes. getImageRes has icons for six modes and returns 0 for the rest. A restored instance
 * goes through the ModeImageOption parcel constructor, and nothing extra is written. Drawing
 * always goes through getBitmap2, whatever width is asked for.
 */
package app.option;

import ly.img.android.pesdk.ui.R;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A {@link ModeImageOption} whose label and image follow from its mode.
 */
public class AdjustmentOption extends ModeImageOption {

    public AdjustmentOption(int mode) {
        // getNameRes runs inside the super call, so an unsupported mode such as 14 throws before
        // any state is set. Mode 3 gets the color label and, having no icon case, passes resource
        // id 0 to ImageSource.create.
        super(mode, getNameRes(mode), ImageSource.create(getImageRes(mode)));
    }

    protected AdjustmentOption(Parcel in) {
        super(in);
    }

    /**
     * Public so that PresetOption labels its modes from the same table; mode 5, for example,
     * yields the align string.
     */
    public static int getNameRes(int mode) {
        switch (mode) {
            case 0:
                return R.string.imgly_text_option_add;
            case 1:
                return R.string.imgly_text_option_edit;
            case 2:
                return R.string.imgly_text_option_font;
            case 3:
                return R.string.imgly_text_option_color;
            case 4:
                return R.string.imgly_text_option_background;
            case 5:
                return R.string.imgly_text_option_align;
            case 6:
                return R.string.imgly_text_option_flip_horizontal;
            case 7:
                return R.string.imgly_text_option_flip_vertical;
            case 8:
                return R.string.imgly_text_option_delete;
            case 9:
                return R.string.imgly_text_option_lock;
            case 10:
                return R.string.imgly_text_option_straighten;
            case 11:
                return R.string.imgly_text_option_undo;
            case 12:
                return R.string.imgly_text_option_redo;
            case 13:
                return R.string.imgly_text_option_duration;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Modes without an icon, such as 0 or 3, fall to default and give 0; ToneOption draws kinds 3
     * and 4 from its own image pair instead.
     */
    private static int getImageRes(int mode) {
        switch (mode) {
            case 2:
                return R.drawable.imgly_icon_text_font;
            case 13:
                return R.drawable.imgly_icon_text_duration;
            case 6:
                return R.drawable.imgly_icon_text_flip_horizontal;
            case 7:
                return R.drawable.imgly_icon_text_flip_vertical;
            case 8:
                return R.drawable.imgly_icon_text_delete;
            case 9:
                return R.drawable.imgly_icon_text_lock;
            default:
                return 0;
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
    public static final Parcelable.Creator<AdjustmentOption> CREATOR = new Parcelable.Creator<AdjustmentOption>() {
        @Override
        public AdjustmentOption createFromParcel(Parcel in) {
            return new AdjustmentOption(in);
        }

        @Override
        public AdjustmentOption[] newArray(int size) {
            return new AdjustmentOption[size];
        }
    };

    @Override
    public Bitmap getBitmapForSize(int currentWidth) {
        // The width argument is ignored. ToneOption overrides both this method and getBitmap2,
        // reversing the call so that its getBitmap2 asks this method.
        return getBitmap2();
    }

    @Override
    public boolean hasImageSource() {
        return true;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

}
