package app.orientation;

import android.content.Context;

import app.platform.PlatformTypes;

/**
 * The orientation that camera features use: the locked one if set, else what the tracker saw last.
 */
public class OrientationSource {
    private final OrientationTracker orientationTracker;
    private PlatformTypes.Orientation lockedOrientation;

    public OrientationSource(final Context context) {
        orientationTracker = new OrientationTracker(context);
    }

    public OrientationTracker getOrientationTracker() {
        return orientationTracker;
    }

    /**
     * @return the locked orientation, {@code null} if none is locked.
     */
    public PlatformTypes.Orientation getLockedOrientation() {
        return lockedOrientation;
    }

    /**
     * Locks the orientation; {@code null} unlocks it.
     */
    public void setLockedOrientation(final PlatformTypes.Orientation lockedOrientation) {
        this.lockedOrientation = lockedOrientation;
    }
}
