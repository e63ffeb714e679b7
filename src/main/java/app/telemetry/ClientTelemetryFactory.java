/*
 * Serves as the client builder for TelemetryClient's API. It casts the options object to
 * TelemetryOptions, throwing ClassCastException for any other non-null type, and builds a
 * TelemetryServiceClient with the remaining arguments passed through.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import gmsapi.ServiceApi;

import gmscall.ConnectCallbacks;
import gmscall.ConnectFailedListener;

import gmsclient.ClientConfig;
import gmsclient.TelemetryOptions;

final class ClientTelemetryFactory extends ServiceApi.ClientBuilder {
    @Override
    public final ServiceApi.ApiClient buildClient(Context context, Looper looper, ClientConfig clientSettings, Object obj, ConnectCallbacks connectionCallbacks, ConnectFailedListener connectionFailedListener) {
        TelemetryOptions telemetryOptions = (TelemetryOptions) obj;

        return new TelemetryServiceClient(context, looper, clientSettings, telemetryOptions, connectionCallbacks, connectionFailedListener);
    }
}
