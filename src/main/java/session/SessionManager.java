package session;

import android.content.Context;

import app.profile.ProfileManager;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.model.SessionMessage;

/**
 * A sessao do usuario: o perfil com login feito (ProfileManager; limpo no logout) e o contexto da aplicacao.
 */
public final class SessionManager {

    public static Context getContext() {
        return ApplicationHelper.getContext();
    }

    public static SessionMessage getSession() {
        return ProfileManager.getInstance().getActiveProfile();
    }

    public static SessionMessage getCurrentSession() {
        return getSession();
    }
}
