/*
 * Camera feature holding an exposure lock mode, starting at auto, and writing it into capture
 * requests. CONTROL_AE_LOCK is set to true only while the mode is locked.
 */
package exposure;

import android.hardware.camera2.CaptureRequest;

import app.camera.CameraInfo;

import app.feature.BaseFeature;

public class ExposureLockFeature extends BaseFeature<ExposureLockMode> {
    private ExposureLockMode mode = ExposureLockMode.auto;

    public ExposureLockFeature(CameraInfo host) {
        super(host);
    }

    @Override
    public String featureName() {
        return "ExposureLockFeature";
    }

    @Override
    public void applyTo(CaptureRequest.Builder builder) {
        if (!isEnabled()) {
            return;
        }
        // An identity comparison against locked, so auto and a null mode both yield false.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, mode == ExposureLockMode.locked);
    }

    public boolean isEnabled() {
        return true;
    }

    public ExposureLockMode getMode() {
        return mode;
    }

    public void setMode(ExposureLockMode mode) {
        this.mode = mode;
    }
}
