package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import g4.f_2;

import u3.h_2;

import v3.g_2;
import v3.w_2;

public final class TelemetryServiceClient extends g_2 {
    /**
     * Kept only to supply the extra bundle returned by z().
     */
    private final w_2 settings;

    public TelemetryServiceClient(Context context, Looper looper, v3.d_2 clientSettings, w_2 telemetrySettings, u3.c_2 connectionCallbacks, h_2 onConnectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, onConnectionFailedListener);
        this.settings = telemetrySettings;
    }

    // Binder interface descriptor of the remote service
    @Override
    protected final String D() {
        // Must match the descriptor given to ClientTelemetryProxy and the one queried in r().
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    // Intent action that starts the remote service
    @Override
    protected final String E() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    // Uses the local interface if present, otherwise wraps the binder in a proxy
    @Override
    protected final IInterface r(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return queryLocalInterface instanceof ClientTelemetryProxy ? (ClientTelemetryProxy) queryLocalInterface : new ClientTelemetryProxy(iBinder);
    }

    @Override
    protected final boolean H() {
        return true;
    }

    @Override
    public final int g() {
        return 203400000;
    }

    @Override
    public final s3.c_2[] u() {
        return f_2.b;
    }

    @Override
    protected final Bundle z() {
        // The bundle is taken from the telemetry settings on every call, not cached.
        return this.settings.d();
    }
}
