/*
 * Exposes a log call that sends one TelemetryRecord to the client telemetry service through an API
 * built once in static fields. The API pairs ClientTelemetryFactory, which creates the bound
 * TelemetryServiceClient, with a key object. Each log call wraps the record in a
 * ClientTelemetryCallback and runs it through execute.
 */
package app.telemetry;

import android.content.Context;

import gmsapi.ApiAccessor;
import gmsapi.ServiceApi;

import gmsclient.TelemetryLogger;
import gmsclient.TelemetryOptions;
import gmsclient.TelemetryRecord;

import gmsfeatures.FeatureSets;

import tasks.ResultTask;

/**
 * Sends telemetry records to the client telemetry service.
 */
public final class TelemetryClient extends ApiAccessor implements TelemetryLogger {

    public static final int DEFAULT_FLAG = 0;
    private static final ServiceApi.Key CLIENT_KEY = new ServiceApi.Key<>();
    private static final ServiceApi.ClientBuilder FACTORY = new ClientTelemetryFactory();
    /** API used to send {@link TelemetryRecord}s. */
    private static final ServiceApi API = new ServiceApi<>("ClientTelemetry.API", FACTORY, CLIENT_KEY);

    public TelemetryClient(Context context, TelemetryOptions telemetryOptions) {
        super(context, API, telemetryOptions, ApiAccessor.Settings.DEFAULT);
    }

    @Override
    public final ResultTask<Void> log(TelemetryRecord request) {
        com.google.android.gms.common.api.internal.c_2.a_2 builder = com.google.android.gms.common.api.internal.c_2.a();

        builder.d(FeatureSets.CALL_FEATURES);
        builder.c(false);
        builder.b(new ClientTelemetryCallback(request));

        // The returned task completes when ClientTelemetryCallback completes its task source,
        // which happens after send returns.
        return execute(builder.a());
    }
}
