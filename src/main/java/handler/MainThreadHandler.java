package handler;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {

  public MainThreadHandler(Looper looper) {
    super(looper);
  }
}
