package app.shader;

/**
 * Final subclass with no members; behaves exactly as ShapeProgram.
 */
public final class ShapeProgramVariant extends ShapeProgram {
}
