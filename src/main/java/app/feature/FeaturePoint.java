package app.feature;

/**
 * A point on the camera preview, each coordinate normalised to 0..1 ({@code null} where unknown).
 */
public class FeaturePoint {
    public final Double x;
    public final Double y;

    public FeaturePoint(final Double x, final Double y) {
        this.x = x;
        this.y = y;
    }
}
