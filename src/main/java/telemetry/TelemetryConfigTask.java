/*
 * Remote call submitted by log: once connected, accept casts the client to TelemetryServiceClient,
 * sends the stored config through its ClientTelemetryProxy service, then completes the task with
 * null. A RemoteException from sending propagates, and this method leaves the task without a
 * result.
 */
package telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryConfigTask implements RemoteCall {
    public final TelemetryData config;

    public TelemetryConfigTask(TelemetryData telemetryConfig) {
        this.config = telemetryConfig;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        TelemetryServiceClient telemetryServiceClient = (TelemetryServiceClient) client;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) completionSource;
        ((ClientTelemetryProxy) telemetryServiceClient.getService()).sendConfig(config);
        taskCompletionSource.setResult(null);
    }
}
