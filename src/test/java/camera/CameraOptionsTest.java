package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;

import app.camera.FpsRangeSelector;
import device.CameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraOptionsTest {
    private final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();

    @SuppressWarnings("unchecked")
    private CameraInfo camera(Range<Integer>... fpsRanges) {
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, fpsRanges);
        return new CameraInfo(characteristics);
    }

    /** A capture request builder of a camera opened through Robolectric's camera shadows. */
    private CaptureRequest.Builder request() throws Exception {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics);
        CameraDevice[] device = new CameraDevice[1];
        manager.openCamera("0", new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                device[0] = camera;
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
            }

            @Override
            public void onError(CameraDevice camera, int error) {
            }
        }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        return device[0].createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
    }

    @Test
    public void fpsRangeWithTheHighestUpperBoundIsSet() throws Exception {
        FpsRangeSelector selector = new FpsRangeSelector(camera(new Range<>(5, 8), new Range<>(15, 30), new Range<>(30, 30), new Range<>(7, 24)));
        CaptureRequest.Builder builder = request();
        selector.applyToRequest(builder);
        assertEquals(new Range<>(15, 30), builder.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
    }

    @Test
    public void fpsRangeRules() throws Exception {
        CaptureRequest.Builder builder = request();
        new FpsRangeSelector(camera(new Range<>(5, 8))).applyToRequest(builder);
        assertNull(builder.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));

        ShadowBuild.setManufacturer("google");
        ShadowBuild.setModel("Pixel 4a");
        new FpsRangeSelector(camera(new Range<>(15, 60))).applyToRequest(builder);
        assertEquals(new Range<>(30, 30), builder.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
    }

    @Test
    public void exposureLockFollowsTheMode() throws Exception {
        CaptureRequest.Builder builder = request();
        ExposureLockController controller = new ExposureLockController(camera());
        controller.setExposureMode(ExposureMode.fromValue("locked"));
        controller.applyToRequest(builder);
        assertEquals(true, builder.get(CaptureRequest.CONTROL_AE_LOCK));
        controller.setExposureMode(ExposureMode.fromValue(ExposureMode.auto.toString()));
        controller.applyToRequest(builder);
        assertEquals(false, builder.get(CaptureRequest.CONTROL_AE_LOCK));
        assertNull(ExposureMode.fromValue("Locked"));
    }
}
