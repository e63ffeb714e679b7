package br.com.dalmevio.android.business.helper;

import android.content.Context;

/**
 * Guarda o contexto da aplicacao para as camadas de negocio e persistencia.
 * Deve ser informado (setContext) no inicio da aplicacao, antes de qualquer getInstance().
 */
public class ApplicationHelper {

    private static Context context;

    public static void setContext(Context pContext) {
        context = pContext == null ? null : pContext.getApplicationContext();
    }

    public static Context getStaticContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
