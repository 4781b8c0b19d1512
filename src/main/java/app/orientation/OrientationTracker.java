package app.orientation;

import android.content.Context;
import android.view.OrientationEventListener;

import app.platform.PlatformTypes;

/**
 * Follows how the device is held while it is enabled ({@link #enable()}).
 */
public class OrientationTracker extends OrientationEventListener {
    private PlatformTypes.Orientation lastOrientation = PlatformTypes.Orientation.PORTRAIT_UP;

    public OrientationTracker(final Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(final int degrees) {
        // Flat on a table the device reports no orientation, and the last one is kept.
        if (degrees != ORIENTATION_UNKNOWN) {
            lastOrientation = PlatformTypes.Orientation.fromDegrees(degrees);
        }
    }

    /**
     * @return the orientation last reported, portrait before any report.
     */
    public PlatformTypes.Orientation getLastOrientation() {
        return lastOrientation;
    }
}
