package app.shader;

/**
 * The program that draws an overlay picture onto its place at the overlay's intensity: the
 * picture multiplied by (intensity, intensity, intensity, intensity), so that its premultiplied
 * colours fade with its alpha.
 */
public abstract class OverlayProgram extends ColorOverlayFilter {
}
