/*
 * Extends a tool option with a tinted color icon. A TintedImageSource combines a base sticker
 * drawable and a tint sticker drawable, and getBitmapForSize renders it for the current index set
 * through setIndex. The parcel form appends the tinted source and the index after ToolOption's
 * fields, in the order the Parcel constructor reads them.
 */
package app.option;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.utils.TintedImageSource;

public class IntensityOption extends ToolOption {
    public static final Creator<IntensityOption> CREATOR = new Creator<IntensityOption>() {
        @Override
        public IntensityOption createFromParcel(Parcel in) {
            return new IntensityOption(in);
        }

        @Override
        public IntensityOption[] newArray(int size) {
            return new IntensityOption[size];
        }
    };

    private TintedImageSource lookup;
    private int index;

    public IntensityOption(int modeId, int index) {
        // modeId must be an id that both of ToolOption's tables accept, or construction throws.
        super(modeId);

        this.index = index;

        lookup = new TintedImageSource(ImageSource.create(R.drawable.imgly_sticker_icon_color_base), ImageSource.create(R.drawable.imgly_sticker_icon_color_tint));
    }

    protected IntensityOption(Parcel in) {
        super(in);
        lookup = in.readParcelable(TintedImageSource.class.getClassLoader());
        index = in.readInt();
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
    public Bitmap getBitmapForSize(int size) {
        // Ignores size; the bitmap depends only on lookup and index.
        return lookup.render(index);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.lookup, flags);
        dest.writeInt(this.index);
    }
}
