package app.core;

/**
 * Stand-in for the monitoring agent's user action (the APM library cannot be had): what app.core.ExposedUserAction calls.
 */
public interface UserAction {

    boolean isClosed();

    void setName(String name);
}
