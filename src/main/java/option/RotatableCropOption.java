package option;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

import app.fonts.Crop;
import app.option.FreeCropOption;
import app.option.SelectionStore;
import assetmap.AssetMap;

/**
 * A crop entry that holds an aspect and its turned counterpart, e.g. 16:9 and 9:16. It stands for
 * the one of the two that is selected; {@link #toggle()} switches to the other.
 */
public class RotatableCropOption extends FreeCropOption implements SelectionStore<FreeCropOption> {
    private final FreeCropOption[] options;
    private int current = 0;

    public RotatableCropOption(FreeCropOption option, FreeCropOption turnedOption) {
        super(option.getIdentifier());
        options = new FreeCropOption[]{option, turnedOption};
    }

    protected RotatableCropOption(Parcel in) {
        super(in);
        ClassLoader loader = FreeCropOption.class.getClassLoader();
        options = new FreeCropOption[]{in.readParcelable(loader), in.readParcelable(loader)};
        current = in.readInt();
    }

    /**
     * Switches to the other aspect.
     */
    public void toggle() {
        current = 1 - current;
    }

    /**
     * The identifier of the selected aspect.
     */
    @Override
    public String getIdentifier() {
        return options[current].getIdentifier();
    }

    @Override
    public String resolveLabel(AssetMap<Crop> resolvedPackItem) {
        return options[current].resolveLabel(resolvedPackItem);
    }

    @Override
    public void select(String identifier) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].getIdentifier().equals(identifier)) {
                current = i;
            }
        }
    }

    /**
     * The identifiers of both aspects, so that a list finds this entry under either of them.
     */
    @Override
    public Set<String> getSelected() {
        Set<String> identifiers = new HashSet<>();
        for (FreeCropOption option : options) {
            identifiers.add(option.getIdentifier());
        }
        return identifiers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(options[0], flags);
        dest.writeParcelable(options[1], flags);
        dest.writeInt(current);
    }

    public static final Parcelable.Creator<RotatableCropOption> CREATOR = new Parcelable.Creator<RotatableCropOption>() {
        @Override
        public RotatableCropOption createFromParcel(Parcel in) {
            return new RotatableCropOption(in);
        }

        @Override
        public RotatableCropOption[] newArray(int size) {
            return new RotatableCropOption[size];
        }
    };
}
