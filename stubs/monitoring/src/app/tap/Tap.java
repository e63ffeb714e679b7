package app.tap;

/**
 * Stand-in for the monitoring agent's tap (the APM library cannot be had): a touch from its start to its end,
 * what app.tap.RageTap and RageTapDetector call.
 */
public interface Tap {

    TapEventData getStart();

    TapEventData getEnd();
}
