package blend;

import java.util.Locale;

/**
 * How an overlay is blended over the image. The order is parcelled (as ordinals) and is the order
 * of the modes in the blend program.
 */
public enum BlendMode {
    NORMAL,
    DARKEN,
    SCREEN,
    OVERLAY,
    LIGHTEN,
    MULTIPLY,
    COLOR_BURN,
    SOFT_LIGHT,
    HARD_LIGHT;

    /**
     * The asset id of the mode, e.g. "imgly_blend_mode_soft_light".
     */
    public String getId() {
        return "imgly_blend_mode_" + name().toLowerCase(Locale.ROOT);
    }
}
