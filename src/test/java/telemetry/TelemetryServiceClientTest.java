/*
 * Checks that the client's service proxy sends telemetry to Play services in the binder layout the
 * service reads. The builder makes the client with empty connection callbacks, as no connection is
 * made. The test hands createServiceInterface a local Binder that plays the service and calls
 * sendConfig on the proxy it returns.
 */
package telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelemetryServiceClientTest {
    /**
     * The interface token the proxy writes first; enforceInterface throws unless the parcel starts
     * with it.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

    @Test
    public void sendConfigReachesTheServiceBinder() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        TelemetryServiceClient client = new TelemetryClientBuilder().buildClient(context, Looper.getMainLooper(),
                ClientSettings.createDefault(context), TelemetryLoggingOptions.builder().build(), new ConnectionCallbacks() {
                    public void onConnected(Bundle connectionHint) {
                    }

                    public void onConnectionSuspended(int cause) {
                    }
                }, (ConnectionResult result) -> {
                });
        // Play services' end of the binder: it records what the proxy sends.
        int[] codeAndFlags = new int[2];
        TelemetryData[] received = new TelemetryData[1];
        IBinder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                codeAndFlags[0] = code;
                codeAndFlags[1] = flags;
                data.enforceInterface(DESCRIPTOR);
                // A 1 before the parcelable marks it as present, the AIDL convention for a
                // non-null argument; CREATOR then reads the TelemetryData that follows.
                assertEquals(1, data.readInt());
                received[0] = TelemetryData.CREATOR.createFromParcel(data);
                return true;
            }
        };

        Object proxy = client.createServiceInterface(service);
        assertTrue(proxy instanceof ClientTelemetryProxy);
        ((ClientTelemetryProxy) proxy).sendConfig(new TelemetryData(42, new ArrayList<>()));

        // A local Binder runs onTransact inside transact on the calling thread, so the arrays are
        // filled when sendConfig returns; code 1 is IBinder.FIRST_CALL_TRANSACTION, and
        // FLAG_ONEWAY means no reply is awaited.
        assertEquals(1, codeAndFlags[0]);
        assertEquals(IBinder.FLAG_ONEWAY, codeAndFlags[1]);
        assertEquals(42, received[0].zaa());
    }
}
