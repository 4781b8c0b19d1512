/*
 * An option that holds its own on/off flag, starting off: setChecked stores it, isChecked reports
 * it, and the flag is written to a Parcel as one byte after the parent's data.
 */
package app.option;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option that is switched on and off, like the removal of a sticker's background.
 */
public class ToggleItem extends ModeImageOption {
    public static final Creator<ToggleItem> CREATOR = new Creator<ToggleItem>() {
        @Override
        public ToggleItem createFromParcel(Parcel in) {
            return new ToggleItem(in);
        }

        @Override
        public ToggleItem[] newArray(int size) {
            return new ToggleItem[size];
        }
    };

    private boolean checked = false;

    public ToggleItem(int kind, int label, int imageRes) {
        // The icon is built from a drawable resource id.
        super(kind, label, ImageSource.create(imageRes));
    }

    protected ToggleItem(Parcel in) {
        super(in);
        // Read after super(in) to match the write order in writeToParcel; the byte 1 restores
        // true, any other byte false.
        checked = in.readByte() == 1;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
