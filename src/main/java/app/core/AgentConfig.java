package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared settings: the log tag prefix, the debug flag and the initialization state.
 */
public class AgentConfig {

    public static String prefix = "dtx";
    public static boolean debug = false;
    /**
     * Atomic so that threads can test and set the flag without a lock.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);
}
