package option;

import android.os.Parcel;

import app.option.StateQuickOption;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A quick option shown by its icon alone, active or inactive by the state of the tool.
 */
public class ToggleOption extends StateQuickOption {
    public static final Creator<ToggleOption> CREATOR = new Creator<ToggleOption>() {
        @Override
        public ToggleOption createFromParcel(Parcel in) {
            return new ToggleOption(in);
        }

        @Override
        public ToggleOption[] newArray(int size) {
            return new ToggleOption[size];
        }
    };

    public ToggleOption(int kind, int imageRes, boolean checked) {
        super(kind, ImageSource.create(imageRes));
        setChecked(checked);
    }

    protected ToggleOption(Parcel in) {
        super(in);
    }
}
