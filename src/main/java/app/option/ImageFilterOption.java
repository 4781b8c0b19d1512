package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import filter.R;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

/**
 * A {@link NamedOption} for an image filter.
 */
public class ImageFilterOption extends NamedOption {


    /**
     * The option of the filter effect whose asset id is the identifier.
     */
    public ImageFilterOption(String identifier, String label) {
        super(identifier, label);
    }

    protected ImageFilterOption(Parcel in) {
        super(in);
    }

    /**
     * Only the exact string "FLAVOR_OPTION_LIST_FOLDER_SUBITEM" maps to the folder sub-item layout.
     * Every other identifier maps to the item layout, the same as getType. A null identifier throws
     * NullPointerException.
     */
    @Override
    public int indexOfIdentifier(String identifier) {
        if (identifier.equals("FLAVOR_OPTION_LIST_FOLDER_SUBITEM")) {
            return R.layout.filter_list_item;
        } else {
            return R.layout.filter_list_item;
        }
    }

    @Override
    public int getType() {
        return R.layout.filter_list_item;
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
