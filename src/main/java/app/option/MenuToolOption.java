package app.option;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * An entry of the main menu: its identifier is the id of the tool it opens.
 */
public class MenuToolOption extends NamedOption {

    public MenuToolOption(String toolId, int label, ImageSource icon) {
        super(toolId, label, icon);
    }

    protected MenuToolOption(Parcel in) {
        super(in);
    }

    @Override
    public int getType() {
        return R.layout.editor_list_item_option;
    }

    /**
     * A tap opens the tool; the entry itself is never shown as selected.
     */
    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<MenuToolOption> CREATOR = new Parcelable.Creator<MenuToolOption>() {
        @Override
        public MenuToolOption createFromParcel(Parcel in) {
            return new MenuToolOption(in);
        }

        @Override
        public MenuToolOption[] newArray(int size) {
            return new MenuToolOption[size];
        }
    };
}
