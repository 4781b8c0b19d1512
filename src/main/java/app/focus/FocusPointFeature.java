package app.focus;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import app.orientation.OrientationSource;

import app.platform.PlatformTypes;

import app.camera.CameraInfo;
import app.camera.RegionUtils;

import app.feature.BaseFeature;
import app.feature.FeaturePoint;

/**
 * Camera feature setting the auto-focus region of a capture request from a focus point. The value
 * of the focus point is set via {@link #setFocusPoint(FeaturePoint)}.
 */
public class FocusPointFeature extends BaseFeature<FeaturePoint> {

    /**
     * The dimensions of the camera, used to determine the metering rectangle when setting a focus
     * point.
     */
    private Size cameraBoundaries;

    /**
     * The current focus point, {@code null} if it is not set, or if any coordinate of it is
     * {@code null}.
     */
    private FeaturePoint focusPoint;

    /**
     * The metering rectangle specifying the focus point, or {@code null} if {@link #focusPoint} is
     * {@code null}.
     */
    private MeteringRectangle meteringRectangle;

    /**
     * Supplies the orientation used when converting the focus point into a metering rectangle.
     */
    private final OrientationSource stateHolder;

    /**
     * @param lifecycleRegistry
     *            passed on to the base feature.
     * @param stateHolder
     *            the source of the orientation.
     */
    public FocusPointFeature(final CameraInfo lifecycleRegistry, final OrientationSource stateHolder) {
        super(lifecycleRegistry);
        this.stateHolder = stateHolder;
    }

    /**
     * Updates the value of {@link #meteringRectangle} using {@link #focusPoint} and
     * {@link #cameraBoundaries}.
     */
    private void updateMeteringRectangle() {
        // Runs before the null check, so clearing the point also throws until boundaries are set.
        if (cameraBoundaries == null)
            throw new AssertionError("The cameraBoundaries should be set (using " +
                    "`FocusPointFeature.setCameraBoundaries(Size)`) before updating the focus point.");
        if (focusPoint == null) {
            meteringRectangle = null;
        } else {
            // The locked orientation wins over the last known one
            final PlatformTypes.Orientation lockedOrientation = stateHolder.getLockedOrientation();
            // A locked orientation takes precedence; the tracker's last orientation is used only
            // when none is locked.
            meteringRectangle = RegionUtils.toMeteringRectangle(cameraBoundaries, focusPoint.x, focusPoint.y,
                    lockedOrientation == null ?
                            stateHolder.getOrientationTracker().getLastOrientation() : lockedOrientation);
        }
    }

    /**
     * @return the feature name.
     */
    @Override
    public String featureName() {
        return "FocusPointFeature";
    }

    /**
     * With no focus point this writes null regions, clearing any regions set earlier on the
     * builder.
     */
    @Override
    public void applyTo(final CaptureRequest.Builder builder) {
        // Only set the auto-focus regions when the camera supports them
        if (isAvailable())
            //noinspection DataFlowIssue
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangle == null ? null :
                    new MeteringRectangle[] { meteringRectangle });
    }

    /**
     * A missing (null) count is treated as unavailable, like zero.
     */
    public boolean isAvailable() {
        final Integer minFocusRegions = cameraInfo.getMaxFocusRegions();
        return minFocusRegions != null && minFocusRegions > 0;
    }

    /**
     * Sets the size of the camera used to apply this feature.
     *
     * @param cameraBoundaries
     *            see {@link #cameraBoundaries}.
     * @see #cameraBoundaries
     */
    public void setCameraBoundaries(final Size cameraBoundaries) {
        // Assigned before the update, so passing null leaves the field null and then throws.
        this.cameraBoundaries = cameraBoundaries;
        updateMeteringRectangle();
    }

    /**
     * Sets the point the camera should focus on. A point with a missing coordinate clears it.
     *
     * @param focusPoint
     *            the point to focus on, or {@code null}.
     */
    public void setFocusPoint(final FeaturePoint focusPoint) {
        // A point missing either coordinate is stored as null, which also clears the metering
        // rectangle.
        this.focusPoint = focusPoint == null || focusPoint.x == null || focusPoint.y == null ? null :
                focusPoint;
        updateMeteringRectangle();
    }
}
