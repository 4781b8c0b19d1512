/*
 * Configuration model for the adjustment tool, holding two parcelable lists built in the
 * constructor. One has thirteen adjustment entries, each with a leading number, a label string and
 * an icon. The other is a short toolbar list: a separator and two toggle options with undo and
 * redo icons. The getters hand out the live lists, so callers configure the tool by editing them
 * in place. The parcel constructor and writeToParcel carry the superclass state and then both
 * lists, always in the same order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.option.ModeImageOption;
import option.SeparatorOption;
import option.ToggleOption;
import app.option.ResourceOption;
import ly.img.android.pesdk.ui.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.utils.ParcelableList;

public class UiConfigAdjustment extends Settings<UiConfigAdjustment.AdjustmentDirty> {
    /**
     * The leading numbers of the default entries cover 3 to 15, and none repeats.
     */
    private ParcelableList<ResourceOption> adjustmentItems;
    private ParcelableList<ModeImageOption> adjustmentOptions;


    /**
     * Single-constant enum used as the Settings type parameter. The constructor passes its class
     * to the superclass.
     */
    enum AdjustmentDirty {
        CONFIG_DIRTY
    }

    public UiConfigAdjustment() {
        super(AdjustmentDirty.class);

        adjustmentItems = new ParcelableList<>();

        // Added in list order, which is not sorted by the leading number (14, 7, 5, ...), so
        // reordering these calls reorders the list.
        adjustmentItems.add(new ResourceOption(
                14, R.string.editor_adjustment_reset, ImageSource.create(R.drawable.editor_icon_adjustment_reset)));
        adjustmentItems.add(new ResourceOption(
                7,  R.string.editor_adjustment_brightness, ImageSource.create(R.drawable.editor_icon_adjustment_brightness)));
        adjustmentItems.add(new ResourceOption(
                5,  R.string.editor_adjustment_contrast, ImageSource.create(R.drawable.editor_icon_adjustment_contrast)));
        adjustmentItems.add(new ResourceOption(
                6,  R.string.editor_adjustment_saturation, ImageSource.create(R.drawable.editor_icon_adjustment_saturation)));
        adjustmentItems.add(new ResourceOption(
                4,  R.string.editor_adjustment_clarity, ImageSource.create(R.drawable.editor_icon_adjustment_clarity)));
        adjustmentItems.add(new ResourceOption(
                11, R.string.editor_adjustment_shadows, ImageSource.create(R.drawable.editor_icon_adjustment_shadows)));
        adjustmentItems.add(new ResourceOption(
                9,  R.string.editor_adjustment_highlights, ImageSource.create(R.drawable.editor_icon_adjustment_highlights)));
        adjustmentItems.add(new ResourceOption(
                10, R.string.editor_adjustment_exposure, ImageSource.create(R.drawable.editor_icon_adjustment_exposure)));
        adjustmentItems.add(new ResourceOption(
                3,  R.string.editor_adjustment_gamma, ImageSource.create(R.drawable.editor_icon_adjustment_gamma)));
        adjustmentItems.add(new ResourceOption(
                12, R.string.editor_adjustment_blacks, ImageSource.create(R.drawable.editor_icon_adjustment_blacks)));
        adjustmentItems.add(new ResourceOption(
                13, R.string.editor_adjustment_whites, ImageSource.create(R.drawable.editor_icon_adjustment_whites)));
        adjustmentItems.add(new ResourceOption(
                8,  R.string.editor_adjustment_temperature, ImageSource.create(R.drawable.editor_icon_adjustment_temperature)));
        adjustmentItems.add(new ResourceOption(
                15, R.string.editor_adjustment_sharpness, ImageSource.create(R.drawable.editor_icon_adjustment_sharpness)));

        // The list order is the add order: the separator first, then undo (0) and redo (1).
        adjustmentOptions = new ParcelableList<>();
        adjustmentOptions.add(new SeparatorOption(1));
        adjustmentOptions.add(new ToggleOption(0, R.drawable.editor_icon_undo, false));
        adjustmentOptions.add(new ToggleOption(1, R.drawable.editor_icon_redo, false));
    }

    /**
     * Reads in the same order writeToParcel writes: superclass state, then adjustment entries,
     * then toolbar options. Swapping the two list reads would load each list from the other's
     * bytes.
     */
    protected UiConfigAdjustment(Parcel in) {
        super(in);
        adjustmentItems = ParcelableList.fromParcel(in, ResourceOption.class.getClassLoader());
        adjustmentOptions = ParcelableList.fromParcel(in, ModeImageOption.class.getClassLoader());
    }

    /**
     * Returns false unconditionally, whatever the lists contain.
     */
    @Override
    public boolean checkRevertible() {
        return false;
    }

    /**
     * Returns the field itself, not a copy, so additions or removals change what writeToParcel
     * later writes.
     */
    public ParcelableList<ResourceOption> getAdjustmentItems() {
        return adjustmentItems;
    }

    public ParcelableList<ModeImageOption> getAdjustmentOptions() {
        return adjustmentOptions;
    }

    /**
     * Zero means the parcel carries no file descriptors, as the Parcelable contract defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first because the parcel constructor calls super(in) before
        // reading either list.
        super.writeToParcel(dest, flags);
        dest.writeList(adjustmentItems);
        dest.writeList(adjustmentOptions);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. Its methods only
     * delegate to the protected constructor or allocate an array.
     */
    public static final Parcelable.Creator<UiConfigAdjustment> CREATOR = new Parcelable.Creator<UiConfigAdjustment>() {
        @Override
        public UiConfigAdjustment createFromParcel(Parcel in) {
            return new UiConfigAdjustment(in);
        }

        @Override
        public UiConfigAdjustment[] newArray(int size) {
            return new UiConfigAdjustment[size];
        }
    };
}
