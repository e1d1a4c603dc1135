package device;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

/**
 * One camera's characteristics, as the camera options read them.
 */
public class CameraInfo {

  private final CameraCharacteristics characteristics;

  public CameraInfo(CameraCharacteristics characteristics) {
    this.characteristics = characteristics;
  }

  public Range<Integer>[] getFpsRanges() {
    return characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
  }
}
