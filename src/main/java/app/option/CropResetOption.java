package app.option;

import android.os.Parcel;
import android.os.Parcelable;

import app.resources.ImageRes;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import app.crop.CropSetting;

/**
 * A {@link FreeCropOption} that resets the crop.
 */
@SuppressWarnings("WeakerAccess")
public class CropResetOption extends FreeCropOption {

    /**
     * Fixed identifier "imgly_crop_reset", with CropSetting.b as label resource and ImageRes.z as
     * thumbnail.
     */
    public CropResetOption() {
        super("imgly_crop_reset", CropSetting.b, ImageSource.create(ImageRes.z));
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

    /**
     * Overrides the true of FreeCropOption, so the reset entry never reports checked.
     */
    @Override
    public boolean isChecked() {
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
