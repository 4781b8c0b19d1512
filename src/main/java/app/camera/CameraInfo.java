package app.camera;

import android.hardware.camera2.CameraCharacteristics;

/**
 * What a camera supports, read from its characteristics.
 */
public class CameraInfo {
    private final CameraCharacteristics characteristics;

    public CameraInfo(final CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * @return the number of auto-focus metering regions the camera takes, {@code null} if it does not
     *         say.
     */
    public Integer getMaxFocusRegions() {
        return characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
    }
}
