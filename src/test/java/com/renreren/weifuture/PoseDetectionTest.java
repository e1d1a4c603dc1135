/*
 * Drives the app's pose channel from the Dart side through DartEnd and checks the JSON poses it
 * sends back. Each test starts the detector with startDetector and waits for its init status. With
 * a multiThread of 0 the pose comes back as the call's own reply; with 1 the call answers null and
 * each pose arrives later through sendLanbelorResToFlutter. The expected coordinates and scores
 * follow from the band arithmetic of the stubbed Interpreter.
 */
package com.renreren.weifuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoseDetectionTest {
    private final DartEnd dart = new DartEnd();

    /** Sends a first frame, which creates the detector, and waits for its model to load. */
    private void startDetector(int size, int multiThread) throws Exception {
        dart.call("sendCameraImgStream", DartEnd.cameraFrame(0, new byte[size * size * 3], multiThread));
        List<MethodCall> init = dart.awaitInvoked("sendLanbelorInitToFlutter", 1);
        // Exactly one init message with status 1, the status of a load that worked;
        // LanbeLorDetectorTest sees 0 when no model can be loaded.
        assertEquals(1, init.size());
        assertEquals(1, init.get(0).arguments);
    }

    private JSONObject pose(int size, int frameIndex, byte[] rgb) throws Exception {
        // multiThread 0 asks for the pose as the call's reply, a JSON string.
        return new JSONObject((String) dart.call("sendCameraImgStream", DartEnd.cameraFrame(frameIndex, rgb, 0)));
    }

    @Test
    public void directModeRepliesThePoseOfEachFrame() throws Exception {
        startDetector(192, 0);
        JSONObject left = pose(192, 5, DartEnd.frame(192, 0, 192, 0, 96));
        // The frame index and the clip values that cameraFrame puts in come back unchanged, beside
        // 17 points and 17 scores.
        assertEquals(5, left.getInt("frameIndex"));
        assertEquals(720.0, left.getDouble("clipWidth"), 0);
        assertEquals(1280.0, left.getDouble("clipHeight"), 0);
        assertEquals(10.0, left.getDouble("clipOffsetW"), 0);
        assertEquals(20.0, left.getDouble("clipOffsetH"), 0);
        JSONArray points = left.getJSONArray("keyPoints");
        assertEquals(17, points.length());
        assertEquals(17, left.getJSONArray("scores").length());
        // Light in the left half puts every point there; in the right half, there.
        JSONObject right = pose(192, 6, DartEnd.frame(192, 0, 192, 96, 192));
        for (int i = 0; i < 17; i++) {
            // Each point is the brightness-weighted centre of its band, so a lit left half centres
            // at 48 of 192 columns, 0.25, and a lit right half at 144 of 192, 0.75; the left pose
            // keeps its values after the right frame is sent.
            assertEquals(0.25, points.getJSONArray(i).getDouble(0), 0.01);
            assertEquals(0.75, right.getJSONArray("keyPoints").getJSONArray(i).getDouble(0), 0.01);
        }
        // A clip value that JSON can't hold is answered with an error, not left pending.
        HashMap<String, Object> noWidth = DartEnd.cameraFrame(7, new byte[192 * 192 * 3], 0);
        noWidth.put("clipWidth", Double.NaN);
        // Android's JSONObject refuses NaN, so building this reply fails.
        assertTrue(((String) dart.call("sendCameraImgStream", noWidth)).startsWith("error JSONException"));
    }

    @Test
    public void queuedModeSendsEachPoseToFlutter() throws Exception {
        startDetector(192, 1);
        for (int i = 1; i <= 3; i++) {
            assertNull(dart.call("sendCameraImgStream", DartEnd.cameraFrame(i, DartEnd.frame(192, 0, 192, 0, 192), 1)));
        }
        // Four results: frame 0 from startDetector plus frames 1 to 3, so the last one is frame 3.
        List<MethodCall> results = dart.awaitInvoked("sendLanbelorResToFlutter", 4);
        dart.call("sendCameraImgStream", DartEnd.map("stopThread", "0"));
        assertEquals(4, results.size());
        JSONObject last = new JSONObject((String) results.get(3).arguments);
        assertEquals(3, last.getInt("frameIndex"));
        // A score of 1 needs every pixel of point 0's band at 255, since a band is scored by its
        // mean brightness over 255.
        assertEquals(1.0, last.getJSONArray("scores").getDouble(0), 0.01);
    }

    @Test
    public void changeModelLoadsTheLargeModel() throws Exception {
        // changeModel answers null and goes before startDetector; the frames after it are 256 by
        // 256.
        assertNull(dart.call("sendCameraImgStream", DartEnd.map("changeModel", true)));
        startDetector(256, 0);
        // Light in the last 16 of 256 rows falls in the last of the 17 bands only.
        JSONArray scores = pose(256, 1, DartEnd.frame(256, 240, 256, 0, 256)).getJSONArray("scores");
        // Band k spans rows k*256/17 to (k+1)*256/17 in integer division: band 15 is rows 225 to
        // 239 and band 16 rows 240 to 255, so rows 240 to 255 light band 16 only.
        assertEquals(0.0, scores.getDouble(15), 0);
        assertEquals(1.0, scores.getDouble(16), 0.01);
    }

    @Test
    public void stopThreadDropsTheDetectorAndTheRecordedFrames() throws Exception {
        startDetector(192, 0);
        dart.call("sendEditedImgToJava", DartEnd.map("imgByteList", new byte[96]));
        File frames = new File(dart.activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "video_data");
        // The one edited image of 96 bytes makes video_data 96 bytes long.
        assertEquals(96, frames.length());

        assertNull(dart.call("sendCameraImgStream", DartEnd.map("stopThread", "0")));
        // The test flag before any detector exists has nothing to stop.
        HashMap<String, Object> testFrame = DartEnd.cameraFrame(1, new byte[192 * 192 * 3], 0);
        testFrame.put("isTest", 1);
        dart.call("sendCameraImgStream", testFrame);
        // By the time this frame is handled, the recorded frames are gone.
        assertEquals(0, frames.length());
        // A second init status shows a new detector was made and loaded; the next pose comes from
        // it.
        assertEquals(2, dart.awaitInvoked("sendLanbelorInitToFlutter", 2).size());
        assertTrue(pose(192, 2, new byte[192 * 192 * 3]).has("keyPoints"));
    }
}
