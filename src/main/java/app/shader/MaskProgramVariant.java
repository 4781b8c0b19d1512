package app.shader;

/**
 * Final subclass with no members of its own; it inherits everything from MaskProgram unchanged.
 */
public final class MaskProgramVariant extends MaskProgram {
}
