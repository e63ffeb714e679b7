/*
 * Pairs each error constant with a unique int code and builds a code-to-constant map at class
 * load. Companion.fromCode uses that map to turn a possibly null Integer into a constant.
 */
package auth.result;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

public enum ErrorCode {
    INVALID_SESSION_ID(603),
    RUNNING_IN_EMULATOR(602),
    DEVELOPER_MODE_ON(601),
    DEVICE_IS_ROOTED(600),
    GOOGLEPLAY_SERVICES_ERROR(604),
    UNKNOWN_ERROR(666);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ErrorCode fromCode(Integer num) {
            // Only null maps to UNKNOWN_ERROR. A code absent from the map returns null:
            // fromCode(600) gives DEVICE_IS_ROOTED, while fromCode(700) gives null.
            if (num == null) {
                return ErrorCode.UNKNOWN_ERROR;
            }
            return (ErrorCode) ErrorCode.getCodeMap().get(num);
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * For 6 constants, mapCapacity gives 6/0.75+1=9, which coerceAtLeast raises to 16.
     */
    private static final Map<Integer, ErrorCode> codeMap = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(values().length), 16));

    public static final Map getCodeMap() {
        return codeMap;
    }

    public final int getCode() {
        return this.code;
    }

    private final int code;

    private ErrorCode(int codeVal) {
        this.code = codeVal;
    }

    static {
        for (ErrorCode errorCode : values()) {
            // All codes are distinct here, so every constant stays reachable from the map.
            codeMap.put(Integer.valueOf(errorCode.code), errorCode);
        }
    }
}
