/*
 * Tests, under Robolectric, what the focus point and exposure lock features write into a
 * CaptureRequest.Builder. The camera characteristics are made by the shadow with only the maximum
 * number of autofocus regions set. The focus tests share one OrientationSource, whose tracker
 * angle and locked orientation are set before the feature is applied. The focus helper fixes the
 * boundaries at 1001 by 501, sets a point in 0 to 1 coordinates and reads back CONTROL_AF_REGIONS.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import app.feature.FeaturePoint;
import app.focus.FocusPointFeature;
import app.orientation.OrientationSource;
import app.platform.PlatformTypes;
import exposure.ExposureLockFeature;
import exposure.ExposureLockMode;

@RunWith(RobolectricTestRunner.class)
public class CameraFeaturesTest {
    private final OrientationSource orientation = new OrientationSource(RuntimeEnvironment.getApplication());

    private static CameraInfo camera(int focusRegions) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, focusRegions);
        return new CameraInfo(characteristics);
    }

    private static CaptureRequest.Builder request() {
        return new CaptureRequest.Builder(new CameraMetadataNative(), false, -1, "0", null);
    }

    private MeteringRectangle[] focusRegions(int cameraRegions, double x, double y) {
        FocusPointFeature feature = new FocusPointFeature(camera(cameraRegions), orientation);
        feature.setCameraBoundaries(new Size(1001, 501));
        feature.setFocusPoint(new FeaturePoint(x, y));
        CaptureRequest.Builder request = request();
        feature.applyTo(request);
        return request.get(CaptureRequest.CONTROL_AF_REGIONS);
    }

    private static MeteringRectangle[] region(int left, int top) {
        // Each expected region is 100 by 50 at full metering weight, so only its corner differs
        // between cases.
        return new MeteringRectangle[] { new MeteringRectangle(left, top, 100, 50, MeteringRectangle.METERING_WEIGHT_MAX) };
    }

    @Test
    public void focusPointSetsMeteringRectangleAroundPointOnSensor() {
        orientation.getOrientationTracker().onOrientationChanged(90);
        orientation.setLockedOrientation(PlatformTypes.Orientation.LANDSCAPE_LEFT);
        // The rectangle centres on the point: 0.2 × 1001 = 200.2, less half of 100, gives 150; 0.4
        // × 501 = 200.4, less 25, gives 175.
        assertArrayEquals(region(150, 175), focusRegions(1, 0.2, 0.4));
    }

    @Test
    public void focusPointFollowsDeviceOrientationKeepsToSensorAndNeedsFocusRegions() {
        orientation.getOrientationTracker().onOrientationChanged(10);
        // The centre (400, 400) matches 0.4 × 1001 and 0.8 × 501, the point's y and one minus its
        // x, so at this angle the point is turned before it is scaled.
        assertArrayEquals(region(350, 375), focusRegions(1, 0.2, 0.4));
        orientation.getOrientationTracker().onOrientationChanged(95);
        // 901 and 451 are 1001 − 100 and 501 − 50: the rectangle is pushed fully inside the far
        // corner instead of leaving the boundaries.
        assertArrayEquals(region(901, 451), focusRegions(1, 0, 0));
        // With zero autofocus regions the request gets no AF regions entry at all.
        assertNull(focusRegions(0, 0.2, 0.4));
    }

    @Test
    public void exposureLockSetsAndReleasesLock() {
        ExposureLockFeature feature = new ExposureLockFeature(camera(1));
        CaptureRequest.Builder request = request();
        feature.setMode(ExposureLockMode.locked);
        feature.applyTo(request);
        assertEquals(true, request.get(CaptureRequest.CONTROL_AE_LOCK));
        feature.setMode(ExposureLockMode.auto);
        feature.applyTo(request);
        // The same builder is reused, so the auto mode must write false over the earlier true and
        // not just leave the key alone.
        assertEquals(false, request.get(CaptureRequest.CONTROL_AE_LOCK));
    }
}
