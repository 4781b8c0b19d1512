package vd;

import android.graphics.RectF;

/**
 * The corners and the side centres of a rectangle, clockwise from the top left. Each one is a
 * point of the rectangle given by its fractions of the width and height.
 */
public enum Edge {
    TOP_LEFT(0f, 0f),
    TOP(0.5f, 0f),
    TOP_RIGHT(1f, 0f),
    RIGHT(1f, 0.5f),
    BOTTOM_RIGHT(1f, 1f),
    BOTTOM(0.5f, 1f),
    BOTTOM_LEFT(0f, 1f),
    LEFT(0f, 0.5f);

    /**
     * The corners, the handles that move a crop.
     */
    public static final Edge[] HANDLES = {TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT};

    private final float xFraction;
    private final float yFraction;

    Edge(float xFraction, float yFraction) {
        this.xFraction = xFraction;
        this.yFraction = yFraction;
    }

    public float anchorX(RectF rect) {
        return rect.left + rect.width() * xFraction;
    }

    public float anchorY(RectF rect) {
        return rect.top + rect.height() * yFraction;
    }

    public float[] getPoints(RectF rect) {
        return new float[]{anchorX(rect), anchorY(rect)};
    }

    /**
     * The point across the centre, which stays in place while this one is moved.
     */
    public Edge opposite() {
        return step(4);
    }

    /**
     * The next corner (or side) clockwise.
     */
    public Edge next() {
        return step(2);
    }

    public Edge previous() {
        return step(6);
    }

    private Edge step(int steps) {
        Edge[] values = values();
        return values[(ordinal() + steps) % values.length];
    }
}
