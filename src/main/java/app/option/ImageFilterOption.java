package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import app.filter.FilterType;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

/**
 * A {@link NamedOption} for an image filter.
 */
public class ImageFilterOption extends NamedOption {


    /**
     * This is the only constructor, so instances come from a Parcel through CREATOR.
     */
    protected ImageFilterOption(Parcel in) {
        super(in);
    }

    /**
     * Only the exact string "FLAVOR_OPTION_LIST_FOLDER_SUBITEM" maps to FilterType.b. Every other
     * identifier maps to FilterType.a, the same as getType. A null identifier throws
     * NullPointerException.
     */
    @Override
    public int indexOfIdentifier(String identifier) {
        if (identifier.equals("FLAVOR_OPTION_LIST_FOLDER_SUBITEM")) {
            return FilterType.b;
        } else {
            return FilterType.a;
        }
    }

    @Override
    public int getType() {
        return FilterType.a;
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
    public static final Parcelable.Creator<ImageFilterOption> CREATOR = new Parcelable.Creator<ImageFilterOption>() {
        @Override
        public ImageFilterOption createFromParcel(Parcel in) {
            return new ImageFilterOption(in);
        }

        @Override
        public ImageFilterOption[] newArray(int size) {
            return new ImageFilterOption[size];
        }
    };

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return ImageFilterViewHolder.class;
    }

    @Override
    public boolean isChecked() {
        return true;
    }
}
