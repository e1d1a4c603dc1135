package telemetry;

import android.os.IBinder;
import android.os.Parcel;

import g4.a_2;
import g4.c_2;

import v3.t_2;

public final class ClientTelemetryProxy extends a_2 {
    // Writes the data into a parcel and sends it as transaction 1
    public final void sendConfig(t_2 telemetryConfig) {
        Parcel obtainParcel = Q();
        c_2.c(obtainParcel, telemetryConfig);
        V(1, obtainParcel);
    }

    ClientTelemetryProxy(IBinder iBinder) {
        // Must equal the descriptor TelemetryServiceClient returns and looks up; the string is
        // repeated, not shared.
        super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }
}
