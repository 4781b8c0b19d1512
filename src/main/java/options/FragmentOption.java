/*
 * Describes a sticker category entry that carries the StickerFragment class that should display
 * it. The class travels through a Parcel by its name and is looked up again when the entry is read
 * back. The entry reports a fixed list layout and always reads as checked.
 */
package options;

import android.os.Parcel;

import app.option.NamedOption;
import customstickers.StickerFragment;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/**
 * A sticker category that the sticker panel shows as a {@link StickerFragment}.
 */
public class FragmentOption extends NamedOption {
    public static final Creator<FragmentOption> CREATOR = new Creator<FragmentOption>() {
        @Override
        public FragmentOption createFromParcel(Parcel in) {
            return new FragmentOption(in);
        }

        @Override
        public FragmentOption[] newArray(int size) {
            return new FragmentOption[size];
        }
    };

    private final Class<? extends StickerFragment> fragmentClass;

    public FragmentOption(String identifier, int label, ImageSource imageSource, Class<? extends StickerFragment> fragmentClass) {
        super(identifier, label, imageSource);
        this.fragmentClass = fragmentClass;
    }

    /**
     * Loads the class from the name that writeToParcel stored. A name that no longer resolves
     * throws a RuntimeException. The cast is unchecked, so a loaded class that is not a
     * StickerFragment fails only when it is used.
     */
    @SuppressWarnings("unchecked")
    protected FragmentOption(Parcel in) {
        super(in);
        try {
            fragmentClass = (Class<? extends StickerFragment>) Class.forName(in.readString());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Class<? extends StickerFragment> getFragmentClass() {
        return fragmentClass;
    }

    @Override
    public int getType() {
        return R.layout.editor_list_item_option;
    }

    @Override
    public boolean isChecked() {
        // Always true, so the category always reads as checked.
        return true;
    }

    /**
     * The class name is written after the parent's fields, in the same order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fragmentClass.getName());
    }
}
