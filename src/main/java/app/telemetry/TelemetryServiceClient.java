/*
 * Binds to the telemetry service through its start action and descriptor, then turns the resulting
 * binder into a ClientTelemetryService, on which ClientTelemetryCallback calls send. The options
 * given to the constructor are kept and sent as bundle extras with the service request.
 * getFeatures reports the client feature set, while TelemetryClient attaches the call feature set
 * to each call.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import gmscall.ConnectCallbacks;
import gmscall.ConnectFailedListener;

import gmsclient.BoundServiceClient;
import gmsclient.ClientConfig;
import gmsclient.TelemetryOptions;

import gmscommon.ApiFeature;

import gmsfeatures.FeatureSets;

public final class TelemetryServiceClient extends BoundServiceClient {

    private final TelemetryOptions telemetryOptions;

    public TelemetryServiceClient(Context context, Looper looper, ClientConfig clientSettings, TelemetryOptions phenotypeOptions, ConnectCallbacks connectionCallbacks, ConnectFailedListener connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
        this.telemetryOptions = phenotypeOptions;
    }

    @Override
    public final int getMinVersion() {
        return 203400000;
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean usesDynamicLookup() {
        return true;
    }

    /**
     * A null binder yields null. If the binder already holds a local ClientTelemetryService for
     * this descriptor, that object is reused; otherwise a new ClientTelemetryService wraps the
     * binder. The descriptor string here must match the one returned by getServiceDescriptor.
     */
    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");

            if (queryLocalInterface instanceof ClientTelemetryService) {
                return (ClientTelemetryService) queryLocalInterface;
            } else {
                return new ClientTelemetryService(binder);
            }
        }
    }

    @Override
    public final ApiFeature[] getFeatures() {
        return FeatureSets.CLIENT_FEATURES;
    }

    /**
     * telemetryOptions must be non-null, since toBundle is called on it without a check.
     */
    @Override
    protected final Bundle getServiceRequestExtras() {
        return telemetryOptions.toBundle();
    }

}
