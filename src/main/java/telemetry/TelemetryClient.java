/*
 * Public client that logs TelemetryData through Google Play services. The static block builds the
 * Api from a client builder and a key, both of which must exist before the Api is constructed, and
 * the constructor registers that Api with default settings. log wraps a TelemetryConfigTask in a
 * TaskApiCall that declares required features without resolving missing ones automatically, then
 * submits it as a best-effort write and returns its Task.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
    public static final int DEFAULT_FLAGS;
    private static final Api.ClientKey clientKey;
    private static final Api.AbstractClientBuilder clientFactory;
    private static final Api telemetryApi;

    static {
        DEFAULT_FLAGS = 0;
        clientKey = new Api.ClientKey<>();
        clientFactory = new TelemetryClientBuilder();
        telemetryApi = new Api<>("ClientTelemetry.API", clientFactory, clientKey);
    }

    @Override
    public final Task<Void> log(TelemetryData telemetryConfig) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(zaf.zaa);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryConfigTask(telemetryConfig));
        return doBestEffortWrite(builder.build());
    }

    public TelemetryClient(Context context, TelemetryLoggingOptions telemetrySettings) {
        super(context, telemetryApi, telemetrySettings, GoogleApi.Settings.DEFAULT_SETTINGS);
    }
}
