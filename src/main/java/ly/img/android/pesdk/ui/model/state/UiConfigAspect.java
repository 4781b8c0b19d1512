/*
 * Holds the crop options in an IdMappedList, plus a ToolVisibility value that defaults to
 * SHOW_TOOL_WHEN_CROP_UNMATCHED. The constructor fills the list with a reset entry, a free crop
 * entry with an icon, a square entry and three rotatable entries. Parceling writes the superclass
 * state, then the list, then the visibility as its ordinal.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.lists.IdMappedList;
import app.option.CropResetOption;
import app.option.FreeCropOption;
import option.RotatableCropOption;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

import ly.img.android.pesdk.ui.R;

/**
 * This class contains the configuration for supported crop and aspect ratios.
 */
public class UiConfigAspect extends Settings<UiConfigAspect.AspectDirty> {

    private IdMappedList<FreeCropOption> aspects;

    /**
     * Apart from this initializer, only the parcel constructor assigns this field.
     */
    private ToolVisibility toolVisibility = ToolVisibility.SHOW_TOOL_WHEN_CROP_UNMATCHED;


    enum AspectDirty {
        CONFIG_DIRTY
    }

    public UiConfigAspect() {
        super(AspectDirty.class);

        aspects = new IdMappedList<>();
        aspects.add(new CropResetOption());

        aspects.add(new FreeCropOption("imgly_crop_free", R.string.transform_crop_free, ImageSource.create(R.drawable.transform_crop_free)));
        aspects.add(new FreeCropOption("imgly_crop_1_1", R.string.transform_crop_1_1));
        // Each rotatable entry pairs an identifier with its swapped form, such as imgly_crop_16_9
        // with imgly_crop_9_16.
        aspects.add(new RotatableCropOption(
                new FreeCropOption("imgly_crop_16_9"),
                new FreeCropOption("imgly_crop_9_16")));
        aspects.add(new RotatableCropOption(
                new FreeCropOption("imgly_crop_4_3"),
                new FreeCropOption("imgly_crop_3_4")));
        aspects.add(new RotatableCropOption(
                new FreeCropOption("imgly_crop_3_2"),
                new FreeCropOption("imgly_crop_2_3")));
    }

    protected UiConfigAspect(Parcel in) {
        super(in);
        aspects = IdMappedList.fromParcel(in, FreeCropOption.class.getClassLoader());
        // The stored ordinal indexes values(): SHOW_TOOL_ALWAYS is written as 2 and read back as
        // values()[2]. A number outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        int readInt = in.readInt();
        toolVisibility = ToolVisibility.values()[readInt];
    }

    @Override
    public boolean checkRevertible() {
        return false;
    }

    public IdMappedList<FreeCropOption> getAspects() {
        return aspects;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(aspects);
        dest.writeInt(toolVisibility.ordinal());
    }

    public static final Parcelable.Creator<UiConfigAspect> CREATOR = new Parcelable.Creator<UiConfigAspect>() {
        @Override
        public UiConfigAspect createFromParcel(Parcel in) {
            return new UiConfigAspect(in);
        }

        @Override
        public UiConfigAspect[] newArray(int size) {
            return new UiConfigAspect[size];
        }
    };

    /**
     * Only the ordinal of a constant is parceled, so the declaration order is part of the stored
     * format, and reordering the constants changes what saved parcels mean.
     */
    public enum ToolVisibility {
        SHOW_TOOL_NEVER, SHOW_TOOL_WHEN_CROP_UNMATCHED, SHOW_TOOL_ALWAYS
    }
}
