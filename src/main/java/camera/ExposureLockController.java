package camera;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureRequest;

import u6.y_2;

import v6.a_2;

public class ExposureLockController extends a_2<ExposureMode> {

    private ExposureMode exposureMode = ExposureMode.auto;

    public ExposureLockController(y_2 characteristics) {
        super(characteristics);
    }

    @Override
    public void a(CaptureRequest.Builder builder) {
        if (!isEnabled()) return;

        // Auto mode writes false rather than skipping the key, so a lock set by an earlier request
        // is released.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, exposureMode == ExposureMode.locked);
    }

    public boolean isEnabled() {
        return true;
    }

    @SuppressLint("KotlinPropertyAccess")
    public ExposureMode getExposureMode() {
        return exposureMode;
    }

    public void setExposureMode(ExposureMode exposureMode) {
        this.exposureMode = exposureMode;
    }

}
