/*
 * Settings model for the trim tool with no fields of its own, so only the superclass state goes
 * through the parcel.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

public class UiConfigTrim extends Settings<UiConfigTrim.TrimDirty> {

    enum TrimDirty {
        CONFIG_DIRTY
    }


    public UiConfigTrim() {
        super(TrimDirty.class);
    }

    protected UiConfigTrim(Parcel in) {
        super(in);
    }

    @Override
    public boolean checkRevertible() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass writes here. A field added to this class would need a matching write
        // here and a read after super(in) in the parcel constructor.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<UiConfigTrim> CREATOR = new Parcelable.Creator<UiConfigTrim>() {
        @Override
        public UiConfigTrim createFromParcel(Parcel in) {
            return new UiConfigTrim(in);
        }

        @Override
        public UiConfigTrim[] newArray(int size) {
            return new UiConfigTrim[size];
        }
    };
}
