package app.core;

import app.event.EventParent;
import app.util.Utility;

/**
 * A self monitoring event whose description is limited to 1000 characters.
 */
public class SelfMonitoringEvent extends BaseEvent {
    public SelfMonitoringEvent(String id, String description, EventParent parent, int timeStamp) {
        super(id, 13, EventType.SELF_MONITORING_EVENT, 0, parent, timeStamp, false);

        // Longer descriptions are cut to 1000 characters before they are stored.
        this.description = Utility.truncate(description, 1000);
    }
}
