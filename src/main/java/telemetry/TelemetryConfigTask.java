package telemetry;

import o4.l_2;

import u3.i_2;

import v3.t_2;

public final class TelemetryConfigTask implements i_2 {
    public final t_2 config;

    public TelemetryConfigTask(t_2 telemetryConfig) {
        this.config = telemetryConfig;
    }

    @Override
    public final void a(Object obj, Object obj2) {
        t_2 telemetryConfig = this.config;
        v3.c_2 telemetryServiceClient = (TelemetryServiceClient) obj;
        l_2 taskCompletionSource = (l_2) obj2;
        int i = TelemetryClient.DEFAULT_FLAGS;
        ((ClientTelemetryProxy) telemetryServiceClient.C()).sendConfig(telemetryConfig);
        // The task is completed with null right after sendConfig returns; no reply from the
        // service is read.
        taskCompletionSource.c(null);
    }
}
