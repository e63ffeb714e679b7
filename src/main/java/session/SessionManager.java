package session;

import app.profile.ProfileManager;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.model.SessionMessage;

/**
 * A sessao do usuario: o perfil com que fez login (nula antes do login ou depois do logout)
 * e o contexto da aplicacao (getContext, do ApplicationHelper).
 */
public class SessionManager extends ApplicationHelper {

    public static SessionMessage getSession() {
        return ProfileManager.getInstance().getActiveProfile();
    }

    public static SessionMessage getCurrentSession() {
        return getSession();
    }
}
