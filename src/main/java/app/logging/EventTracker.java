/*
 * Declares three logging operations in Kotlin suspend-function form: each takes a Continuation and
 * returns an Object result.
 */
package app.logging;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface EventTracker {
    Object logInfo(String mensagem, int tentativa, Continuation<? super Unit> continuation);
    Object logError(String mensagem, Continuation<? super Unit> continuation);
    Object logException(String mensagem, Exception ex, Continuation<? super Unit> continuation);
}
