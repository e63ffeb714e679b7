package app.logging;

import app.core.LambdaTracer;

import d9.t_2;

import h9.d_2;

public final class LoggingBridge implements EventTracker {

    @Override
    public Object logInfo(String mensagem, int tentativa, d_2<? super t_2> continuation) {
        LambdaTracer.info(mensagem, tentativa);
        return t_2.a;
    }

    @Override
    public Object logError(String mensagem, d_2<? super t_2> continuation) {
        LambdaTracer.error(mensagem);
        return t_2.a;
    }

    @Override
    public Object logException(String mensagem, Exception ex, d_2<? super t_2> continuation) {
        LambdaTracer.exception(mensagem, ex);
        return t_2.a;
    }
}
