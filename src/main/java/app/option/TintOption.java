/*
 * Provides a color swatch whose color can change after creation. The ColorAsset handed to
 * ColorOption is a mutable TintColor, also kept in tintColor, and setTintValue rewrites its value
 * so the next getBitmapForSize draws the new color. An optional width and height ride along, and
 * hasSize is true only when both are positive. The parcel stream is ColorOption's fields, which
 * include the TintColor and its value, followed by width and height.
 */
package app.option;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import app.fonts.ColorAsset;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

public class TintOption extends ColorOption {
    public static final Creator<TintOption> CREATOR = new Creator<TintOption>() {
        @Override
        public TintOption createFromParcel(Parcel in) {
            return new TintOption(in);
        }

        @Override
        public TintOption[] newArray(int size) {
            return new TintOption[size];
        }
    };
    private TintColor tintColor;
    /**
     * -1 marks an unset size; hasSize treats any value of 0 or less as unset.
     */
    private float width = -1;
    private float height = -1;

    public TintOption(int label) {
        super(label, new TintColor(Color.TRANSPARENT));

        // This is the same object as the superclass's color field, so setTintValue also changes
        // what ColorOption sees.
        tintColor = (TintColor) super.getColor();
    }

    protected TintOption(Parcel in) {
        super(in);
        width = in.readFloat();
        height = in.readFloat();

        // The cast holds because writeParcelable records the concrete class, so the asset comes
        // back as a TintColor through its own CREATOR.
        tintColor = (TintColor) super.getColor();
    }

    @Override
    public int getType() {
        return R.layout.editor_list_item_color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TintOption)) {
            return false;
        }
        // Only TintOption instances can be equal, and then only when their TintColor values match
        // under TintColor.equals.
        return tintColor.equals(((TintOption) o).tintColor);
    }

    @Override
    public Bitmap getBitmapForSize(int size) {
        int color = this.tintColor.getColorValue();
        return Bitmap.createBitmap(new int[]{color, color}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public int hashCode() {
        return tintColor.hashCode();
    }

    @Override
    public boolean hasImageSource() {
        return false;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public ColorAsset getColor() {
        // Returning tintColor means ColorOption.writeToParcel writes the TintColor together with
        // its value.
        return tintColor;
    }

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return ColorViewHolder.class;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setTintValue(int tintValue) {
        tintColor.setValue(tintValue);
    }

    public boolean hasSize() {
        return width > 0 && height > 0;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    public static class TintColor extends ColorAsset {
        public static final Creator<TintColor> CREATOR = new Creator<TintColor>() {
            @Override
            public TintColor createFromParcel(Parcel in) {
                return new TintColor(in);
            }

            @Override
            public TintColor[] newArray(int size) {
                return new TintColor[size];
            }
        };

        /**
         * Holds the color that getColorValue returns. It stays zero until setValue is called or a
         * parcel supplies a value.
         */
        private int value;

        protected TintColor(int label) {
            super(label);
        }

        protected TintColor(Parcel in) {
            super(in);
            // Read after ColorAsset's own fields, matching the order in writeToParcel.
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }

        @Override
        public int getColorValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Requires matching ColorAsset state as well as the same value.
            if (!super.equals(o)) return false;

            TintColor tintColor = (TintColor) o;

            return value == tintColor.value;

        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
