package app.shader;

/**
 * Final subclass with no members; behaves exactly as BlurProgram.
 */
public final class BlurProgramVariant extends BlurProgram {
}
