/*
 * Turns an ImageOption into a two-state toggle icon. Both toggle drawables are loaded per
 * instance, and setActive chooses which one getImageSource2 and getBitmapForSize return, while the
 * label still comes from ImageOption's id tables.
 */
package app.option;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

public class DualImageOption extends ImageOption {
    public static final Creator<DualImageOption> CREATOR = new Creator<DualImageOption>() {
        @Override
        public DualImageOption createFromParcel(Parcel in) {
            return new DualImageOption(in);
        }

        @Override
        public DualImageOption[] newArray(int size) {
            return new DualImageOption[size];
        }
    };
    private ImageSource onImage = ImageSource.create(R.drawable.editor_icon_option_toggle_on);
    private ImageSource offImage = ImageSource.create(R.drawable.editor_icon_option_toggle_off);
    /**
     * Starts false, so a fresh option shows the off icon.
     */
    private boolean active = false;

    public DualImageOption(int modeId) {
        super(modeId);
    }

    protected DualImageOption(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reports no image source, even though ImageOption passed one to the superclass.
     */
    @Override
    public boolean hasImageSource() {
        return false;
    }

    @Override
    public Bitmap getBitmapForSize(int size) {
        // Ignores size and decodes the on or off source chosen by active.
        return getImageSource2().getBitmap();
    }

    public ImageSource getImageSource2() {
        return active ? onImage : offImage;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
