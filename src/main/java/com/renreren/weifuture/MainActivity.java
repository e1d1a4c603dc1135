/*
 * Connects a Flutter UI to native Android code over the "myChannel" method channel, whose handler
 * dispatches each call by method name. Camera frames go to a lazily created pose detector, either
 * queued for threaded processing or detected synchronously with the pose returned as JSON text.
 * Edited frames are appended to a raw file in the app's documents directory and counted, and a
 * later stop call reads that file back frame by frame into a muxer that writes an MP4. Other calls
 * fetch a push device token, report a device level or read an APK archive's version code.
 */
package com.renreren.weifuture;

import app.util.LogUtil;
import app.util.DeviceUtil;
import app.util.FilesUtil;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import muxer.VideoMuxer;

import lanbelor.LanbeLorDetector;

import push.PushHelper;

public class MainActivity extends FlutterActivity {
  /**
   * Static and replaced on every configureFlutterEngine call; null until the first one.
   */
  public static MethodChannel methodChannel;
  private LanbeLorDetector processor = null;
  private VideoMuxer muxer = null;
  private String videoPath;
  /**
   * Set by a "changeModel" call and passed to the detector only when one is next created; nothing
   * here clears it.
   */
  private boolean modelChanged = false;
  /**
   * Frames appended to the raw file since it was last cleared; handed to the muxer as its frame
   * count.
   */
  private int frameCount = 0;

  private void fetchDeviceToken(MethodChannel.Result result) {
    UMConfigure.setLogEnabled(true);
    PushHelper.init(this);
    PushHelper.requestDeviceToken(getApplicationContext(), result);
  }

  private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "getDeviceToken":
        fetchDeviceToken(result);
        break;
      case "sendCameraImgStream":
        HashMap arguments = (HashMap) call.arguments();
        // A model switch only records the flag and replies; a detector that is already running
        // keeps its model until it is stopped and recreated.
        if (arguments.get("changeModel") != null) {
          LogUtil.i("MainActivity", "切换模型main" + arguments.get("changeModel"));
          modelChanged = true;
          result.success(null);
          return;
        }
        // Asks the current detector to stop but keeps the reference, so startProcessor below sees
        // it as non-null and does not build a new one.
        if (arguments.get("isTest") != null && (int) arguments.get("isTest") == 1 && processor != null)
          processor.requestStop();
        if (arguments.get("stopThread") == null) {
          int multiThread = (int) arguments.get("multiThread");
          // The threading mode is fixed when the detector is created; later calls with a different
          // multiThread value reuse the existing detector.
          startProcessor(multiThread == 1 ? 1 : 0);
          byte[] imgByteList = (byte[]) arguments.get("imgByteList");
          int frameIndex = (int) arguments.get("frameIndex");
          double clipWidth = (double) arguments.get("clipWidth");
          double clipHeight = (double) arguments.get("clipHeight");
          double clipOffsetW = (double) arguments.get("clipOffsetW");
          double clipOffsetH = (double) arguments.get("clipOffsetH");
          // Threaded mode queues the frame and replies at once with null; the synchronous path
          // replies with the pose JSON text, or null when detectPose returns none.
          if (multiThread == 1) {
            processor.enqueueFrame(frameIndex, imgByteList, clipWidth, clipHeight, clipOffsetW, clipOffsetH);
            result.success(null);
            return;
          }
          try {
            JSONObject poseInfo = processor.detectPose(frameIndex, imgByteList, clipWidth, clipHeight, clipOffsetW, clipOffsetH);
            if (poseInfo != null) {
              result.success(poseInfo.toString());
            } else {
              result.success(null);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            result.error("JSONException", e.getMessage(), null);
          }
        } else {
          stopProcessor();
          result.success(null);
        }
        break;
      case "sendEditedImgToJava":
        HashMap arguments2 = (HashMap) call.arguments();
        Object stopThread = arguments2.get("stopThread");
        // A missing stopThread means one more frame to append; the string "1" turns the file into
        // a video, and any other value stops the muxer.
        if (stopThread == null) {
          byte[] imgByteList2 = (byte[]) arguments2.get("imgByteList");
          FilesUtil.appendBytes(imgByteList2, videoPath);
          frameCount++;
        } else {
          if (stopThread.equals("1")) {
            int width = (int) arguments2.get("width");
            int height = (int) arguments2.get("height");
            int videoTime = (int) arguments2.get("videoTime");
            feedRecordedVideo(width, height, videoTime);
          } else {
            stopMuxer();
          }
        }
        // Replies "ok" on every branch, including when muxing was skipped because the raw file was
        // empty.
        result.success("ok");
        break;
      case "getDeviceLevel":
        result.success(DeviceUtil.getDeviceLevel(this));
        break;
      case "getLocalApkVersion":
        LogUtil.d("MyChannel", "flutter调用android代码成功:" + call.arguments);
        result.success(getLocalApkVersion(call.arguments.toString()));
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * Only the call that creates the detector clears the raw frame file and resets frameCount, so
   * each detection session starts a fresh recording.
   */
  private void startProcessor(int isMultiThread) {
    if (processor == null) {
      videoPath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString() + File.separator + "video_data";
      FilesUtil.clearFile(videoPath);
      frameCount = 0;
      processor = LanbeLorDetector.create();
      processor.start(this, isMultiThread, modelChanged);
    }
  }

  /**
   * Leaves the raw file and frameCount alone, so frames recorded during the session can still be
   * muxed after detection ends.
   */
  private void stopProcessor() {
    if (processor != null) {
      processor.stop();
      processor = null;
    }
  }

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    GeneratedPluginRegistrant.registerWith(flutterEngine);
    methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "myChannel");
    methodChannel.setMethodCallHandler((methodCall, result) -> {
      handleMethodCall(methodCall, result);
    });
  }

  /**
   * 获取本地apk包的信息: versionCode 等信息
   */
  public int getLocalApkVersion(String pathStr) {
    // Stays 0 when the archive cannot be parsed, so the caller receives 0 rather than an error.
    int versionCode = 0;
    PackageManager pm = this.getPackageManager();
    PackageInfo packageInfo = pm.getPackageArchiveInfo(pathStr, PackageManager.GET_ACTIVITIES);
    if (packageInfo != null) {
      versionCode = packageInfo.versionCode;
      ApplicationInfo appInfo = packageInfo.applicationInfo;
      if (appInfo != null) {
        appInfo.sourceDir = pathStr;
        appInfo.publicSourceDir = pathStr;
      }
      LogUtil.d("MainActivity", "checkApkVersion: versionName=" + packageInfo.versionName + ", versionCode=" + packageInfo.versionCode);
    } else {
      LogUtil.e("MainActivity", "getLocalApkVersion: 获取版本号失败；" + pathStr);
    }
    return versionCode;
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtil.d("onActivityResult", "onActivityResult,requestCode," + requestCode + ",resultCode=" + resultCode + ", intent = " + data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    LogUtil.d("MainActivity", "requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ",grantResults=" + Arrays.toString(grantResults));
    // For request 100, the first denial only records hasDENIED in the "data" preferences; any
    // later denial opens this app's system settings page. An empty result array is only logged.
    if (requestCode == 100) {
      if (grantResults.length > 0) {
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
          SharedPreferences sp = MainActivity.this.getSharedPreferences("data", Context.MODE_PRIVATE);
          boolean hasDENIED = sp.getBoolean("hasDENIED", false);
          if (hasDENIED) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + MainActivity.this.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            MainActivity.this.startActivity(intent);
          } else {
            sp.edit().putBoolean("hasDENIED", true).commit();
          }
          LogUtil.d("MainActivity", "被拒绝了");
        } else {
          LogUtil.d("MainActivity", "被同意了");
        }
      } else {
        LogUtil.d("MainActivity", "被拒绝了2");
      }
    }
  }

  private void feedRecordedVideo(int width, int height, int totalTime) {
    // Returns before any muxer is started, leaving frameCount and the file as they are.
    if (FilesUtil.isFileEmpty(videoPath)) {
      return;
    }
    startMuxer(width, height, totalTime);
    try {
      FileInputStream input = new FileInputStream(videoPath);
      // One frame is 1.5 bytes per pixel, rounded down: for 640×480 that is 640*480*3/2 = 460800
      // bytes.
      byte[] imageData = new byte[width * height * 3 / 2];
      int readSize = input.read(imageData);
      while (readSize >= 0 && muxer != null) {
        // A short last read zeroes the rest of the frame instead of keeping the previous
        // frame's bytes.
        Arrays.fill(imageData, readSize, imageData.length, (byte) 0);
        // Each frame gets its own copy, so the muxer never holds the buffer that the next read
        // overwrites.
        byte[] copyData = Arrays.copyOf(imageData, width * height * 3 / 2);
        muxer.addFrame(copyData);
        readSize = input.read(imageData);
      }
      input.close();
      // The raw file is cleared only after a full read; on an IOException it is kept, while the
      // lines below still drop the muxer and reset the count.
      FilesUtil.clearFile(videoPath);
    } catch (IOException e) {
      LogUtil.d("MainActivity", "音视频数据读取出错" + e);
      e.printStackTrace();
    }
    muxer = null;
    frameCount = 0;
  }

  private boolean hasStoragePermission() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  private void startMuxer(int width, int height, int totalTime) {
    if (muxer == null) {
      // This local shadows the videoPath field, so the raw frame file's path is left unchanged.
      String videoPath = "sportVideo" + "_" + System.currentTimeMillis() + ".mp4";
      String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
      String newPath1 = sdcardPath + File.separator + "weifuture" + File.separator + "Movies";
      // Uses a weifuture/Movies folder at the external storage root when write permission is
      // granted and FilesUtil.ensureDirExists returns true for it; otherwise falls back to the
      // app's own Movies directory.
      if (hasStoragePermission() && FilesUtil.ensureDirExists(newPath1)) {
        videoPath = newPath1 + File.separator + videoPath;
      } else {
        videoPath = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + videoPath;
      }
      muxer = VideoMuxer.getInstance();
      LogUtil.i("MainActivity", "====创建混合器,保存至:" + videoPath);
      LogUtil.i("MainActivity", "====文件保存的视频帧数:" + frameCount + ",时间:" + totalTime);
      // Receives the number of frames appended since the last reset and the duration passed in
      // from Dart.
      muxer.init(this, width, height, frameCount, totalTime);
      muxer.start(videoPath);
    }
  }

  private void stopMuxer() {
    if (muxer != null) {
      muxer.stop();
      muxer = null;
    }
    frameCount = 0;
  }
}
