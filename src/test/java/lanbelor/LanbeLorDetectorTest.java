/*
 * Tests the detector and the point parser directly, without the channel. pointProcess reads the
 * model's flat output as rows of y, x and score, the order the stubbed Interpreter writes.
 * detectPose gives null until a model has loaded. The init status sent to Dart is 1 after a load
 * that worked, even when the GPU is refused, and 0 when no load works.
 */
package lanbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.renreren.weifuture.DartEnd;
import com.renreren.weifuture.data.Point;
import com.renreren.weifuture.model.MoveClient;

import inference.Accelerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanbeLorDetectorTest {

    @Test
    public void moveClientReadsRowsOfYXScore() {
        // Six floats in 2 rows of 3: row 0 is y 0.1, x 0.2, score 0.3, and row 1 is y 0.4, x 0.5,
        // score 0.6.
        Point[] points = new MoveClient().pointProcess(new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f}, 3, 2, 0, false);
        assertEquals(2, points.length);
        assertEquals(0.2f, points[0].x, 0);
        assertEquals(0.1f, points[0].y, 0);
        assertEquals(0.3f, points[0].score, 0);
        assertEquals(0.5f, points[1].x, 0);
        assertEquals(0.4f, points[1].y, 0);
        assertEquals(0.6f, points[1].score, 0);
    }

    @Test
    public void noPoseBeforeTheModelIsLoaded() throws Exception {
        assertNull(LanbeLorDetector.create().detectPose(0, new byte[192 * 192 * 3], 0, 0, 0, 0));
    }

    @Test
    public void refusedGpuFallsBackToCpu() throws Exception {
        DartEnd dart = new DartEnd();
        LanbeLorDetector detector = LanbeLorDetector.create();
        // The stubbed Interpreter throws when its options carry a GpuDelegate, so status 1 and a
        // pose here mean the model was loaded again without it.
        detector.initModel(dart.activity, Accelerator.GPU);
        assertEquals(1, dart.awaitInvoked("sendLanbelorInitToFlutter", 1).get(0).arguments);
        assertNotNull(detector.detectPose(0, new byte[192 * 192 * 3], 0, 0, 0, 0));
    }

    @Test
    public void missingModelSendsInitStatusZero() throws Exception {
        DartEnd dart = new DartEnd();
        // Assets without the model: the GPU load fails, then the CPU load.
        Context noModel = new ContextWrapper(dart.activity) {
            @Override
            public AssetManager getAssets() {
                // The system's assets lack the app's model file, so every load fails.
                return Resources.getSystem().getAssets();
            }
        };
        LanbeLorDetector detector = LanbeLorDetector.create();
        detector.start(noModel, 1, false);
        assertEquals(0, dart.awaitInvoked("sendLanbelorInitToFlutter", 1).get(0).arguments);
        // After a failed load the detector still answers, with null.
        assertNull(detector.detectPose(0, new byte[192 * 192 * 3], 0, 0, 0, 0));
    }
}
