// Stand-in for Flutter's BinaryMessenger (not served). It has two ends in this JVM: the host's
// channels, and the Dart end that an example or a test plays. Messages pass as Java objects, the
// types Flutter's standard codec gives (HashMap, Integer, Double, String, byte[]). A call that the
// other end has no handler for answers notImplemented, as Flutter does.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> hostHandlers = new HashMap<>();
  private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

  void setHostHandler(String channel, MethodChannel.MethodCallHandler handler) {
    hostHandlers.put(channel, handler);
  }

  void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
    deliver(dartHandlers.get(channel), call, result);
  }

  /** The Dart end: calls a method on a channel of the host and gets its reply. */
  public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
    deliver(hostHandlers.get(channel), new MethodCall(method, arguments), result);
  }

  /** The Dart end: handles what the host invokes on a channel. */
  public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
    dartHandlers.put(channel, handler);
  }

  private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(call, result);
    }
  }
}
