package exposure;

import android.hardware.camera2.CaptureRequest;

import qa.FeatureHost;

import ra.BaseFeature;

public class ExposureLockFeature extends BaseFeature<ExposureLockMode> {
    private ExposureLockMode mode = ExposureLockMode.auto;

    public ExposureLockFeature(FeatureHost host) {
        super(host);
    }

    @Override
    public String getFeatureName() {
        return "ExposureLockFeature";
    }

    @Override
    public void applyToRequest(CaptureRequest.Builder builder) {
        if (!isEnabled()) {
            return;
        }
        // The lock key is written on every request, so choosing auto again releases a lock that an
        // earlier request set.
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
