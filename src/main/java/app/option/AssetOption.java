/*
 * Wraps a sticker asset as a list option: fromAsset takes the asset's versioned id as the
 * identifier and its sticker source as the image, with an empty label. Parceling is left entirely
 * to NamedOption, and the option always reports itself unchecked.
 */
package app.option;

import android.os.Parcel;
import android.os.Parcelable;

import app.fonts.StickerAsset;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * A {@link NamedOption} that can be built from a sticker asset.
 */
public class AssetOption extends NamedOption {

    public AssetOption(String identifier, String label, ImageSource source) {
        super(identifier, label, source);
    }

    protected AssetOption(Parcel in) {
        super(in);
    }

    public static AssetOption fromAsset(StickerAsset asset) {
        // Passes an empty string as the label, not null. The asset must not be null, since both of
        // its getters are called here.
        return new AssetOption(asset.getVersionedId(), "", asset.getStickerSource());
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

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AssetOption> CREATOR = new Parcelable.Creator<AssetOption>() {
        @Override
        public AssetOption createFromParcel(Parcel in) {
            return new AssetOption(in);
        }

        @Override
        public AssetOption[] newArray(int size) {
            return new AssetOption[size];
        }
    };

    @Override
    public boolean isChecked() {
        return false;
    }

}
