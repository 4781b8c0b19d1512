package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import app.sticker.AssetType;

/**
 * A {@link NamedOption} used as a placeholder entry.
 */
public class PlaceholderOption extends NamedOption {

    /**
     * This is the only constructor, so placeholders come from a Parcel through CREATOR.
     */
    protected PlaceholderOption(Parcel in) {
        super(in);
    }

    /**
     * Shares the AssetType constants with AssetOption, which uses AssetType.a.
     */
    @Override
    public int getType() {
        return AssetType.c;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlaceholderOption> CREATOR = new Parcelable.Creator<PlaceholderOption>() {
        @Override
        public PlaceholderOption createFromParcel(Parcel in) {
            return new PlaceholderOption(in);
        }

        @Override
        public PlaceholderOption[] newArray(int size) {
            return new PlaceholderOption[size];
        }
    };

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return DefaultViewHolder.class;
    }

    /**
     * Placeholders never report checked.
     */
    @Override
    public boolean isChecked() {
        return false;
    }

}
