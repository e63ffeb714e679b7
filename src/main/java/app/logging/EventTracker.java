package app.logging;

import d9.t_2;

import h9.d_2;

public interface EventTracker {
    Object logInfo(String mensagem, int tentativa, d_2<? super t_2> continuation);
    Object logError(String mensagem, d_2<? super t_2> continuation);
    Object logException(String mensagem, Exception ex, d_2<? super t_2> continuation);
}
