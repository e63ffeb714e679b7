package app.core;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Houses code that is responsible for keeping track of and generating different kind of timestamps.
 */
public class TimeSync {
    private final long offsetNanos;
    private final long offsetMillis;

    /**
     * Wall time at boot, fixed at class load: epoch millis minus millis since boot. Example:
     * 1,000,000 now and 400,000 since boot gives 600,000.
     */
    private static final long bootTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    /**
     * Public and non-final, so the static getters use whatever instance is assigned here.
     */
    public static TimeSync instance = new TimeSync();

    public TimeSync() {
        this(bootTimeMillis);
    }

    public TimeSync(long offsetMillis) {
        this.offsetMillis = offsetMillis;
        this.offsetNanos = TimeUnit.MILLISECONDS.toNanos(offsetMillis);
    }

    /**
     * Returns the current time of day in milliseconds since the Unix epoch
     *
     * @return the current time of day in milliseconds
     */
    public static long getWallTimeMillis() {
        return instance.getTimeMillis();
    }

    /**
     * Returns the current time of day in nanoseconds since the Unix epoch.
     * The additional fractional part (sub-milliseconds) are implementation specific and should only be used to compare differences.
     *
     * @return the current time of day in nanoseconds
     */
    public static long getWallTimeNanos() {
        return instance.getTimeNanos();
    }

    public long getTimeMillis() {
        // The elapsed clock keeps counting in deep sleep and ignores wall-clock changes made after
        // class load.
        return offsetMillis + SystemClock.elapsedRealtime();
    }

    public long getTimeNanos() {
        // Sub-millisecond digits come only from the elapsed clock; the offset has millisecond
        // precision.
        return offsetNanos + SystemClock.elapsedRealtimeNanos();
    }

}
