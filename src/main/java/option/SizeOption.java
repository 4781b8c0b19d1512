package option;

import android.os.Parcel;

import app.option.ModeImageOption;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * The size entry of an option list, shown with the size icon. A label of 0 takes the default
 * label, "Size".
 */
public class SizeOption extends ModeImageOption {
    public static final Creator<SizeOption> CREATOR = new Creator<SizeOption>() {
        @Override
        public SizeOption createFromParcel(Parcel in) {
            return new SizeOption(in);
        }

        @Override
        public SizeOption[] newArray(int size) {
            return new SizeOption[size];
        }
    };

    public SizeOption(int kind, int labelRes) {
        super(kind, labelRes != 0 ? labelRes : R.string.brush_option_size, ImageSource.create(R.drawable.brush_option_size));
    }

    protected SizeOption(Parcel in) {
        super(in);
    }
}
