package br.com.quatelio.dalmevio;

/**
 * Static constants and defaults for the cipher subsystem.
 * Holds algorithm parameters, buffer/step sizes, and lazily-initialized defaults.
 */
public final class CipherDefaults {

    /**
     * Cipher operation parameters.
     */
    public static final int flagOff = 0;
    public static final int flagOn = 1;
    /**
     * Epoch used when the constructor gets no epochCycle and by the lazily built defaults.
     */
    private static final long defaultEpoch = 1175385600000L;
    static final int version = 7;

    public static final int bufferSize = 32;

    public static final int stepSize = 6;
    public static final int ivSize = 16;
    public static final int tagSize = 4;
    public static final int shiftBits = 8;
    public static final int rounds = 2;

    public static final boolean legacyMode = false;
    public static final int maxRetries = 19;

    public static final int codeLimit = 465;

    public static final int pageLimit = 20;

    public static final int minLevel = 1;

    /**
     * Default values.
     */
    private static final int defaultNone = 0;
    private static final int defaultStepSize = 9;
    private static final int defaultWindow = 48;
    private static final int defaultCount = 36;
    private static final int defaultDelay = 24;
    
    private static final int maxTableSize = 256;
    private static final int tableSize = 256;
    private static final int limitBytes = 144;
    
    private static final int initialState = 1;
    private static final int initialPos = 0;
    /**
     * Tag length stored when none is given, so getTagLength never returns null.
     */
    private static final int unsetMarker = -2;
    private static final int defaultRounds = 2;
    /**
     * Shared by every caller. getDefaultParams, resetDefaults and the constructor all assign it,
     * and callers keep whatever instance they already hold.
     */
    private static Parameters params;
    
    private static Integer tagLengthValue;

    /**
     * Gets the current tag length, initializing it to -2
     * if it has not been set yet.
     *
     * @return the tag length
     */
    private static int getTagLength() {
        // The first call fixes the value at -2. A later constructor call then keeps it and ignores
        // its tagLength argument.
        if (tagLengthValue == null) {
           tagLengthValue = unsetMarker;
        }
        return tagLengthValue;
    }
    
    /**
     * Gets the default cipher parameters, creating them lazily on first
     * call with default step size, window size, and epoch.
     * @return the shared {@link Parameters} instance
     */
    public static Parameters getDefaultParams() {
        // Built once. Later calls return the same object until resetDefaults or the constructor
        // replaces it.
        if (params==null) {
        	FixedBitSet obscureConfig = FixedBitSet.zeros();
            params = new Parameters(obscureConfig, defaultStepSize, defaultWindow, defaultEpoch, defaultCount, AlphabetFactory.defaultAlphabets());
        }
    	return params;
    }

    /**
     * Unlike getDefaultParams, this always builds a new instance, even if one exists.
     */
    private static void resetDefaults() {  
    	FixedBitSet obscureConfig = FixedBitSet.zeros();
        params = new Parameters(obscureConfig, defaultStepSize, defaultWindow, defaultEpoch, defaultCount, AlphabetFactory.defaultAlphabets());
    }
    
    /**
     * Private constructor. Replaces the shared parameters, using the defaults
     * for any null argument, and sets tag length and rounds if not yet set.
     */
    
    private CipherDefaults(Integer stepSize, Integer window, Long epochCycle, Integer letterCount, Integer tagLength, Integer rounds) {
    	FixedBitSet obscureConfig = FixedBitSet.zeros();
    	// Parameters are replaced on every construction. Each null argument falls back to its
    	// default.
    	params = new Parameters(
                obscureConfig,
                stepSize == null ? defaultStepSize : stepSize.intValue(),
                window == null ? defaultWindow : window.intValue(),
                epochCycle == null ? defaultEpoch : epochCycle.longValue(),
                letterCount == null ? defaultCount : letterCount.intValue(),
                AlphabetFactory.defaultAlphabets()
        );
        // Tag length and rounds are only set the first time, whether by this constructor or a
        // getter. Later values are ignored.
        if (tagLengthValue == null) {
            tagLengthValue = tagLength == null ? unsetMarker : tagLength.intValue();
        }
       if (roundsValue == null) {
    	    roundsValue = rounds == null ? defaultRounds : rounds.intValue();
        }
    }
    
    /**
     * Lazily-initialized number of rounds.
     */
    private static Integer roundsValue;

    /**
     * Gets the current number of rounds, initializing it to 2
     * if not yet set.
     *
     * @return the number of rounds
     */
    private static int getRounds() {
        // Once fixed at 2 here, the constructor's rounds argument no longer takes effect.
        if (roundsValue == null) {
        	roundsValue = defaultRounds;
        }
        return roundsValue;
    }
}
