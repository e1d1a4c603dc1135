package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;

public final class TelemetryServiceClient extends GmsClient {
    /**
     * Kept only to supply the extra bundle returned by getGetServiceRequestExtraArgs().
     */
    private final TelemetryLoggingOptions settings;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions telemetrySettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, onConnectionFailedListener);
        this.settings = telemetrySettings;
    }

    // Binder interface descriptor of the remote service
    @Override
    protected final String getServiceDescriptor() {
        // Must match the descriptor given to ClientTelemetryProxy and the one queried in createServiceInterface().
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    // Intent action that starts the remote service
    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    // Uses the local interface if present, otherwise wraps the binder in a proxy
    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return queryLocalInterface instanceof ClientTelemetryProxy ? queryLocalInterface : new ClientTelemetryProxy(iBinder);
    }

    @Override
    protected final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    public final Feature[] getApiFeatures() {
        return zaf.zab;
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        // The bundle is taken from the telemetry settings on every call, not cached.
        return this.settings.zaa();
    }
}
