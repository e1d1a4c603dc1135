/*
 * Records edited frames through sendEditedImgToJava and checks that stopThread "1" turns them into
 * one MP4 in the Movies folder. Each test sends one camera frame first, then stopThreadOne asks
 * for the video at 16 by 16 with a videoTime of 1 and expects "ok". With Robolectric's
 * pass-through encoder and muxer, the file's bytes must equal the recorded frames' bytes in order.
 */
package com.renreren.weifuture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private static final int SIZE = 16;
    /**
     * 16 * 16 * 3 / 2 = 384 bytes, one and a half bytes a pixel, the sample size the encoder is
     * configured for.
     */
    private static final int FRAME_BYTES = SIZE * SIZE * 3 / 2;
    private final DartEnd dart = new DartEnd();

    private void stopThreadOne() {
        HashMap<String, Object> arguments = DartEnd.map("stopThread", "1");
        arguments.put("width", SIZE);
        arguments.put("height", SIZE);
        arguments.put("videoTime", 1);
        assertEquals("ok", dart.call("sendEditedImgToJava", arguments));
    }

    private File movies() {
        return dart.activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    @Test
    public void recordedFramesAreMuxedToAnMp4() throws Exception {
        // The device's H.264 encoder; Robolectric's muxer writes the samples' bytes one after another.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
        dart.call("sendCameraImgStream", DartEnd.cameraFrame(0, new byte[192 * 192 * 3], 0));
        byte[] recorded = new byte[3 * FRAME_BYTES];
        for (int i = 0; i < 3; i++) {
            byte[] frame = new byte[FRAME_BYTES];
            // Frames filled with 1, 2 and 3 make the order of the samples visible in the file.
            Arrays.fill(frame, (byte) (i + 1));
            System.arraycopy(frame, 0, recorded, i * FRAME_BYTES, FRAME_BYTES);
            assertEquals("ok", dart.call("sendEditedImgToJava", DartEnd.map("imgByteList", frame)));
        }
        stopThreadOne();

        File[] videos = movies().listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("sportVideo_\\d+\\.mp4"));
        // The file holds exactly the three frames, in the order they were sent.
        assertArrayEquals(recorded, Files.readAllBytes(videos[0].toPath()));
        File frames = new File(dart.activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "video_data");
        // Once the video is muxed, the recorded frames file is left empty.
        assertEquals(0, frames.length());
    }

    @Test
    public void nothingRecordedMakesNoVideo() {
        dart.call("sendCameraImgStream", DartEnd.cameraFrame(0, new byte[192 * 192 * 3], 0));
        stopThreadOne();
        // Without recorded frames no MP4 is written, yet the call still answers "ok".
        assertEquals(0, movies().listFiles().length);
    }
}
