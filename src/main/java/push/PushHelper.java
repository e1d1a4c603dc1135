package push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import app.util.LogUtil;

/**
 * Registers this device with the push service and hands its device token to Flutter. The keys are
 * the manifest's UMENG_APPKEY and UMENG_MESSAGE_SECRET meta-data.
 */
public class PushHelper {
    private static final String TAG = "PushHelper";

    private static final List<MethodChannel.Result> pendingResults = new ArrayList<>();
    private static String deviceToken;
    private static String failure;

    public static void init(Context context) {
        Bundle settings = null;
        try {
            settings = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "读取推送配置失败：" + e);
        }
        if (settings == null) {
            settings = Bundle.EMPTY;
        }
        UMConfigure.init(context, settings.getString("UMENG_APPKEY"), "Umeng", UMConfigure.DEVICE_TYPE_PHONE, settings.getString("UMENG_MESSAGE_SECRET"));
        synchronized (PushHelper.class) {
            deviceToken = null;
            failure = null;
        }
        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                LogUtil.i(TAG, "注册成功：deviceToken：" + token);
                registered(token, null);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                LogUtil.e(TAG, "注册失败：" + errCode + " " + errDesc);
                registered(null, errCode + " " + errDesc);
            }
        });
    }

    /**
     * Answers the result with the device token, or with an error when registration failed. While
     * registration is still under way, the result waits for it.
     */
    public static synchronized void requestDeviceToken(Context context, MethodChannel.Result result) {
        if (deviceToken == null && failure == null) {
            pendingResults.add(result);
        } else {
            answer(result);
        }
    }

    private static synchronized void registered(String token, String error) {
        deviceToken = token;
        failure = error;
        for (MethodChannel.Result result : pendingResults) {
            answer(result);
        }
        pendingResults.clear();
    }

    // Flutter results are answered on the main thread.
    private static void answer(MethodChannel.Result result) {
        String token = deviceToken;
        String error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                result.success(token);
            } else {
                result.error("register_failed", error, null);
            }
        });
    }
}
