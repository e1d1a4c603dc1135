package option;

import android.hardware.camera2.CaptureRequest;

import device.CameraInfo;

/**
 * A camera setting of type T that a capture request carries.
 */
public abstract class CameraOption<T> {

  protected final CameraInfo cameraInfo;

  public CameraOption(CameraInfo cameraInfo) {
    this.cameraInfo = cameraInfo;
  }

  public abstract void applyToRequest(CaptureRequest.Builder builder);
}
