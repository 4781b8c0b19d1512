/*
 * Adds a string identifier to BaseOption and bases equality, hashing and asset lookup on it. Label
 * ids are resolved to strings through the application context at construction. The identifier is
 * parceled after BaseOption's label and image source.
 */
package app.option;

import android.os.Parcel;

import app.fonts.Asset;
import assetmap.AssetMap;
import core.AppContext;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public abstract class NamedOption extends BaseOption {
    protected final String identifier;

    protected NamedOption(String identifier) {
        // The cast picks the String-label constructor, which leaves the label null.
        this(identifier, (String) null);
    }

    protected NamedOption(String identifier, int label) {
        this(identifier, AppContext.get().getString(label), null);
    }

    protected NamedOption(String identifier, int label, ImageSource imageSource) {
        this(identifier, AppContext.get().getString(label), imageSource);
    }

    protected NamedOption(String identifier, String label) {
        this(identifier, label, null);
    }

    protected NamedOption(String identifier, String label, ImageSource imageSource) {
        super(label, imageSource);

        this.identifier = identifier;
    }

    protected NamedOption(Parcel in) {
        super(in);

        this.identifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so options of different subclasses never compare equal,
        // even with the same identifier.
        if (o == null || getClass() != o.getClass()) return false;

        NamedOption that = (NamedOption) o;

        // identifier must be non-null for equals and hashCode to work.
        return getIdentifier().equals(that.getIdentifier());
    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }

    public <T extends Asset> T convert(AssetMap<T> assetList) {
        // Returns whatever the map's find gives for this identifier.
        return assetList.find(getIdentifier());
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.identifier);
    }
}
