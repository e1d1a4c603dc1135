package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import app.executor.MainThreadExecutor;
import app.timeline.MediaTimeline;
import app.timeline.OffsetTimeline;
import app.util.FilesUtil;
import notification.MediaNotificationStyle;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void fileProviderServesVideosOnly() throws Exception {
        File video = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "sportVideo_1.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        Uri uri = FileProvider.getUriForFile(context, "com.renreren.weifuture.fileprovider", video);
        assertEquals("content", uri.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        File outside = new File(context.getCacheDir(), "other.mp4");
        assertThrows(IllegalArgumentException.class, () -> FileProvider.getUriForFile(context, "com.renreren.weifuture.fileprovider", outside));
    }

    @Test
    public void executorQueuesOnTheLooper() {
        boolean[] ran = {false};
        new MainThreadExecutor(Looper.getMainLooper()).execute(() -> ran[0] = true);
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }

    /** A timeline with one period per 1000 µs. */
    private static final MediaTimeline INNER = new MediaTimeline() {
        public int getPeriodIndex(long timeUs) {
            return (int) (timeUs / 1000);
        }

        public long getPositionUs(int periodIndex) {
            return periodIndex * 1000L;
        }

        public List<Period> getPeriods(long timeUs) {
            return timeUs < 0 ? null : Collections.emptyList();
        }

        public int getPeriodCount() {
            return 10;
        }
    };

    @Test
    public void offsetTimelineMapsByTheOffset() {
        OffsetTimeline timeline = new OffsetTimeline() {
        };
        timeline.setup(100, INNER, 5000);
        assertEquals(7000, timeline.getPositionUs(2));
        assertEquals(2, timeline.getPeriodIndex(7000));
        assertNull(timeline.getPeriods(4999));
        assertEquals(10, timeline.getPeriodCount());
        timeline.setup(3000, INNER, Long.MAX_VALUE);
        assertEquals(3000, timeline.getPositionUs(0));
        timeline.release();
        assertThrows(NullPointerException.class, timeline::getPeriodCount);
    }

    private Notification notify(MediaNotificationStyle style) {
        return new NotificationCompat.Builder(context, "media").setSmallIcon(android.R.drawable.ic_media_play)
                .addAction(android.R.drawable.ic_media_previous, "previous", null)
                .addAction(android.R.drawable.ic_media_pause, "pause", null)
                .setStyle(style).build();
    }

    @Test
    public void mediaStyleCarriesSessionAndCompactActions() {
        MediaSessionCompat session = new MediaSessionCompat(context, "player");
        Notification notification = notify(new MediaNotificationStyle().setMediaSession(session.getSessionToken()).setShowActionsInCompactView(1));
        assertEquals(Notification.MediaStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(session.getSessionToken().getToken(), notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertArrayEquals(new int[]{1}, notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        Notification plain = notify(new MediaNotificationStyle());
        assertEquals(Notification.MediaStyle.class.getName(), plain.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNull(plain.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertNull(plain.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
    }

    @Test
    public void saveDataAppendsALinePerCall() throws Exception {
        FilesUtil.dataDir = Files.createTempDirectory("data") + File.separator;
        FilesUtil.saveData("first", "log.txt");
        FilesUtil.saveData("second", "log.txt");
        assertEquals("first" + System.lineSeparator() + "second" + System.lineSeparator(),
                Files.readString(new File(FilesUtil.dataDir, "log.txt").toPath()));
        FilesUtil.saveData("lost", "no/such/dir.txt");
        assertFalse(new File(FilesUtil.dataDir, "no").exists());
    }
}
