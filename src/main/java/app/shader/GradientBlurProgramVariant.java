/*
 * Final subclass with no members of its own; it inherits everything from GradientBlurProgram
 * unchanged.
 */
package app.shader;

public final class GradientBlurProgramVariant extends GradientBlurProgram {
}
