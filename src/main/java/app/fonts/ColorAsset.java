/*
 * Wraps a single int as a Parcelable value object, compared and hashed by that int alone, so two
 * instances built from the same int act as one key in sets and maps.
 */
package app.fonts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A colour of a colour list, as an ARGB int.
 */
public class ColorAsset implements Parcelable {
    private final int colorValue;

    public ColorAsset(int colorValue) {
        this.colorValue = colorValue;
    }

    protected ColorAsset(Parcel in) {
        colorValue = in.readInt();
    }

    public int getColorValue() {
        return colorValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() instead of using instanceof stops a subclass instance from
        // equalling a base instance, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        return colorValue == ((ColorAsset) o).colorValue;
    }

    @Override
    public int hashCode() {
        return colorValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly the one int that the Parcel constructor reads back.
        dest.writeInt(colorValue);
    }

    public static final Parcelable.Creator<ColorAsset> CREATOR = new Parcelable.Creator<ColorAsset>() {
        @Override
        public ColorAsset createFromParcel(Parcel in) {
            return new ColorAsset(in);
        }

        @Override
        public ColorAsset[] newArray(int size) {
            return new ColorAsset[size];
        }
    };
}
