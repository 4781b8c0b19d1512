/*
 * Describes one font in a list: the identifier and font name go to NamedOption. Equality and hash
 * code depend on the identifier alone, so two fonts with the same identifier but different names
 * are equal. setChecked writes the enabled field, so setChecked(false) makes isEnabled return
 * false while isChecked stays true.
 */
package app.option;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.FontViewHolder;

/**
 * A {@link NamedOption} for a font; two of them are equal when their identifiers are.
 */
@SuppressWarnings("unused")
public class FontOption extends NamedOption {

    protected FontOption(Parcel in) {
        super(in);
    }

    public FontOption(String identifier, String fontName) {
        super(identifier, fontName);
    }

    @Override
    public int getType() {
        return R.layout.imgly_list_item_font;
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
    public static final Parcelable.Creator<FontOption> CREATOR = new Parcelable.Creator<FontOption>() {
        @Override
        public FontOption createFromParcel(Parcel in) {
            return new FontOption(in);
        }

        @Override
        public FontOption[] newArray(int size) {
            return new FontOption[size];
        }
    };

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return FontViewHolder.class;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        // Writes the inherited enabled field rather than a checked flag; isChecked keeps returning
        // true.
        this.enabled = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes with getClass, not instanceof, so a FontPreviewOption never
        // equals a FontOption with the same identifier.
        if (o == null || getClass() != o.getClass()) return false;
        FontOption that = (FontOption) o;
        return identifier != null ? identifier.equals(that.identifier) : that.identifier == null;
    }

    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }
}
