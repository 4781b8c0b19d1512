/*
 * Wraps a label, a mode resource and an image source as a ModeImageOption that uses the editor
 * option list layout and always reports itself as checked. It adds no state, so its parcel form is
 * ModeImageOption's.
 */
package app.option;

import android.os.Parcel;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ResourceOption extends ModeImageOption {
    public static final Creator<ResourceOption> CREATOR = new Creator<ResourceOption>() {
        @Override
        public ResourceOption createFromParcel(Parcel in) {
            return new ResourceOption(in);
        }

        @Override
        public ResourceOption[] newArray(int size) {
            return new ResourceOption[size];
        }
    };

    public ResourceOption(int label, int modeRes, ImageSource imageSource) {
        // Forwards the arguments unchanged; the caller chooses the image rather than taking one
        // from an id table.
        super(label, modeRes, imageSource);
    }

    protected ResourceOption(Parcel in) {
        super(in);
    }

    @Override
    public int getType() {
        return R.layout.editor_list_item_option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
