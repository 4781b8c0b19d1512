package app.resources;

/**
 * Holds one resource identifier, assigned once in the static initializer.
 */
public final class LayoutIds {
    /**
     * Resource identifier.
     */
    public static final int layoutId;

    static {
        layoutId = 2131755545;
    }
}
