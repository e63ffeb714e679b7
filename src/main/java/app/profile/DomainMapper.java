package app.profile;

import br.com.dalmevio.android.business.CompanyBLL;
import br.com.dalmevio.android.model.CompanyItem;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.model.SessionMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Os dominios do perfil (o CompanyBLL para SessionMessage). Os dominios do perfil ficam em extraItems
 * e os favoritos em items; a troca de chave e a do ProfileHasher.
 */
public class DomainMapper extends CompanyBLL {

    @SuppressWarnings("unchecked")
    private void setFavorites(SessionMessage profile, ProfileItem item) {
        profile.setItems((List<DomainModel>) (List<?>) item.getFavoriteCompanies());
    }

    public List<DomainModel> extractDomains(SessionMessage profile) {
        return new ArrayList<DomainModel>(getCompanies(ProfileHasher.toProfileItem(profile)));
    }

    public List<DomainModel> buildDomainList(SessionMessage profile) {
        return new ArrayList<DomainModel>(getFavoriteCompanies(ProfileHasher.toProfileItem(profile)));
    }

    public boolean saveDomains(SessionMessage profile) {
        ProfileItem item = ProfileHasher.toProfileItem(profile);
        saveAllCompanies(item);
        setFavorites(profile, item);
        return true;
    }

    public boolean saveDomain(SessionMessage profile, DomainModel domain, boolean performKeyExchange) {
        ProfileItem item = ProfileHasher.toProfileItem(profile);
        boolean result = saveCompany(item, (CompanyItem) domain);
        setFavorites(profile, item);
        if (result & performKeyExchange)
            new ProfileHasher().storeHash(profile);
        return result;
    }

    public boolean linkDomain(SessionMessage profile, DomainModel domain, boolean performKeyExchange) {
        ProfileItem item = ProfileHasher.toProfileItem(profile);
        boolean result = deleteCompany(item, (CompanyItem) domain, false);
        setFavorites(profile, item);
        if (result & performKeyExchange)
            new ProfileHasher().storeHash(profile);
        return result;
    }

    public DomainModel findDomain(SessionMessage profile, int domainId) {
        return getCompanyFromDomainId(ProfileHasher.toProfileItem(profile), domainId);
    }

    public DomainModel loadDomain(int uniqueCode) {
        for (DomainModel domain : ProfileManager.getInstance().getActiveProfile().getExtraItems())
            if (domain.getUniqueCode() == uniqueCode)
                return domain;
        return null;
    }

    public DomainModel toDomainModel(String simpleCode) {
        for (DomainModel domain : ProfileManager.getInstance().getActiveProfile().getExtraItems())
            if (domain.getSimpleCode() != null && domain.getSimpleCode().equalsIgnoreCase(simpleCode))
                return domain;
        return null;
    }

    public DomainModel toDomain(SessionMessage profile, String[] data, boolean favorite) {
        if (data == null || data.length != 9)
            return null;
        DomainModel domain = createCompanyItem(data, favorite);
        return saveDomain(profile, domain, true) ? domain : null;
    }

    public DomainModel map(SessionMessage profile, String[] data, boolean favorite) {
        return toDomain(profile, data, favorite);
    }
}
