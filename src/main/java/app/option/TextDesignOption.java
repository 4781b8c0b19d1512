/*
 * Presents a named text design as a list entry with a resolved label and an image source, shown in
 * the editor option layout through TextDesignViewHolder. It keeps no extra state: equality,
 * hashing and parceling come from NamedOption, so two entries with the same identifier are equal.
 */
package app.option;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.TextDesignViewHolder;
import ly.img.android.pesdk.ui.R;

public class TextDesignOption extends NamedOption {
    public static final Creator<TextDesignOption> CREATOR = new Creator<TextDesignOption>() {
        @Override
        public TextDesignOption createFromParcel(Parcel in) {
            return new TextDesignOption(in);
        }

        @Override
        public TextDesignOption[] newArray(int size) {
            return new TextDesignOption[size];
        }
    };

    public TextDesignOption(String identifier, int label, ImageSource imageSource) {
        super(identifier, label, imageSource);
    }

    protected TextDesignOption(Parcel in) {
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
        // Always checked; the enabled flag that setChecked writes plays no part here.
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return TextDesignViewHolder.class;
    }
}
