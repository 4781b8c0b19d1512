/*
 * Holds the mutable content of a text layer and moves it through a Parcel. writeToParcel writes
 * the text, the alignment's ordinal, the font and then the two colours, and the Parcel constructor
 * reads them back in that same order, so the two must change together. equals compares all five
 * fields, while hashCode uses only the text and the font. Equal objects share those two, so the
 * pair stays consistent. getFontId, equals and hashCode dereference text and fontAsset, so those
 * two fields must be non-null.
 */
package assets;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import app.fonts.BundledFont;

/**
 * What a text layer shows: the text, its alignment, its font and the colours of the text and of
 * the box behind it.
 */
public class TextContent implements Parcelable {
    private String text;
    private Paint.Align align;
    private BundledFont fontAsset;
    private int textColor;
    private int backgroundColor;

    public TextContent(String text, Paint.Align align, BundledFont fontAsset, int textColor, int backgroundColor) {
        this.text = text;
        this.align = align;
        this.fontAsset = fontAsset;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    protected TextContent(Parcel in) {
        text = in.readString();
        // The ordinal indexes Paint.Align.values(), which is LEFT, CENTER, RIGHT. For example,
        // CENTER is written as 1 and read back as values()[1], which is CENTER. An ordinal outside
        // 0..2 throws ArrayIndexOutOfBoundsException.
        align = Paint.Align.values()[in.readInt()];
        // BundledFont's class loader lets the parcel find the font's own Creator.
        fontAsset = in.readParcelable(BundledFont.class.getClassLoader());
        textColor = in.readInt();
        backgroundColor = in.readInt();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public BundledFont getFontAsset() {
        return fontAsset;
    }

    public void setFontAsset(BundledFont fontAsset) {
        this.fontAsset = fontAsset;
    }

    /**
     * Throws NullPointerException when no font is set.
     */
    public String getFontId() {
        return fontAsset.getAssetId();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Equal content draws the same; the history compares saved contents with it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextContent)) return false;
        TextContent that = (TextContent) o;
        return textColor == that.textColor && backgroundColor == that.backgroundColor && align == that.align
                && text.equals(that.text) && fontAsset.equals(that.fontAsset);
    }

    @Override
    public int hashCode() {
        // The colours and the alignment are left out of the hash. Contents that differ only there
        // land in the same bucket, but equals still tells them apart.
        return text.hashCode() * 31 + fontAsset.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(align.ordinal());
        dest.writeParcelable(fontAsset, flags);
        dest.writeInt(textColor);
        dest.writeInt(backgroundColor);
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object. createFromParcel passes
     * the parcel to the reading constructor.
     */
    public static final Creator<TextContent> CREATOR = new Creator<TextContent>() {
        @Override
        public TextContent createFromParcel(Parcel in) {
            return new TextContent(in);
        }

        @Override
        public TextContent[] newArray(int size) {
            return new TextContent[size];
        }
    };
}
