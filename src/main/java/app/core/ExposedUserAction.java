package app.core;

import app.util.Utility;

/**
 * Wrapper around the {@link UserAction} and is returned to consumers.
 * Allows access to a sub-set of the {@link UserAction} API without exposing internal implementation.
 */
class ExposedUserAction implements ActionLogger {

    /**
     * Read once at class load, so a later change to AgentConfig.prefix does not alter this tag.
     */
    private static final String TAG = AgentConfig.prefix + "ExposedUserAction";
    private final UserAction action;

    /**
     * Constructor.
     *
     * @param action The action that is to be called with modifications requested by the consumer
     */
    ExposedUserAction(UserAction action) {
        this.action = action;
    }

    /**
     * Returns true when a change must be dropped; logs only in debug mode.
     */
    private boolean isActionClosed() {
        if (action.isClosed()) {
            if (AgentConfig.debug)
                Utility.log(TAG, "The action cannot be modified since it is already closed");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Change the name of the action.
     * An empty String or null will be ignored.
     * If the Action is already closed, no name change will be performed.
     *
     * @param name The name to be set
     */
    @Override
    public void setName(String name) {
        if (name == null || name.isEmpty()) {
            if (AgentConfig.debug)
                Utility.log(TAG, "The action name cannot be changed to an empty String or null");
            return;
        }

        // A closed action keeps its current name, and the request is dropped without an error.
        if (!isActionClosed()) {
            action.setName(name);
        }
    }
}
