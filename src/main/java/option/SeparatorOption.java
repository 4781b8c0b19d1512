/*
 * Represents a divider entry in an option list. It is built from the list layout and view holder
 * it names, and it reports itself as never checked.
 */
package option;

import android.os.Parcel;

import app.option.ModeImageOption;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.DividerViewHolder;

/**
 * A thin line between groups of options.
 */
public class SeparatorOption extends ModeImageOption {
    public static final Creator<SeparatorOption> CREATOR = new Creator<SeparatorOption>() {
        @Override
        public SeparatorOption createFromParcel(Parcel in) {
            return new SeparatorOption(in);
        }

        @Override
        public SeparatorOption[] newArray(int size) {
            return new SeparatorOption[size];
        }
    };

    public SeparatorOption(int kind) {
        super(kind);
    }

    protected SeparatorOption(Parcel in) {
        super(in);
    }

    /**
     * The layout id doubles as the entry's view type.
     */
    @Override
    public int getType() {
        return R.layout.imgly_list_item_separator;
    }

    /**
     * Always false, whatever state is passed in.
     */
    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return DividerViewHolder.class;
    }
}
