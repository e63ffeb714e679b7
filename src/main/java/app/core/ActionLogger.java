package app.core;

/**
 * Interface that provides access to an action's API that can be called from the outside re-
 * presenting a subset of the original {@link UserAction} API.
 */
public interface ActionLogger {

    /**
     * Change the name of the action.
     * An empty String or null will be ignored.
     * If the Action is already closed, no name change will be performed.
     *
     * @param name The name to be set
     */
    void setName(String name);
}
