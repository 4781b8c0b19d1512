/*
 * Shows a ColorOption with the small color layout and SmallColorViewHolder. The color, swatch
 * bitmap, equality and parcel fields all come from ColorOption, so the CREATOR reads the same
 * stream that ColorOption writes.
 */
package app.option;

import android.os.Parcel;

import app.fonts.ColorAsset;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.SmallColorViewHolder;
import ly.img.android.pesdk.ui.R;

public class SmallColorOption extends ColorOption {
    public static final Creator<SmallColorOption> CREATOR = new Creator<SmallColorOption>() {
        @Override
        public SmallColorOption createFromParcel(Parcel in) {
            return new SmallColorOption(in);
        }

        @Override
        public SmallColorOption[] newArray(int size) {
            return new SmallColorOption[size];
        }
    };

    public SmallColorOption(int label, ColorAsset color) {
        super(label, color);
    }

    protected SmallColorOption(Parcel in) {
        super(in);
    }

    @Override
    public int getType() {
        // Only the layout type and view holder differ from ColorOption. Equality ignores them, so
        // a small option and a regular option with equal colors compare equal.
        return R.layout.editor_list_item_small_color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return SmallColorViewHolder.class;
    }
}
