package app.feature;

import android.hardware.camera2.CaptureRequest;

import app.camera.CameraInfo;

/**
 * Base of a camera feature: a setting of type {@code T} that a feature writes into each capture
 * request, depending on what the camera supports.
 */
public abstract class BaseFeature<T> {

    /**
     * What the camera supports.
     */
    protected final CameraInfo cameraInfo;

    protected BaseFeature(final CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    /**
     * @return the name of the feature.
     */
    public abstract String featureName();

    /**
     * Writes the feature's current setting into the request.
     */
    public abstract void applyTo(CaptureRequest.Builder builder);
}
