/*
 * Final subclass with no members of its own; it inherits everything from BlendProgram unchanged.
 */
package app.shader;

public final class BlendProgramVariant extends BlendProgram {
}
