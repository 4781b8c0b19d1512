/*
 * A quick-option button whose checked look follows the inherited enabled flag: isChecked reports
 * that flag, and the flag travels through a Parcel as one byte after the parent's fields, so a
 * rebuilt option shows the same state.
 */
package app.option;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A quick option whose button is active or inactive by the state of the tool (undo, redo, lock):
 * {@link #setChecked(boolean)} sets it.
 */
public class StateQuickOption extends ModeImageOption {
    public static final Creator<StateQuickOption> CREATOR = new Creator<StateQuickOption>() {
        @Override
        public StateQuickOption createFromParcel(Parcel in) {
            return new StateQuickOption(in);
        }

        @Override
        public StateQuickOption[] newArray(int size) {
            return new StateQuickOption[size];
        }
    };

    public StateQuickOption(int kind, int label, ImageSource imageSource) {
        super(kind, label, imageSource);
    }

    protected StateQuickOption(int kind, ImageSource imageSource) {
        super(kind, "", imageSource);
    }

    protected StateQuickOption(Parcel in) {
        super(in);
        // This read must come after super(in), since writeToParcel writes the byte after the
        // parent's data; the byte 1 gives true, any other byte false.
        enabled = in.readByte() == 1;
    }

    @Override
    public boolean isChecked() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }
}
