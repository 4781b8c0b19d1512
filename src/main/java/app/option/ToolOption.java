package app.option;

import android.os.Parcel;

import app.resources.DrawableIds;
import app.resources.IconIds;
import app.resources.OptionType;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import tools.ImageId;
import tools.ToolId;

/**
 * Mode image option whose label and icon are both looked up from the mode id.
 */
public class ToolOption extends ModeImageOption {
    public static final Creator<ToolOption> CREATOR = new Creator<ToolOption>() {
        @Override
        public ToolOption createFromParcel(Parcel in) {
            return new ToolOption(in);
        }

        @Override
        public ToolOption[] newArray(int size) {
            return new ToolOption[size];
        }
    };

    public ToolOption(int modeId) {
        // Both lookups run before the superclass constructor, so an unsupported id throws and no
        // instance is created.
        super(modeId, typeForId(modeId), ImageSource.create(resourceForId(modeId)));
    }

    protected ToolOption(Parcel in) {
        super(in);
    }

    // Label string resource for the given option id.
    public static int typeForId(int modeId) {
        // Ids 1 and 2 share a label. Id 15 and ids above 16 are rejected. Ids 8 and 9 take their
        // labels from IconIds.
        switch (modeId) {
            case 0:
                return ToolId.toolLabel0;
            case 1:
            case 2:
                return ToolId.toolLabel1;
            case 3:
                return ToolId.toolLabel3;
            case 4:
                return ToolId.toolLabel4;
            case 5:
                return ToolId.toolLabel5;
            case 6:
                return ToolId.toolLabel6;
            case 7:
                return ToolId.toolLabel7;
            case 8:
                return IconIds.toolLabel8;
            case 9:
                return IconIds.toolLabel9;
            case 10:
                return ToolId.toolLabel10;
            case 11:
                return ToolId.toolLabel11;
            case 12:
                return ToolId.toolLabel12;
            case 13:
                return ToolId.toolLabel13;
            case 14:
                return ToolId.toolLabel14;
            case 16:
                return ToolId.toolLabel16;
        }
        // Unlike resourceForId, this message includes the rejected id.
        throw new RuntimeException("Option not supported id:" + modeId);
    }

    // Icon resource for the given option id.
    public static int resourceForId(int modeId) {
        // Ids 0, 8 and 9 have a label but no icon. For example, new ToolOption(8) passes typeForId
        // and then throws here.
        switch (modeId) {
            case 1:
            case 2:
                return DrawableIds.toolIcon1;
            case 3:
                return DrawableIds.toolIcon3;
            case 4:
                return DrawableIds.toolIcon4;
            case 5:
                return DrawableIds.toolIcon5;
            case 6:
                return DrawableIds.toolIcon6;
            case 7:
                return DrawableIds.toolIcon7;
            case 10:
                return ImageId.toolIcon10;
            case 11:
                return ImageId.toolIcon11;
            case 12:
                return ImageId.toolIcon12;
            case 13:
                return DrawableIds.toolIcon13;
            case 14:
                return DrawableIds.toolIcon14;
            case 16:
                return DrawableIds.toolIcon16;
            default:
                throw new RuntimeException("Option not supported");
        }

    }

    @Override
    public int getType() {
        return OptionType.toolOption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean hasImageSource() {
        // Every constructed ToolOption has an icon, because the constructor fails without one.
        return true;
    }

    @Override
    public boolean isChecked() {
        // True only for modes 10 through 13.
        return mode == 12 || mode == 10 || mode == 11 || mode == 13;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
