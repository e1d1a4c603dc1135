package com.renreren.weifuture;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaFormat;
import android.os.Environment;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The start: Robolectric launches MainActivity, and this plays the Flutter UI on "myChannel",
 * sending each method the activity handles once and printing the replies and what Java invokes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {
    private static final int WIDTH = 32;
    private static final int HEIGHT = 24;

    private DartEnd dart;

    private void send(String method, Object arguments) {
        System.out.println(method + " " + (arguments instanceof HashMap ? ((HashMap<?, ?>) arguments).keySet() : arguments)
                + " -> " + dart.call(method, arguments));
    }

    @Test
    public void run() throws Exception {
        // What the device holds: 8 GB of memory and an H.264 encoder.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8L << 30;
        int frameBytes = WIDTH * HEIGHT * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));
        dart = new DartEnd();
        shadowOf((ActivityManager) dart.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        send("getDeviceToken", null);
        send("getDeviceLevel", null);
        send("getLocalApkVersion", new File("target/weifuture.ap_").getAbsolutePath());
        send("noSuchMethod", null);

        // Pose: the first frame starts the detector; once its model is loaded, a frame lit in its
        // top-left quarter.
        send("sendCameraImgStream", DartEnd.cameraFrame(0, new byte[192 * 192 * 3], 0));
        dart.awaitInvoked("sendLanbelorInitToFlutter", 1);
        send("sendCameraImgStream", DartEnd.cameraFrame(1, DartEnd.frame(192, 0, 96, 0, 96), 0));

        // Recording: three frames, then muxed to an mp4.
        for (int i = 0; i < 3; i++) {
            send("sendEditedImgToJava", DartEnd.map("imgByteList", new byte[frameBytes]));
        }
        HashMap<String, Object> mux = DartEnd.map("stopThread", "1");
        mux.put("width", WIDTH);
        mux.put("height", HEIGHT);
        mux.put("videoTime", 1);
        send("sendEditedImgToJava", mux);
        for (File video : dart.activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles()) {
            System.out.println("video " + video + ", " + video.length() + " bytes");
        }
        send("sendEditedImgToJava", DartEnd.map("stopThread", "0"));

        // Queued mode with the large model: the detector is stopped, the model changed, and the
        // pose comes back as a call from Java.
        send("sendCameraImgStream", DartEnd.map("stopThread", "0"));
        send("sendCameraImgStream", DartEnd.map("changeModel", true));
        send("sendCameraImgStream", DartEnd.cameraFrame(2, DartEnd.frame(256, 128, 256, 128, 256), 1));
        dart.awaitInvoked("sendLanbelorResToFlutter", 1);
        send("sendCameraImgStream", DartEnd.map("stopThread", "0"));

        for (MethodCall call : dart.received) {
            System.out.println("Java invoked " + call.method + " " + call.arguments);
        }
    }
}
