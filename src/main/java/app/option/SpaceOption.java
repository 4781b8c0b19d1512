package app.option;

import android.os.Parcel;

import core.AppContext;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder;

/**
 * An empty space between the items of an option list, of a size given in dp.
 */
public class SpaceOption extends ModeImageOption {
    public static final Creator<SpaceOption> CREATOR = new Creator<SpaceOption>() {
        @Override
        public SpaceOption createFromParcel(Parcel in) {
            return new SpaceOption(in);
        }

        @Override
        public SpaceOption[] newArray(int size) {
            return new SpaceOption[size];
        }
    };

    private final int size;

    public SpaceOption(int size) {
        // A space does nothing when tapped, so it has no kind of its own.
        super(0);
        this.size = size;
    }

    protected SpaceOption(Parcel in) {
        super(in);
        size = in.readInt();
    }

    /**
     * The size of the space in pixels.
     */
    public int getSize() {
        return Math.round(size * AppContext.getAppResource().getDisplayMetrics().density);
    }

    @Override
    public int getType() {
        return R.layout.editor_list_item_space;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return SpaceFillViewHolder.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(size);
    }
}
