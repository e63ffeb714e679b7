package app.tap;

import app.event.EventParent;

/**
 * The listener that is called when a new rage tap has been detected.
 */
public interface RageTapListener {
    /**
     * A rage tap has been found.
     *
     * @param tap The rage tap
     */
    void onRageTap(EventParent view, RageTap tap, boolean hit);
}
