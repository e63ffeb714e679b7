/*
 * Immutable value holding a touch position and two times; only x, y and timestamp have getters,
 * while eventTime takes part just in equals, hashCode and toString.
 */
package app.tap;

/**
 * Bundles several properties of a touch event relevant to {@link Tap}s.
 */
public class TapEventData {
    private final float x;
    private final float y;
    private final long timestamp;
    private final long eventTime;

    public TapEventData(float x, float y, long timestamp, long eventTime) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
        this.eventTime = eventTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TapEventData that = (TapEventData) o;

        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, consistent with
        // floatToIntBits in hashCode.
        return Float.compare(that.x, x) == 0 &&
                Float.compare(that.y, y) == 0 &&
                timestamp == that.timestamp &&
                eventTime == that.eventTime;
    }

    @Override
    public int hashCode() {
        // Both +0.0 and -0.0 hash to 0 here, because -0.0f != +0.0f is false; equal objects still
        // hash alike.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        // Folds the 64-bit value into 32 bits by XOR of its high and low halves.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (int) (eventTime ^ (eventTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TapEventData{" +
                "x=" + x +
                ", y=" + y +
                ", timestamp=" + timestamp +
                ", eventTime=" + eventTime +
                '}';
    }
}
