package app.telemetry;

import gmscall.ClientCall;

import gmsclient.BaseServiceClient;
import gmsclient.TelemetryRecord;

import tasks.ResultTaskSource;

/** Sends a telemetry record through the bound service and completes the pending task. */
public final class ClientTelemetryCallback implements ClientCall {

    /** The payload to be sent to the service. */
    public final TelemetryRecord request;

    public ClientTelemetryCallback(TelemetryRecord request) {
        this.request = request;
    }

    @Override
    public final void accept(Object obj, Object obj1) {
        TelemetryRecord request = this.request;
        BaseServiceClient client = (TelemetryServiceClient) obj;
        ResultTaskSource source = (ResultTaskSource) obj1;
        int flag = TelemetryClient.DEFAULT_FLAG;

        ((ClientTelemetryService) client.getService()).send(request);
        // The task completes right after send returns, with no reply from the service.
        source.complete(null);
    }
}
