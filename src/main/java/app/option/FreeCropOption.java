/*
 * A crop entry that either gets a fixed label resource or is left without a label and named later
 * from its crop asset. resolveLabel fills a missing label once with the asset's ratio and then
 * returns the stored label, so later calls reuse the first result. CropResetOption and
 * CropMaskOption inherit the layout, view holder and parceling from this class.
 */
package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import app.fonts.Crop;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;
import ly.img.android.pesdk.ui.R;
import assetmap.AssetMap;

/**
 * A {@link NamedOption} for a crop; without a label of its own it is labelled with the ratio of its crop asset.
 */
public class FreeCropOption extends NamedOption {

    /**
     * Fixes the identifier to "imgly_crop_free" and passes the free crop label resource.
     */
    private FreeCropOption() {
        super("imgly_crop_free", R.string.transform_crop_free);
    }

    protected FreeCropOption(Parcel in) {
        super(in);
    }

    public FreeCropOption(String identifier) {
        super(identifier);
    }

    @SuppressWarnings("unused")
    public FreeCropOption(String identifier, int labelRes) {
        super(identifier, labelRes);
    }

    @SuppressWarnings({"unused", "UnusedParameters"})
    public FreeCropOption(String identifier, int labelRes, ImageSource thumbnailImageSource) {
        super(identifier, labelRes, thumbnailImageSource);
    }

    @Override
    public int getType() {
        return R.layout.transform_list_item_crop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    public String resolveLabel(AssetMap<Crop> resolvedPackItem) {
        // Only a null label triggers resolution; an empty label is kept as it is.
        if (getLabel() == null) {
            Crop cropAsset = convert(resolvedPackItem);
            // If convert finds no crop asset, the label stays null and null is returned. Ratios 16
            // and 9 give the label "16 : 9".
            if (cropAsset != null) {
                setLabel(cropAsset.getRatioX() + " : " + cropAsset.getRatioY());
            }
        }
        // super.getLabel returns the stored label, including one set just above.
        return super.getLabel();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<FreeCropOption> CREATOR = new Parcelable.Creator<FreeCropOption>() {
        @Override
        public FreeCropOption createFromParcel(Parcel in) {
            return new FreeCropOption(in);
        }

        @Override
        public FreeCropOption[] newArray(int size) {
            return new FreeCropOption[size];
        }
    };

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return CropViewHolder.class;
    }

}
