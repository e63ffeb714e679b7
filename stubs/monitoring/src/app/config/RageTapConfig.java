package app.config;

/**
 * Stand-in for the monitoring agent's rage-tap settings (the APM library cannot be had): what app.tap.RageTapDetector calls.
 */
public interface RageTapConfig {

    int getTapRadius();

    int getMaxTapDuration();

    int getMaxTimeBetweenTaps();

    int getMinimumTapCount();
}
