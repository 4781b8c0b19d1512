/*
 * Extends AdjustmentOption with a tinted image pair and an index used to render it, so the picture
 * follows the index instead of a fixed resource. The pair is created only for kinds 3 and 4 and
 * stays null for other kinds. getBitmap2 calls getBitmapForSize, which renders the pair at the
 * current index, while hasImageSource reports false and getImageSourceId reports 0. The index and
 * then the pair are parceled after the parent's fields.
 */
package app.option;

import ly.img.android.pesdk.utils.TintedImageSource;
import ly.img.android.pesdk.ui.R;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

@SuppressWarnings("WeakerAccess")
public class ToneOption extends AdjustmentOption {

    private TintedImageSource imagePair;
    private int index;

    public ToneOption(int kind, int index) {
        // super(kind) resolves the label and icon first, so a kind outside 0 to 13 throws before
        // the pair is chosen.
        super(kind);
        this.index = index;
        // Only kinds 3 and 4 have an image pair
        switch (kind) {
            case 3:
                imagePair = new TintedImageSource(ImageSource.create(R.drawable.imgly_icon_text_color), ImageSource.create(R.drawable.imgly_icon_text_color_tint));
                break;
            case 4:
                imagePair = new TintedImageSource(ImageSource.create(R.drawable.imgly_icon_text_background), ImageSource.create(R.drawable.imgly_icon_text_background_tint));
                break;
        }
    }

    @Override
    public int getType() {
        return R.layout.editor_list_item_option;
    }

    protected ToneOption(Parcel in) {
        super(in);
        this.index = in.readInt();
        imagePair = in.readParcelable(TintedImageSource.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getImageSourceId() {
        return 0;
    }

    @Override
    public Bitmap getBitmap2() {
        return getBitmapForSize(0);
    }

    @Override
    public boolean hasImageSource() {
        return false;
    }

    @Override
    public Bitmap getBitmapForSize(int currentWidth) {
        // currentWidth is ignored; a new value passed to setIndex changes what the next render
        // returns.
        return imagePair.render(index);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(index);
        dest.writeParcelable(imagePair, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ToneOption> CREATOR = new Parcelable.Creator<ToneOption>() {
        @Override
        public ToneOption createFromParcel(Parcel in) {
            return new ToneOption(in);
        }

        @Override
        public ToneOption[] newArray(int size) {
            return new ToneOption[size];
        }
    };

}
