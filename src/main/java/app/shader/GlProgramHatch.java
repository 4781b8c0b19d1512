package app.shader;

/**
 * Final subclass that makes the abstract SketchProgram instantiable; adds no members.
 */
public final class GlProgramHatch extends SketchProgram {
}
