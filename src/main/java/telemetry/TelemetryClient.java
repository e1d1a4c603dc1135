package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import g4.f_2;

import o4.k_2;

import v3.t_2;
import v3.v_2;
import v3.w_2;

import telemetry.c_2;

public final class TelemetryClient extends t3.e_2 implements v_2 {
    public static final int DEFAULT_FLAGS;
    private static final t3.a_2.g_2 clientKey;
    private static final t3.a_2.a_3 clientFactory;
    private static final t3.a_2 telemetryApi;

    static {
        DEFAULT_FLAGS = 0;
        t3.a_2.g_2 clientKey2 = new t3.a_2.g_2<>();
        clientKey = clientKey2;
        c_2 clientFactory2 = new c_2();
        clientFactory = clientFactory2;
        telemetryApi = new t3.a_2<>("ClientTelemetry.API", clientFactory2, clientKey2);
    }

    @Override
    public final k_2<Void> a(t_2 telemetryConfig) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(f_2.a);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryConfigTask(telemetryConfig));
        return d(builder.build());
    }

    public TelemetryClient(Context context, w_2 telemetrySettings) {
        super(context, telemetryApi, telemetrySettings, t3.e_2.a_2.c);
    }
}
