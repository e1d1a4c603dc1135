package device;

import android.os.Build;

public class DeviceInfo {

  public static String getManufacturer() {
    return Build.MANUFACTURER;
  }

  public static String getModel() {
    return Build.MODEL;
  }
}
