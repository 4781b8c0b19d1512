/*
 * Provides an adjustment item whose icon shows one of the Paint.Align values. The constructor
 * preloads one icon source per alignment, indexed by ordinal, and getBitmapForSize returns the one
 * for the current align, which setAlign can change later. Parceling writes the superclass state,
 * then the align ordinal (-1 for null), then the icon array, and the Parcel constructor reads them
 * back in that same order.
 */
package app.option;

import ly.img.android.pesdk.ui.R;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class AlignOption extends AdjustmentOption {
    public static final Creator<AlignOption> CREATOR = new Creator<AlignOption>() {
        @Override
        public AlignOption createFromParcel(Parcel in) {
            return new AlignOption(in);
        }

        @Override
        public AlignOption[] newArray(int size) {
            return new AlignOption[size];
        }
    };
    private Paint.Align align;
    /**
     * Indexed by Paint.Align ordinal and sized to the enum, so each constant, such as CENTER, has
     * its own slot.
     */
    private ImageSource[] images;

    public AlignOption(int label, Paint.Align align) {
        super(label);
        this.align = align;

        images = new ImageSource[Paint.Align.values().length];

        for (Paint.Align curAlign : Paint.Align.values()) {
            // Every value goes through resourceForAlign, so an Align constant without a case there
            // would make construction throw.
            images[curAlign.ordinal()] = ImageSource.create(resourceForAlign(curAlign));
        }
    }

    protected AlignOption(Parcel in) {
        super(in);
        int ordinal = in.readInt();
        this.align = ordinal == -1 ? null : Paint.Align.values()[ordinal];
        this.images = in.createTypedArray(ImageSource.CREATOR);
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
        // Ignores size. align must be non-null here, since its ordinal picks the entry.
        return images[align.ordinal()].getBitmap();
    }

    public int resourceForAlign(Paint.Align align) {
        switch (align) {
            case CENTER:
                return R.drawable.imgly_icon_text_align_center;
            case LEFT:
                return R.drawable.imgly_icon_text_align_left;
            case RIGHT:
                return R.drawable.imgly_icon_text_align_right;
            default:
                throw new RuntimeException("Unsupported align");
        }
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.align == null ? -1 : this.align.ordinal());
        dest.writeTypedArray(this.images, flags);
    }
}
