package app.shader;

/**
 * Final subclass with no members of its own; it makes the abstract LutFilter instantiable as it
 * is.
 */
public final class LutFilterVariant extends LutFilter {
}
