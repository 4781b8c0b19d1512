package app.defaults;

import app.theme.ThemeValues;

/**
 * Singleton holding default values taken from {@link ThemeValues}.
 */
public final class Defaults {
    public static final Defaults instance = new Defaults();

    /**
     * Copied once when this class initializes; reassigning these leaves ThemeValues unchanged.
     */
    public static int defaultTint       = ThemeValues.tint;
    public static int defaultBackground = ThemeValues.background;
    public static int defaultAccent     = ThemeValues.accent;

    private Defaults() {}
}
