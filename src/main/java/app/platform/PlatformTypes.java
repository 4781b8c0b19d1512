package app.platform;

/**
 * Types the platform reports.
 */
public final class PlatformTypes {

    private PlatformTypes() {
    }

    /**
     * How the device is held, by where its top edge points.
     */
    public enum Orientation {
        PORTRAIT_UP,
        /** Top edge to the right: turned a quarter clockwise. */
        LANDSCAPE_RIGHT,
        PORTRAIT_DOWN,
        /** Top edge to the left: turned a quarter counter-clockwise. */
        LANDSCAPE_LEFT;

        /**
         * @param degrees
         *            the clockwise turn of the device from its natural position, as
         *            {@link android.view.OrientationEventListener} reports it.
         * @return the nearest orientation.
         */
        public static Orientation fromDegrees(final int degrees) {
            return values()[((degrees + 45) / 90) % 4];
        }
    }
}
