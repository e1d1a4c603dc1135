package com.renreren.weifuture;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The Dart end of "myChannel" for a MainActivity that Robolectric launched: calls the activity's
 * methods and records what Java invokes back.
 */
public class DartEnd {
    public static final String NOT_IMPLEMENTED = "notImplemented";
    public final MainActivity activity;
    public final List<MethodCall> received = new ArrayList<>();
    private final BinaryMessenger messenger;

    public DartEnd() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.setDartHandler("myChannel", (call, result) -> {
            received.add(call);
            result.success(null);
        });
    }

    /** Sends one call and returns its reply: the value, "error code: message", or NOT_IMPLEMENTED. */
    public Object call(String method, Object arguments) {
        Object[] reply = {"no reply"};
        messenger.invokeFromDart("myChannel", method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /** Runs the main looper until Java has invoked the method count times, at most 10 s. */
    public List<MethodCall> awaitInvoked(String method, int count) throws InterruptedException {
        List<MethodCall> calls = new ArrayList<>();
        for (int i = 0; i < 1000 && calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            calls.clear();
            for (MethodCall call : received) {
                if (call.method.equals(method)) {
                    calls.add(call);
                }
            }
        }
        return calls;
    }
}
