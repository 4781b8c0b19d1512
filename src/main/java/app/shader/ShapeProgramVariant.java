package app.shader;

import app.state.GlDrawable;

/**
 * Final subclass with no members; behaves exactly as the shape-draw program (GlDrawable).
 */
public final class ShapeProgramVariant extends GlDrawable {
}
