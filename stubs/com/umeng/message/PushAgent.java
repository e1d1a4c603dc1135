// Stand-in for the push service SDK's PushAgent (the SDK and its server are not to be had).
// register() fails without an app key, as the service refuses it; otherwise it gives this
// device's token: generated at the first registration and kept in the app's preferences, so later
// registrations give the same one. It calls back on the caller's thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {
    private final SharedPreferences preferences;

    private PushAgent(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("push_agent", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void register(UPushRegisterCallback callback) {
        if (TextUtils.isEmpty(UMConfigure.getAppKey())) {
            callback.onFailure("-1", "appkey is empty");
            return;
        }
        String token = preferences.getString("device_token", null);
        if (token == null) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 44);
            preferences.edit().putString("device_token", token).apply();
        }
        if (UMConfigure.isDebugLog()) {
            Log.i("PushAgent", "registered, device token " + token);
        }
        callback.onSuccess(token);
    }
}
