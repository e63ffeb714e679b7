package app.tap;

/**
 * A rage tap represents a series of rapid user taps indicating some frustration from the user.
 */
public class RageTap {
    private final Tap firstTap;
    private final Tap lastTap;

    private final int numOfTaps;

    /**
     * Create a new rage tap.
     *
     * @param firstTap  The first tap in a series.
     * @param lastTap   The last tap in a series.
     * @param numOfTaps the amount of taps in the series.
     */
    public RageTap(Tap firstTap, Tap lastTap, int numOfTaps) {
        // Taps are stored as given and never checked; both must be non-null, or equals and
        // hashCode throw.
        this.firstTap = firstTap;
        this.lastTap = lastTap;
        this.numOfTaps = numOfTaps;
    }

    /**
     * Yield the first tap in a series.
     *
     * @return The first tap in a series.
     */
    public Tap getFirstTap() {
        return firstTap;
    }

    /**
     * Yield the last tap in a series.
     *
     * @return The last tap in a series.
     */
    public Tap getLastTap() {
        return lastTap;
    }

    /**
     * Yield amount of taps in the series.
     *
     * @return amount of taps in the series.
     */
    public int getNumOfTaps() {
        return numOfTaps;
    }

    /**
     * Two rage taps are equal only if both taps and the count match, so Tap must implement equals
     * and hashCode consistently.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RageTap rageTap = (RageTap) o;

        if (numOfTaps != rageTap.numOfTaps) return false;
        if (!firstTap.equals(rageTap.firstTap)) return false;
        return lastTap.equals(rageTap.lastTap);

    }

    @Override
    public int hashCode() {
        int result = firstTap.hashCode();
        // Hash covers the same three fields as equals; keep the two in step when adding fields.
        result = 31 * result + lastTap.hashCode();
        result = 31 * result + numOfTaps;
        return result;
    }

    @Override
    public String toString() {
        return "RageTap{" +
                "firstTap=" + firstTap +
                ", lastTap=" + lastTap +
                ", numOfTaps=" + numOfTaps +
                '}';
    }

}
