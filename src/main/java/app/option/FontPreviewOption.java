/*
 * A font entry shown as a preview row. It keeps FontOption's identifier-based equality and its
 * handling of setChecked through enabled, and changes only the layout and the view holder class.
 * Because FontOption.equals compares exact classes, a preview option and a plain font option with
 * the same identifier are not equal.
 */
package app.option;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder;

/**
 * A {@link FontOption} shown with the font preview view holder.
 */
@SuppressWarnings("unused")
public class FontPreviewOption extends FontOption {

    protected FontPreviewOption(Parcel in) {
        super(in);
    }

    /**
     * The label is stored as FontOption's font name.
     */
    public FontPreviewOption(String identifier, String label) {
        super(identifier, label);
    }

    @Override
    public int getType() {
        return R.layout.imgly_list_item_font_preview;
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
    public static final Parcelable.Creator<FontPreviewOption> CREATOR = new Parcelable.Creator<FontPreviewOption>() {
        @Override
        public FontPreviewOption createFromParcel(Parcel in) {
            return new FontPreviewOption(in);
        }

        @Override
        public FontPreviewOption[] newArray(int size) {
            return new FontPreviewOption[size];
        }
    };

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return FontPreviewViewHolder.class;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

}
