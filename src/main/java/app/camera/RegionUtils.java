package app.camera;

import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import app.platform.PlatformTypes;

/**
 * Converts points on the preview into regions of the camera sensor.
 */
public final class RegionUtils {

    private RegionUtils() {
    }

    /**
     * The sensor reads in landscape with the device's top edge to the left (a sensor orientation of
     * 90 degrees), so a point seen in another orientation is turned into that one first.
     *
     * @param boundaries
     *            the size of the sensor.
     * @param x
     *            the point's normalised x on the preview, as the user sees it.
     * @param y
     *            the point's normalised y on the preview, as the user sees it.
     * @param orientation
     *            how the device is held.
     * @return a rectangle of a tenth of the sensor's width and height around the point, kept within
     *         the sensor.
     */
    public static MeteringRectangle toMeteringRectangle(final Size boundaries, final double x,
            final double y, final PlatformTypes.Orientation orientation) {
        double sensorX = x;
        double sensorY = y;
        switch (orientation) {
            case PORTRAIT_UP:
                sensorX = y;
                sensorY = 1 - x;
                break;
            case PORTRAIT_DOWN:
                sensorX = 1 - y;
                sensorY = x;
                break;
            case LANDSCAPE_RIGHT:
                sensorX = 1 - x;
                sensorY = 1 - y;
                break;
            case LANDSCAPE_LEFT:
                break;
        }
        final int width = Math.max(1, boundaries.getWidth() / 10);
        final int height = Math.max(1, boundaries.getHeight() / 10);
        final int centerX = (int) Math.round(sensorX * (boundaries.getWidth() - 1));
        final int centerY = (int) Math.round(sensorY * (boundaries.getHeight() - 1));
        final int left = Math.max(0, Math.min(centerX - width / 2, boundaries.getWidth() - width));
        final int top = Math.max(0, Math.min(centerY - height / 2, boundaries.getHeight() - height));
        return new MeteringRectangle(left, top, width, height, MeteringRectangle.METERING_WEIGHT_MAX);
    }
}
