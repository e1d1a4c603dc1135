package com.renreren.weifuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Object deviceLevel(long totalMemMb) {
        DartEnd dart = new DartEnd();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMemMb * 1024 * 1024;
        shadowOf((ActivityManager) dart.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        return dart.call("getDeviceLevel", null);
    }

    @Test
    public void getDeviceLevelGradesByMemoryAndCpu() {
        assertEquals(10, deviceLevel(6 * 1024 - 1));
        // This machine has fewer than 8 cores, or no readable cpu0 frequency: not high-end.
        assertEquals(20, deviceLevel(8 * 1024));
    }

    @Test
    public void getLocalApkVersionReadsTheArchive() throws Exception {
        DartEnd dart = new DartEnd();
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.update\" android:versionCode=\"7\" android:versionName=\"1.7\"/>");
        File apk = new File(dir, "update.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());

        assertEquals(7, dart.call("getLocalApkVersion", apk.getPath()));
        assertEquals(0, dart.call("getLocalApkVersion", manifest.getPath()));
    }

    @Test
    public void secondDenialOpensTheAppSettings() {
        MainActivity activity = new DartEnd().activity;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(100, permissions, new int[0]);
        assertFalse(activity.getSharedPreferences("data", Context.MODE_PRIVATE).contains("hasDENIED"));

        activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("hasDENIED", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.renreren.weifuture", settings.getData().toString());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals(DartEnd.NOT_IMPLEMENTED, new DartEnd().call("noSuchMethod", null));
    }

    @Test
    public void getDeviceTokenRepliesTheSameToken() {
        DartEnd dart = new DartEnd();
        Object token = dart.call("getDeviceToken", null);
        assertTrue(token instanceof String && !((String) token).isEmpty() && !((String) token).startsWith("error"));
        assertEquals(token, dart.call("getDeviceToken", null));
    }

    @Test
    public void getDeviceTokenWithoutAppKeyRepliesAnError() {
        DartEnd dart = new DartEnd();
        shadowOf(dart.activity.getPackageManager()).getInternalMutablePackageInfo(dart.activity.getPackageName())
                .applicationInfo.metaData.remove("UMENG_APPKEY");
        assertEquals("error register_failed: -1 appkey is empty", dart.call("getDeviceToken", null));
    }
}
