/*
 * Builds a ConnectorImpl over a TimeSync-backed time source and later asks it to connect to the
 * host named in AboutUsFragment. start must run before connect, because connect does nothing while
 * the connector field is null. unregister removes the lifecycle callbacks from the application and
 * clears both fields, so later connect calls are ignored until start runs again.
 */
package app.setup;

import android.app.Application;

import app.core.AboutUsFragment;
import app.core.TimeSync;

import config.ConnectorConfig;

import connection.ConnectionFactory;
import connection.ConnectionSettings;

import timing.TimeCallbacks;
import timing.TimeSource;
import timing.TimeSourceAdapter;

public class ServiceBootstrap {

    private ConnectorImpl connector;
    private LifecycleCallbacks callbacks;

    public void unregister(Application application) {
        if (callbacks != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
            callbacks = null;
            connector = null;
        }
    }

    public void start(Application application, TimeSync rc) {
        TimeSourceAdapter timeSource = new TimeSourceAdapter(rc);

        connector = new ConnectorImpl(timeSource, new ConnectionFactory(new ConnectionSettings()), new ConnectorConfig(), application);
        callbacks = connector.create();
    }

    public void connect(TimeSync rc) {
        if (connector == null) {
            return;
        }
        TimeSource timeSource = new TimeSourceAdapter(rc);

        TimeCallbacks callbacks = timeSource.getLifecycleCallbacks();
        TimeCallbacks callbacks1 = timeSource.getLifecycleCallbacks();

        String host = AboutUsFragment.name;
        // An empty or missing name is replaced by the literal text "null", so the connector never
        // receives a null or empty host.
        if (host == null || host.isEmpty()) {
            host = "null";
        }
        connector.connect(host, callbacks, callbacks1);
    }

}
