package context;

import ly.img.android.pesdk.ui.R;

/**
 * The images the editor falls back on.
 */
public final class DefaultImageResource {
    /**
     * Shown where an image cannot be decoded.
     */
    public static final int placeholder = R.drawable.image_placeholder;

    /**
     * The icon of the "no overlay" choice.
     */
    public static final int overlayNone = R.drawable.overlay_none;

    private DefaultImageResource() {
    }
}
