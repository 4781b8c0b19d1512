/*
 * Keeps the ImageSource it was given and shows that source's drawable; passing null clears both
 * the stored source and the image.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An image view that shows an {@link ImageSource}.
 */
public class ImageSourceView extends AppCompatImageView {
    /**
     * Set only through setImageSource, which also updates the drawable; calling setImageDrawable
     * directly leaves this field unchanged.
     */
    private ImageSource imageSource;

    public ImageSourceView(Context context) {
        this(context, null);
    }

    public ImageSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
        setImageDrawable(imageSource != null ? imageSource.getDrawable() : null);
    }

    public ImageSource getImageSource() {
        return imageSource;
    }
}
