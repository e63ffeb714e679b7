package helpers;

import android.content.Context;

import app.profile.DomainMapper;
import app.profile.ProfileManager;
import br.com.dalmevio.android.model.DomainModel;

/**
 * Remocao de um dominio do perfil ativo (a tela de dominios, menu de contexto): apaga o dominio e refaz os favoritos
 * e o hash do perfil pelo DomainMapper (o CompanyBLL.deleteCompany da copia antiga).
 */
public class DomainRemovalChecker {

    private final Context context;

    public DomainRemovalChecker(Context context) {
        this.context = context;
    }

    public boolean removeDomain(DomainModel domain) {
        return new DomainMapper().linkDomain(ProfileManager.getInstance().getActiveProfile(), domain, true);
    }
}
