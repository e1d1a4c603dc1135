/*
 * Binder proxy for the remote telemetry service, bound to the interface descriptor that
 * TelemetryServiceClient also queries; sendConfig puts one TelemetryData into a parcel taken from
 * the base class and hands it to the base class's transaction call.
 */
package telemetry;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;

public final class ClientTelemetryProxy extends zaa {
    // Writes the data into a parcel and sends it as transaction 1
    public final void sendConfig(TelemetryData telemetryConfig) throws RemoteException {
        Parcel obtainParcel = zaa();
        zac.zad(obtainParcel, telemetryConfig);
        zad(1, obtainParcel);
    }

    ClientTelemetryProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }
}
