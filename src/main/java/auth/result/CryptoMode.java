/*
 * Pairs each mode with an int code and builds a code-to-mode map at class load. Several codes are
 * shared: 1, 2 and 3 each belong to two constants.
 */
package auth.result;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

public enum CryptoMode {
    DECRYPT(2),
    ENCRYPT(1),
    PRIVATE_KEY(2),
    PUBLIC_KEY(1),
    SECRET_KEY(3),
    UNWRAP(4),
    WRAP(3);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * For 7 constants, mapCapacity gives 7/0.75+1, which truncates to 10. coerceAtLeast then
     * raises it to 16.
     */
    private static final Map<Integer, CryptoMode> codeMap = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(values().length), 16));

    public final int getCode() {
        return this.code;
    }

    private final int code;

    private CryptoMode(int codeVal) {
        this.code = codeVal;
    }

    static {
        // Runs after codeMap is initialised, because the field appears earlier in the source.
        // Later puts overwrite earlier ones, so the map ends with 1 to PUBLIC_KEY, 2 to
        // PRIVATE_KEY, 3 to WRAP and 4 to UNWRAP.
        for (CryptoMode cryptoMode : values()) {
            codeMap.put(Integer.valueOf(cryptoMode.code), cryptoMode);
        }
    }
}
