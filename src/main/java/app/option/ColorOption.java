/*
 * Turns a ColorAsset into a color swatch list item. getBitmapForSize draws a 1×1 bitmap of the
 * asset's color value instead of decoding an image, and equality and hashing delegate to the
 * asset. The parcel form is BaseOption's fields followed by the asset written through getColor, so
 * a subclass that overrides getColor controls what is stored.
 */
package app.option;

import android.graphics.Bitmap;
import android.os.Parcel;

import app.fonts.ColorAsset;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

public class ColorOption extends BaseOption {
    public static final Creator<ColorOption> CREATOR = new Creator<ColorOption>() {
        @Override
        public ColorOption createFromParcel(Parcel in) {
            return new ColorOption(in);
        }

        @Override
        public ColorOption[] newArray(int size) {
            return new ColorOption[size];
        }
    };
    private ColorAsset color;

    public ColorOption(int label, ColorAsset color) {
        super(label);
        this.color = color;
    }

    protected ColorOption(Parcel in) {
        super(in);
        this.color = in.readParcelable(ColorAsset.class.getClassLoader());
    }

    @Override
    public int getType() {
        return R.layout.editor_list_item_color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean hasImageSource() {
        return false;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public Bitmap getBitmapForSize(int size) {
        int color = this.color.getColorValue();
        // Yields a one-pixel ARGB_8888 bitmap in that color regardless of size; only the first
        // array element is read for a 1×1 image.
        return Bitmap.createBitmap(new int[]{color, color}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    public ColorAsset getColor() {
        return color;
    }

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return ColorViewHolder.class;
    }

    @Override
    public boolean equals(Object o) {
        // Subclass instances pass this check too, so equality depends only on the color asset,
        // which must be non-null.
        if (!(o instanceof ColorOption)) {
            return false;
        }
        return color.equals(((ColorOption) o).color);
    }

    @Override
    public int hashCode() {
        return color.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.getColor(), flags);
    }
}
