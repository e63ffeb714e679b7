/*
 * Answers single yes or no questions about taps against thresholds read from the config on each
 * call, keeping no state between calls.
 */
package app.tap;

import app.config.RageTapConfig;

/**
 * Checks {@link Tap}s against the distance, time and count thresholds of a {@link RageTapConfig}.
 */
public class RageTapDetector {

    private final RageTapConfig config;

    public RageTapDetector(RageTapConfig config) {
        this.config = config;
    }

    public boolean isDistanceExceeded(Tap tap, Tap anotherTap) {
        float x = anotherTap.getStart().getX() - tap.getStart().getX();
        float y = anotherTap.getStart().getY() - tap.getStart().getY();

        // Compares squared distances to avoid a square root: offsets 3 and 4 give 25, which
        // exceeds radius 4 (16) but not radius 5 (25), since the test is strict.
        return (x * x) + (y * y) > (config.getTapRadius() * config.getTapRadius());
    }

    public boolean isTimeSpanTooLong(Tap tap) {
        return tap.getEnd().getTimestamp() - tap.getStart().getTimestamp() > config.getMaxTapDuration();
    }

    public boolean isStale(Tap tap, long now) {
        return now - tap.getEnd().getTimestamp() > config.getMaxTimeBetweenTaps();
    }

    public boolean isStaleRelativeTo(Tap tap, Tap nextTap) {
        return isStale(tap, nextTap.getStart().getTimestamp());
    }

    /**
     * Inclusive, so a count equal to the minimum already qualifies.
     */
    public boolean isEnoughTaps(int tapCount) {
        return tapCount >= config.getMinimumTapCount();
    }

}
