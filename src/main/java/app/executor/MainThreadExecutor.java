/*
 * Runs each task by posting it to a MainThreadHandler built on the given looper; execute returns
 * without waiting for the task to run.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import handler.MainThreadHandler;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

  private final Handler handler;

  public MainThreadExecutor(Looper looper) {
    this.handler = new MainThreadHandler(looper);
  }

  @Override public final void execute(Runnable command){
    handler.post(command);
  }
}
