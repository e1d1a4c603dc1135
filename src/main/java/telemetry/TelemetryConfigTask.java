package telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryConfigTask implements RemoteCall {
    public final TelemetryData config;

    public TelemetryConfigTask(TelemetryData telemetryConfig) {
        this.config = telemetryConfig;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        TelemetryData telemetryConfig = this.config;
        BaseGmsClient telemetryServiceClient = (TelemetryServiceClient) obj;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
        int i = TelemetryClient.DEFAULT_FLAGS;
        ((ClientTelemetryProxy) telemetryServiceClient.getService()).sendConfig(telemetryConfig);
        // The task is completed with null right after sendConfig returns; no reply from the
        // service is read.
        taskCompletionSource.setResult(null);
    }
}
