package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.option.ModeImageOption;
import option.OriginalImageOption;
import option.ResourceImageOption;
import app.option.ResourceOption;
import resources.ResourceIds;
import adjustmentresources.ImagePaths;
import adjustmentresources.LabelKeys;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.utils.ParcelableList;

/**
 * UI configuration for the adjustment tool. It holds the tool list and the mode options, and both
 * are carried through Parcels.
 */
public class UiConfigAdjustment extends Settings<UiConfigAdjustment.AdjustmentDirty> {
    private ParcelableList<ResourceOption> adjustmentItems;
    private ParcelableList<ModeImageOption> adjustmentOptions;


    /**
     * The only constant of the dirty-flag type passed to the Settings base.
     */
    enum AdjustmentDirty {
        CONFIG_DIRTY
    }

    public UiConfigAdjustment() {
        super(AdjustmentDirty.class);

        adjustmentItems = new ParcelableList<>();

        // Added in list order, which is not sorted by the leading number (14, 7, 5, ...), so
        // reordering these calls reorders the list. Only this first entry takes its image from
        // ResourceIds; the rest use ImagePaths.
        adjustmentItems.add(new ResourceOption(
                14, LabelKeys.adjustment14, ImageSource.create(ResourceIds.adjustment14)));
        adjustmentItems.add(new ResourceOption(
                7,  LabelKeys.adjustment7,  ImageSource.create(ImagePaths.adjustment7)));
        adjustmentItems.add(new ResourceOption(
                5,  LabelKeys.adjustment5,  ImageSource.create(ImagePaths.adjustment5)));
        adjustmentItems.add(new ResourceOption(
                6,  LabelKeys.adjustment6,  ImageSource.create(ImagePaths.adjustment6)));
        adjustmentItems.add(new ResourceOption(
                4,  LabelKeys.adjustment4,  ImageSource.create(ImagePaths.adjustment4)));
        adjustmentItems.add(new ResourceOption(
                11, LabelKeys.adjustment11, ImageSource.create(ImagePaths.adjustment11)));
        adjustmentItems.add(new ResourceOption(
                9,  LabelKeys.adjustment9,  ImageSource.create(ImagePaths.adjustment9)));
        adjustmentItems.add(new ResourceOption(
                10, LabelKeys.adjustment10, ImageSource.create(ImagePaths.adjustment10)));
        adjustmentItems.add(new ResourceOption(
                3,  LabelKeys.adjustment3,  ImageSource.create(ImagePaths.adjustment3)));
        adjustmentItems.add(new ResourceOption(
                12, LabelKeys.adjustment12, ImageSource.create(ImagePaths.adjustment12)));
        adjustmentItems.add(new ResourceOption(
                13, LabelKeys.adjustment13, ImageSource.create(ImagePaths.adjustment13)));
        adjustmentItems.add(new ResourceOption(
                8,  LabelKeys.adjustment8,  ImageSource.create(ImagePaths.adjustment8)));
        adjustmentItems.add(new ResourceOption(
                15, LabelKeys.adjustment15, ImageSource.create(ImagePaths.adjustment15)));

        // The list order is the add order: the original-image option first, then the two resource
        // options.
        adjustmentOptions = new ParcelableList<>();
        adjustmentOptions.add(new OriginalImageOption(1));
        adjustmentOptions.add(new ResourceImageOption(0, ResourceIds.adjustmentMode0, false));
        adjustmentOptions.add(new ResourceImageOption(1, ResourceIds.adjustmentMode1, false));
    }

    /**
     * Reads must follow the write order in writeToParcel: base data, items, then options. A
     * mismatch shifts every later read.
     */
    protected UiConfigAdjustment(Parcel in) {
        super(in);
        adjustmentItems = ParcelableList.fromParcel(in, ResourceOption.class.getClassLoader());
        adjustmentOptions = ParcelableList.fromParcel(in, ModeImageOption.class.getClassLoader());
    }

    @Override
    public boolean checkRevertible() {
        return false;
    }

    public ParcelableList<ResourceOption> getAdjustmentItems() {
        return adjustmentItems;
    }

    public ParcelableList<ModeImageOption> getAdjustmentOptions() {
        return adjustmentOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(adjustmentItems);
        dest.writeList(adjustmentOptions);
    }

    /**
     * Android restores Parcelables through this static CREATOR field, so it must stay public and
     * keep this name.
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
