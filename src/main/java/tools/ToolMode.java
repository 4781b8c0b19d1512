package tools;

/**
 * What the slider of the sticker options changes, with the range it offers.
 */
public enum ToolMode {
    NONE(-1f, 1f),
    CONTRAST(-1f, 1f),
    BRIGHTNESS(-1f, 1f),
    SATURATION(-1f, 1f),
    OPACITY(0f, 1f);

    public final float min;
    public final float max;

    ToolMode(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
