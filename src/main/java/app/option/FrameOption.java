/*
 * A frame list entry whose row layout depends on its identifier: exactly "imgly_frame_none"
 * selects the none layout, and any other identifier selects the regular frame layout. Image and
 * label come in through the constructor and are parceled by NamedOption alone.
 */
package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.FrameViewHolder;

/**
 * A {@link NamedOption} for a frame; the "no frame" entry gets its own type.
 */
@SuppressWarnings("unused")
public class FrameOption extends NamedOption {

    public FrameOption(String identifier, String label, ImageSource thumbnail) {
        super(identifier, label, thumbnail);
    }

    protected FrameOption(Parcel in) {
        super(in);
    }

    @Override
    public int getType() {
        // The constant is the receiver of equals, so a null identifier does not throw and yields
        // frame_list_item; "imgly_frame_none" gives frame_list_item_none.
        return "imgly_frame_none".equals(getIdentifier()) ? R.layout.frame_list_item_none : R.layout.frame_list_item;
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
    public static final Parcelable.Creator<FrameOption> CREATOR = new Parcelable.Creator<FrameOption>() {
        @Override
        public FrameOption createFromParcel(Parcel in) {
            return new FrameOption(in);
        }

        @Override
        public FrameOption[] newArray(int size) {
            return new FrameOption[size];
        }
    };

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return FrameViewHolder.class;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

}
