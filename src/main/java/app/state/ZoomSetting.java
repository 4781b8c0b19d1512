package app.state;

/**
 * Declares a final type that adds no members to GlDrawable.
 */
public final class ZoomSetting extends GlDrawable {}
