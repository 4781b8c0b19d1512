/*
 * Final subclass with no members of its own; it inherits everything from EffectProgram unchanged.
 */
package app.shader;

public final class EffectProgramVariant extends EffectProgram {
}
