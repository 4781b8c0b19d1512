/*
 * A NamedOption for placeholder rows, built from an identifier, a label resource and an image. It
 * is shown with the editor option layout and the default view holder, and it always reports itself
 * unchecked. It adds no fields, so parceling is done by NamedOption alone, and describeContents is
 * inherited.
 */
package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * A {@link NamedOption} used as a placeholder entry.
 */
public class PlaceholderOption extends NamedOption {

    public PlaceholderOption(String identifier, int label, ImageSource imageSource) {
        super(identifier, label, imageSource);
    }

    protected PlaceholderOption(Parcel in) {
        super(in);
    }

    /**
     * Shares the item layout with AssetOption.
     */
    @Override
    public int getType() {
        return R.layout.editor_list_item_option;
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

    @Override
    public boolean isChecked() {
        // Unlike most NamedOption subclasses here, which return true, a placeholder never shows as
        // checked.
        return false;
    }

}
