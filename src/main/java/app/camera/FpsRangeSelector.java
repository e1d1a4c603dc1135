/*
 * Chooses the frame-rate range for capture requests and writes it to each request's auto-exposure
 * target FPS key. On a device reporting manufacturer "google" and model "Pixel 4a" the range is
 * fixed at 30–30; otherwise the constructor keeps the reported range with the highest upper bound,
 * skipping any below 10.
 */
package app.camera;

import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import device.DeviceInfo;
import device.CameraInfo;
import option.CameraOption;

public class FpsRangeSelector extends CameraOption<Range<Integer>> {

  private static final Range<Integer> DEFAULT_RANGE = new Range<>(30, 30);
  private Range<Integer> selectedRange;

  public FpsRangeSelector(CameraInfo characteristics) {
    super(characteristics);
    if(isPixel4a()) {
      //Pixel 4a 固定使用30帧
      selectedRange = DEFAULT_RANGE;
      return;
    }
    Range<Integer>[] fpsRanges = characteristics.getFpsRanges();
    if (fpsRanges != null) {
      for (Range<Integer> range : fpsRanges) {
        int upper = range.getUpper();
        if (upper < 10) {
          continue;
        }
        // Strict comparison keeps the earliest of tied ranges: for [15,15], [7,30], [30,30] the
        // result is [7,30]. If no range qualifies, selectedRange stays null.
        if (selectedRange == null || upper > selectedRange.getUpper()) {
          selectedRange = range;
        }
      }
    }
  }

  private boolean isPixel4a() {
    String manufacturer = DeviceInfo.getManufacturer();
    String model = DeviceInfo.getModel();
    return manufacturer != null && manufacturer.equals("google") && model != null && model.equals("Pixel 4a");
  }

  @Override public void applyToRequest(CaptureRequest.Builder builder) {
    if (!isEnabled()) {
      return;
    }
    builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, selectedRange);
  }

  public boolean isEnabled() {
    return true;
  }
}
