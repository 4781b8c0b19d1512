package app.option;

import android.os.Parcel;
import android.os.Parcelable;

import app.resources.OptionType;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import app.focus.FocusModeCode;
import app.focus.FocusModeIcon;

/**
 * A {@link ModeImageOption} for one of the focus modes of {@link FocusSettings}.
 */
@SuppressWarnings("unused")
public class FocusOption extends app.option.ModeImageOption {

    /**
     * The focus mode code is passed as the int label. A mode outside 0–4 throws before the parent
     * constructor runs.
     */
    public FocusOption(int mode) {
        super(mode, getFocusModeCode(mode), ImageSource.create(getFocusModeIcon(mode)));
    }

    protected FocusOption(Parcel in) {
        super(in);
    }

    /**
     * Mode 0 maps to FocusModeCode.e and mode 4 to FocusModeCode.a. The letters run opposite to
     * the modes.
     */
    static int getFocusModeCode(int mode) {
        switch (mode) {
            case 0:
                return FocusModeCode.e;
            case 1:
                return FocusModeCode.d;
            case 2:
                return FocusModeCode.c;
            case 3:
                return FocusModeCode.b;
            case 4:
                return FocusModeCode.a;
            default:
                throw new RuntimeException("Unsupported focus mode.");
        }
    }

    /**
     * The icon order differs from the code order (mode 0 gives d, mode 1 gives e). Mode n must
     * mean the same focus mode here, in getFocusModeCode and in getFocusMode.
     */
    public static int getFocusModeIcon(int mode) {
        switch (mode) {
            case 0:
                return FocusModeIcon.d;
            case 1:
                return FocusModeIcon.e;
            case 2:
                return FocusModeIcon.c;
            case 3:
                return FocusModeIcon.b;
            case 4:
                return FocusModeIcon.a;
            default:
                throw new RuntimeException("Unsupported focus mode.");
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
    public boolean hasImageSource() {
        return true;
    }

    /**
     * Uses kind, which ModeImageOption parcels, so a restored option still resolves its mode. An
     * unknown kind throws.
     */
    public FocusSettings.b_2 getFocusMode() {
        switch (getKind()) {
            case 0:
                return FocusSettings.b_2.NO_FOCUS;
            case 1:
                return FocusSettings.b_2.RADIAL;
            case 2:
                return FocusSettings.b_2.MIRRORED;
            case 3:
                return FocusSettings.b_2.LINEAR;
            case 4:
                return FocusSettings.b_2.GAUSSIAN;
            default:
                throw new RuntimeException("Unsupported focus mode.");
        }
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FocusOption> CREATOR = new Parcelable.Creator<FocusOption>() {
        @Override
        public FocusOption createFromParcel(Parcel in) {
            return new FocusOption(in);
        }

        @Override
        public FocusOption[] newArray(int size) {
            return new FocusOption[size];
        }
    };
}
