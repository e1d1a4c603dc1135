package com.renreren.weifuture;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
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

    /** A camera frame of packed RGB, white where row and column fall in the given ranges, else black. */
    public static byte[] frame(int size, int top, int bottom, int left, int right) {
        byte[] rgb = new byte[size * size * 3];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                rgb[(y * size + x) * 3] = rgb[(y * size + x) * 3 + 1] = rgb[(y * size + x) * 3 + 2] = (byte) 0xff;
            }
        }
        return rgb;
    }

    /** A map of one entry, as Flutter's codec gives a Dart map. */
    public static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put(key, value);
        return arguments;
    }

    /** The arguments of a "sendCameraImgStream" frame, as Flutter's codec gives them. */
    public static HashMap<String, Object> cameraFrame(int frameIndex, byte[] rgb, int multiThread) {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("frameIndex", frameIndex);
        arguments.put("imgByteList", rgb);
        arguments.put("multiThread", multiThread);
        arguments.put("clipWidth", 720.0);
        arguments.put("clipHeight", 1280.0);
        arguments.put("clipOffsetW", 10.0);
        arguments.put("clipOffsetH", 20.0);
        return arguments;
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
