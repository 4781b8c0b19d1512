package app.option;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import app.resources.AdjustmentNameRes;
import app.resources.ImageRes;
import app.resources.OptionType;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import app.common.ToneImageRes;
import app.common.ToneNameRes;

/**
 * A {@link ModeImageOption} whose label and image follow from its mode.
 */
public class AdjustmentOption extends ModeImageOption {

    /**
     * Both label and image are derived from mode. A mode outside 0–13 throws in getNameRes before
     * the parent constructor runs.
     */
    public AdjustmentOption(int mode) {
        super(mode, getNameRes(mode), ImageSource.create(getImageRes(mode)));
    }

    protected AdjustmentOption(Parcel in) {
        super(in);
    }

    /**
     * Maps modes 0–13 to label resources and throws RuntimeException for any other mode.
     * PresetOption uses this too, so a change here relabels both classes.
     */
    public static int getNameRes(int mode) {
        switch (mode) {
            case 0:
                return ToneNameRes.a;
            case 1:
                return ToneNameRes.h;
            case 2:
                return ToneNameRes.k;
            case 3:
                return ToneNameRes.e;
            case 4:
                return ToneNameRes.c;
            case 5:
                return ToneNameRes.b;
            case 6:
                return ToneNameRes.i;
            case 7:
                return ToneNameRes.j;
            case 8:
                return ToneNameRes.d;
            case 9:
                return ToneNameRes.f;
            case 10:
                return ToneNameRes.m;
            case 11:
                return AdjustmentNameRes.b;
            case 12:
                return AdjustmentNameRes.a;
            case 13:
                return ToneNameRes.g;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Only modes 2, 6, 7, 8, 9 and 13 have an image. Any other mode returns 0, which the
     * constructor still passes to ImageSource.create.
     */
    private static int getImageRes(int mode) {
        switch (mode) {
            case 2:
                return ToneImageRes.a;
            case 13:
                return ImageRes.p;
            case 6:
                return ImageRes.k;
            case 7:
                return ImageRes.l;
            case 8:
                return ImageRes.j;
            case 9:
                return ImageRes.e;
            default:
                return 0;
        }
    }

    @Override
    public int getType() {
        return OptionType.e;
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

    /**
     * Ignores currentWidth and returns the same bitmap for every size.
     */
    @Override
    public Bitmap getBitmapForSize(int currentWidth) {
        return getBitmap2();
    }

    @Override
    public boolean hasImageSource() {
        return true;
    }

    /**
     * No adjustment option reports checked. ToneOption inherits this.
     */
    @Override
    public boolean isChecked() {
        return false;
    }

}
