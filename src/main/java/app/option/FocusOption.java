/*
 * Represents one of five focus modes, numbered 0 to 4, as a list option. The constructor picks a
 * label and an icon from the mode through two parallel switches, and getFocusMode later turns the
 * stored kind back into a FocusSettings.Mode with a third switch. The three switches must agree
 * number for number. A mode outside 0 to 4 throws RuntimeException, at construction for the label
 * or icon, and in getFocusMode for a kind read from a parcel.
 */
package app.option;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FocusSettings;

/**
 * A {@link ModeImageOption} for one of the focus modes of {@link FocusSettings}.
 */
@SuppressWarnings("unused")
public class FocusOption extends app.option.ModeImageOption {

    public FocusOption(int mode) {
        // getFocusModeCode is evaluated first, so an unsupported mode fails on the label lookup
        // before the icon is asked for; mode 2, for example, gets the mirrored label and the
        // mirrored icon.
        super(mode, getFocusModeCode(mode), ImageSource.create(getFocusModeIcon(mode)));
    }

    protected FocusOption(Parcel in) {
        super(in);
    }

    /**
     * The label of the mode: mode 0 is no focus, mode 4 gaussian, in the order of
     * FocusSettings.Mode.
     */
    static int getFocusModeCode(int mode) {
        switch (mode) {
            case 0:
                return R.string.focus_mode_none;
            case 1:
                return R.string.focus_mode_radial;
            case 2:
                return R.string.focus_mode_mirrored;
            case 3:
                return R.string.focus_mode_linear;
            case 4:
                return R.string.focus_mode_gaussian;
            default:
                throw new RuntimeException("Unsupported focus mode.");
        }
    }

    /**
     * The icon of the mode. Mode n must
     * mean the same focus mode here, in getFocusModeCode and in getFocusMode.
     */
    public static int getFocusModeIcon(int mode) {
        switch (mode) {
            case 0:
                return R.drawable.focus_mode_none;
            case 1:
                return R.drawable.focus_mode_radial;
            case 2:
                return R.drawable.focus_mode_mirrored;
            case 3:
                return R.drawable.focus_mode_linear;
            case 4:
                return R.drawable.focus_mode_gaussian;
            default:
                throw new RuntimeException("Unsupported focus mode.");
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
    public boolean hasImageSource() {
        return true;
    }

    public FocusSettings.Mode getFocusMode() {
        // Reads the kind stored by ModeImageOption, which also survives parceling; a FocusOption
        // built with mode 3 returns LINEAR.
        switch (getKind()) {
            case 0:
                return FocusSettings.Mode.NO_FOCUS;
            case 1:
                return FocusSettings.Mode.RADIAL;
            case 2:
                return FocusSettings.Mode.MIRRORED;
            case 3:
                return FocusSettings.Mode.LINEAR;
            case 4:
                return FocusSettings.Mode.GAUSSIAN;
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
