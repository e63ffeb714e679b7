/*
 * Contract for registering connections and opening a host connection with time callbacks.
 */
package app.setup;

import connection.Connection;
import connection.ConnectionHandle;

import timing.TimeCallbacks;

public interface Connector {

    void register(Connection connection);

    ConnectionHandle connect(String appHost, TimeCallbacks callbacks);
}
