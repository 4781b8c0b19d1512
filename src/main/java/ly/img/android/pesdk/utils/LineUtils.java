package ly.img.android.pesdk.utils;

/**
 * Points on the line through two points given as {x1, y1, x2, y2}.
 */
public class LineUtils {
    /**
     * The x of the line at the given y.
     */
    public static float xAtY(float[] line, float y) {
        return line[0] + (y - line[1]) * (line[2] - line[0]) / (line[3] - line[1]);
    }

    /**
     * The y of the line at the given x.
     */
    public static float yAtX(float[] line, float x) {
        return line[1] + (x - line[0]) * (line[3] - line[1]) / (line[2] - line[0]);
    }
}
