package app.event;

/**
 * Stand-in for the monitoring agent's event parent (the APM library cannot be had): the type app.tap.RageTapListener names.
 */
public interface EventParent {
}
