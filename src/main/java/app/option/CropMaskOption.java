/*
 * Reuses everything of FreeCropOption, including label resolution and parceling, and changes only
 * the row layout and the view holder class the adapter uses for it. Its only constructor is
 * protected, so instances come from CREATOR reading a parcel or from a subclass.
 */
package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder;
import ly.img.android.pesdk.ui.R;

/**
 * A {@link FreeCropOption} shown with the crop mask view holder.
 */
public class CropMaskOption extends FreeCropOption {

    protected CropMaskOption(Parcel in) {
        super(in);
    }

    @Override
    public int getType() {
        return R.layout.transform_list_item_crop_mask;
    }

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return CropMaskViewHolder.class;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CropMaskOption> CREATOR = new Parcelable.Creator<CropMaskOption>() {
        @Override
        public CropMaskOption createFromParcel(Parcel in) {
            return new CropMaskOption(in);
        }

        @Override
        public CropMaskOption[] newArray(int size) {
            return new CropMaskOption[size];
        }
    };

}
