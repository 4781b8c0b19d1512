/*
 * A crop list entry that stands for resetting the crop, with a fixed identifier, label and image.
 * It adds nothing to the parcel beyond FreeCropOption and keeps that class's crop layout and view
 * holder. It reports itself unchecked, while its parent reports checked.
 */
package app.option;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A {@link FreeCropOption} that resets the crop.
 */
@SuppressWarnings("WeakerAccess")
public class CropResetOption extends FreeCropOption {

    /**
     * Fixed identifier "imgly_crop_reset", with the reset label resource and the reset image as
     * thumbnail.
     */
    public CropResetOption() {
        super("imgly_crop_reset", R.string.transform_crop_reset, ImageSource.create(R.drawable.transform_crop_reset));
    }

    protected CropResetOption(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public boolean isChecked() {
        // Overrides FreeCropOption's true, so the reset entry does not show as checked.
        return false;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CropResetOption> CREATOR = new Parcelable.Creator<CropResetOption>() {
        @Override
        public CropResetOption createFromParcel(Parcel in) {
            return new CropResetOption(in);
        }

        @Override
        public CropResetOption[] newArray(int size) {
            return new CropResetOption[size];
        }
    };
}
