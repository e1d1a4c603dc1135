/*
 * Holds the exposure lock choice and writes it into capture requests: applyToRequest sets
 * CONTROL_AE_LOCK to true only for the locked mode, so a setExposureMode call takes effect on the
 * next request built.
 */
package camera;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureRequest;

import device.CameraInfo;

import option.CameraOption;

public class ExposureLockController extends CameraOption<ExposureMode> {

    private ExposureMode exposureMode = ExposureMode.auto;

    public ExposureLockController(CameraInfo characteristics) {
        super(characteristics);
    }

    @Override
    public void applyToRequest(CaptureRequest.Builder builder) {
        if (!isEnabled()) return;

        // The auto mode, or a null mode, writes false, which releases an earlier lock instead of
        // leaving the key unset.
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
