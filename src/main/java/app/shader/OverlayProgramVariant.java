package app.shader;

/**
 * Final subclass with no members of its own; it inherits everything from OverlayProgram unchanged.
 */
public final class OverlayProgramVariant extends OverlayProgram {
}
