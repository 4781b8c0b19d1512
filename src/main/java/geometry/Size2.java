package geometry;

/**
 * An immutable size in whole pixels.
 */
public final class Size2 {
    public static final Size2 ZERO = new Size2(0, 0);

    public final int width;
    public final int height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Width divided by height; 0 for an empty size.
     */
    public double getAspect() {
        return height == 0 ? 0.0 : (double) width / height;
    }

    /**
     * True if a side is 0 or less.
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Size2 && ((Size2) other).width == width && ((Size2) other).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return "Size2(" + width + "x" + height + ")";
    }
}
