/*
 * Base for options that stand for an int mode: each constructor forwards the label, identifier or
 * thumbnail to BaseOption and stores the mode in kind. The kind is written after the BaseOption
 * fields and read back in the same order, and subclasses with extra fields append them after it.
 * Equality is by identity only, so two options with the same kind are equal only when they are the
 * same object.
 */
package app.option;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * Base option that stands for one mode, given as an int kind.
 */
public class ModeImageOption extends BaseOption {

    /**
     * The mode this option stands for.
     */
    protected int kind;

    public ModeImageOption(int kind, int filterLabel, ImageSource thumbnail) {
        super(filterLabel, thumbnail);
        this.kind = kind;
    }

    public ModeImageOption(int kind, int labelRes) {
        super(labelRes);
        this.kind = kind;
    }

    public ModeImageOption(int kind) {
        super();
        this.kind = kind;
    }

    public ModeImageOption(int kind, String identifier, ImageSource thumbnail) {
        super(identifier, thumbnail);
        this.kind = kind;
    }

    protected ModeImageOption(Parcel in) {
        super(in);
        // Read after super(in) to mirror writeToParcel, which writes kind last; changing either
        // order would misread the parcel.
        this.kind = in.readInt();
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
        dest.writeInt(this.kind);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ModeImageOption> CREATOR = new Parcelable.Creator<ModeImageOption>() {
        @Override
        public ModeImageOption createFromParcel(Parcel in) {
            return new ModeImageOption(in);
        }

        @Override
        public ModeImageOption[] newArray(int size) {
            return new ModeImageOption[size];
        }
    };

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return DefaultViewHolder.class;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Identity only, so an option restored from a parcel is not equal to the one it was
        // written from.
        return o == this;
    }
}
