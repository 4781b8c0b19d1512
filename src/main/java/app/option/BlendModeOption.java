/*
 * Represents one BlendMode as a named list entry: the enum's name becomes the identifier, a string
 * resource becomes the label, and the blend-mode layout and view holder render it. Equality and
 * hashing use only the enum, and parceling appends its ordinal (-1 for null) after NamedOption's
 * fields.
 */
package app.option;

import android.os.Parcel;

import blend.BlendMode;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.BlendModeViewHolder;

public class BlendModeOption extends NamedOption {
    public static final Creator<BlendModeOption> CREATOR = new Creator<BlendModeOption>() {
        @Override
        public BlendModeOption createFromParcel(Parcel in) {
            return new BlendModeOption(in);
        }

        @Override
        public BlendModeOption[] newArray(int size) {
            return new BlendModeOption[size];
        }
    };
    protected BlendMode blendMode;

    public BlendModeOption(int label, BlendMode blendMode) {
        // blendMode must be non-null here, because name() is called on it to form the identifier.
        super(blendMode.name(), label);
        this.blendMode = blendMode;
    }

    protected BlendModeOption(Parcel in) {
        super(in);
        int ordinal = in.readInt();
        // Reverses writeToParcel's encoding. Ordinals depend on BlendMode's declaration order, so
        // reordering its constants changes what a stored ordinal maps to.
        this.blendMode = ordinal == -1 ? null : BlendMode.values()[ordinal];
    }

    @Override
    public int getType() {
        return R.layout.overlay_list_item_blend_mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlendModeOption that = (BlendModeOption) o;

        // Compares by enum identity, so two instances for the same mode are equal even when their
        // labels differ.
        return blendMode == that.blendMode;

    }

    @Override
    public int hashCode() {
        return blendMode != null ? blendMode.hashCode() : 0;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.blendMode == null ? -1 : this.blendMode.ordinal());
    }

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return BlendModeViewHolder.class;
    }
}
