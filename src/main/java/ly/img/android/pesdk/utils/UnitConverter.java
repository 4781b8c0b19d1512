package ly.img.android.pesdk.utils;

/**
 * Comparisons and limits of values in units.
 */
public class UnitConverter {
    private static final double EPSILON = 1e-6;

    /**
     * True for two numbers that differ by no more than float precision, whatever their types.
     */
    public static boolean areEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            double x = ((Number) a).doubleValue();
            double y = ((Number) b).doubleValue();
            return Math.abs(x - y) <= EPSILON * Math.max(1.0, Math.max(Math.abs(x), Math.abs(y)));
        }
        return false;
    }

    public static float clamp(float value, float min, float max) {
        return MathUtils.clamp(value, min, max);
    }
}
