/*
 * A mode option built from an explicit label resource and thumbnail rather than from a mode table.
 * Its checked state depends only on the kind: kinds 3 and 4 report checked and all others report
 * unchecked. Because ModeImageOption parcels the kind, the result is the same after restoration.
 */
package app.option;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A {@link ModeImageOption} with a given label and thumbnail; only modes 3 and 4 are checked.
 */
public class LookupOption extends ModeImageOption {

    public LookupOption(int mode, int labelRes, ImageSource thumbnail) {
        super(mode, labelRes, thumbnail);
    }

    protected LookupOption(Parcel in) {
        super(in);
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
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LookupOption> CREATOR = new Parcelable.Creator<LookupOption>() {
        @Override
        public LookupOption createFromParcel(Parcel in) {
            return new LookupOption(in);
        }

        @Override
        public LookupOption[] newArray(int size) {
            return new LookupOption[size];
        }
    };

    @Override
    public boolean hasImageSource() {
        return true;
    }

    @Override
    public boolean isChecked() {
        // Reads the protected kind field directly; kind 3 gives true, kind 2 gives false.
        return kind == 4 || kind == 3;
    }

}
