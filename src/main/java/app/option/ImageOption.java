package app.option;

import android.os.Parcel;

import app.resources.DrawableIds;
import app.resources.IconIds;
import app.resources.OptionType;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import panels.ImageResource;
import panels.LayoutIcon;

/**
 * Mode image option whose label and icon come from the image mode id.
 */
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
        // The label lookup runs first, so an unknown id throws from imageTypeForId.
        super(modeId, imageTypeForId(modeId), ImageSource.create(imageResourceForId(modeId)));
    }

    protected ImageOption(Parcel in) {
        super(in);
    }

    // Label string resource for the given option id.
    static int imageTypeForId(int modeId) {
        // Ids 3 and 4 reuse the tool labels 9 and 8, in swapped order. Any id outside 0–5 throws.
        switch (modeId) {
            case 0:
                return LayoutIcon.imageLabel0;
            case 1:
                return LayoutIcon.imageLabel1;
            case 2:
                return LayoutIcon.imageLabel2;
            case 3:
                return IconIds.toolLabel9;
            case 4:
                return IconIds.toolLabel8;
            case 5:
                return LayoutIcon.imageLabel5;
        }
        throw new RuntimeException();
    }

    // Icon resource for the given option id.
    protected static int imageResourceForId(int modeId) {
        // Never throws. Ids 1, 3, 4 and any unlisted id fall back to toolIcon6.
        switch (modeId) {
            case 5:
                return DrawableIds.imageIcon5;
            case 0:
                return ImageResource.toggleOff;
            case 2:
                return DrawableIds.toolIcon7;
            default:
                return DrawableIds.toolIcon6;
        }
    }

    @Override
    public int getType() {
        return OptionType.imageOption;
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
