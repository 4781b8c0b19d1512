/*
 * Supplies the shared state of every list option: a display label, an optional image source and an
 * enabled flag that setChecked writes and isEnabled reads. Label ids are resolved to strings at
 * construction through the application context, so AppContext must be ready first. Bitmaps come
 * from getBitmapForSize, which subclasses override; the base version decodes the image source as a
 * square or returns null. Subclass parcel code must call super first, since the label and image
 * source lead the stream.
 */
package app.option;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import core.AppContext;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

public abstract class BaseOption implements AdapterItem {
    private String label;
    private ImageSource imageSource;
    protected boolean enabled = true;

    protected BaseOption() {
    }

    protected BaseOption(int labelId) {
        this(AppContext.get().getString(labelId), null);
    }

    protected BaseOption(int labelId, ImageSource imageSource) {
        this(AppContext.get().getString(labelId), imageSource);
    }

    protected BaseOption(String label) {
        this(label, null);
    }

    protected BaseOption(String label, ImageSource imageSource) {
        this.label = label;
        this.imageSource = imageSource;
    }

    protected BaseOption(Parcel in) {
        label = in.readString();
        imageSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract int getType();

    @Override
    public int indexOfIdentifier(String identifier) {
        // Ignores the identifier and returns the layout type for every input.
        return getType();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public Bitmap getBitmap2() {
        // Passes -1 as the size, leaving its meaning to the image source or to an override.
        return getBitmapForSize(-1);
    }

    public Bitmap getBitmapForSize(int size) {
        return createBitmap(size);
    }

    private Bitmap createBitmap(int size) {
        return imageSource != null ? imageSource.getBitmap(size, size, false) : null;
    }

    public int getImageSourceId() {
        return imageSource != null ? imageSource.getResourceId() : 0;
    }

    public ImageSource getImageSource() {
        // Creates a source only when a subclass reports a nonzero id while none is set. In this
        // class getImageSourceId gives 0 for a null source, so a null source stays null.
        if (imageSource == null && getImageSourceId() != 0)
            imageSource = ImageSource.create(getImageSourceId());

        return imageSource;
    }

    @Override
    public Class<? extends OptionAdapter.OptionViewHolder> getSettingsClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public void attachView(View view) {
    }

    public boolean hasImageSource() {
        return imageSource != null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setChecked(boolean checked) {
        enabled = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeParcelable(this.imageSource, flags);
    }
}
