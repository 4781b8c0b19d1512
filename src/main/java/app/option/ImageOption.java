/*
 * Builds editor list options from a small integer id. imageTypeForId picks the label string and
 * imageResourceForId picks the icon, and both go to ModeImageOption together with the id. Every
 * instance uses the editor option list layout.
 */
package app.option;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

public class ImageOption extends ModeImageOption {
    public static final Creator<ImageOption> CREATOR = new Creator<ImageOption>() {
        @Override
        public ImageOption createFromParcel(Parcel in) {
            return new ImageOption(in);
        }

        @Override
        public ImageOption[] newArray(int size) {
            return new ImageOption[size];
        }
    };

    public ImageOption(int modeId) {
        // Only ids 0 to 5 get through, since imageTypeForId throws for anything else.
        super(modeId, imageTypeForId(modeId), ImageSource.create(imageResourceForId(modeId)));
    }

    protected ImageOption(Parcel in) {
        super(in);
    }

    // Label string resource for the given option id.
    static int imageTypeForId(int modeId) {
        switch (modeId) {
            case 0:
                return R.string.editor_option_invert;
            case 1:
                return R.string.editor_option_done;
            case 2:
                return R.string.editor_option_delete;
            case 3:
                return R.string.editor_option_undo;
            case 4:
                return R.string.editor_option_redo;
            case 5:
                return R.string.editor_option_edit;
        }
        // Reached for ids outside 0 to 5, such as 6, so the constructor fails instead of using a
        // missing label.
        throw new RuntimeException();
    }

    // Icon resource for the given option id.
    protected static int imageResourceForId(int modeId) {
        switch (modeId) {
            case 5:
                return R.drawable.editor_icon_option_edit;
            case 0:
                // Id 0 starts with the toggle-off icon.
                return R.drawable.editor_icon_option_toggle_off;
            case 2:
                return R.drawable.editor_icon_option_delete;
            default:
                // Ids 1, 3 and 4 fall back here, as does any other value, so this method never
                // throws.
                return R.drawable.editor_icon_option_default;
        }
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
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
