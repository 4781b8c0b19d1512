package app.defaults;

import ly.img.android.pesdk.ui.R;

/**
 * Singleton holding default values taken from the colour resources.
 */
public final class Defaults {
    public static final Defaults instance = new Defaults();

    /**
     * Copied once when this class initializes; reassigning these leaves the resources unchanged.
     */
    public static int defaultTint       = R.color.imgly_sticker_guide;
    public static int defaultBackground = R.color.imgly_sticker_guide_rotation;
    public static int defaultAccent     = R.color.imgly_sticker_guide_bounds;

    private Defaults() {}
}
