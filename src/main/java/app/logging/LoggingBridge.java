/*
 * Implements EventTracker by forwarding each message straight to ClickTracer and returning
 * Unit.INSTANCE. Kotlin callers of these suspend-style methods therefore get a completed result
 * without suspending.
 */
package app.logging;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import tracing.ClickTracer;

public final class LoggingBridge implements EventTracker {

    @Override
    public Object logInfo(String mensagem, int code, Continuation<? super Unit> continuation) {
        ClickTracer.info(mensagem, code);
        return Unit.INSTANCE;
    }

    @Override
    public Object logError(String mensagem, Continuation<? super Unit> continuation) {
        ClickTracer.error(mensagem);
        return Unit.INSTANCE;
    }

    @Override
    public Object logException(String mensagem, Exception ex, Continuation<? super Unit> continuation) {
        ClickTracer.exception(mensagem, ex);
        return Unit.INSTANCE;
    }

    @Override
    public Object track(String email, Continuation<? super Unit> continuation) {
        // Email tracking is logged as info with code 0.
        ClickTracer.info(email, 0);
        return Unit.INSTANCE;
    }

    @Override
    public Object track(String action, WebErrorEvent webErrorEvent, Continuation<? super Unit> continuation) {
        // The action and the event's text form one message, tagged with the event's error code.
        ClickTracer.info(action + " " + webErrorEvent, webErrorEvent.getErrorCode());
        return Unit.INSTANCE;
    }
}
