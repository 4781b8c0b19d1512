package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

/**
 * A {@link NamedOption} for an overlay; the "no overlay" entry may get its own type.
 */
public class OverlayOption extends NamedOption {

    public OverlayOption(String identifier, ImageSource imageSource) {
        super(identifier, (String) null, imageSource);
    }

    protected OverlayOption(Parcel in) {
        super(in);
    }

    @Override
    public int getType() {
        // The layout of the none item applies only when the identifier is exactly "imgly_overlay_none" and
        // the flag is set. The flag is read on each call. A null identifier throws here.
        return identifier.equals("imgly_overlay_none") && OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM
                ? R.layout.overlay_list_item_none
                : R.layout.overlay_list_item;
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
    public static final Parcelable.Creator<OverlayOption> CREATOR = new Parcelable.Creator<OverlayOption>() {
        @Override
        public OverlayOption createFromParcel(Parcel in) {
            return new OverlayOption(in);
        }

        @Override
        public OverlayOption[] newArray(int size) {
            return new OverlayOption[size];
        }
    };

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return OverlayViewHolder.class;
    }

    @Override
    public boolean isChecked() {
        return true;
    }
}
