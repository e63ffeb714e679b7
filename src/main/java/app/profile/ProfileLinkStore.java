package app.profile;

import br.com.dalmevio.android.business.BlackBLL;
import br.com.dalmevio.android.model.BlackItem;
import br.com.dalmevio.android.model.DataModel;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.model.SessionMessage;

/** A chave longa do perfil, cifrada pela senha (o BlackBLL para SessionMessage). */
public class ProfileLinkStore extends BlackBLL {

    private ProfileItem toProfileItem(SessionMessage profile) {
        ProfileItem item = ProfileHasher.toProfileItem(profile);
        item.setPasswordHash(profile.getComment());
        return item;
    }

    public DataModel loadCertificate(SessionMessage profile) {
        BlackItem black = getBlackItemForProfile(toProfileItem(profile));
        return black == null ? null : ProfileHasher.copy(black, new DataModel());
    }

    public void prepareLink(SessionMessage profile) {
        profile.setCertificate(loadCertificate(profile));
    }

    public boolean saveLink(SessionMessage profile) {
        ProfileItem item = toProfileItem(profile);
        item.setBlack(ProfileHasher.copy(profile.getCertificate(), new BlackItem()));
        boolean saved = saveBlack(item);
        profile.getCertificate().setID(item.getBlack().getID());
        profile.getCertificate().setFk(item.getBlack().getFk());
        return saved;
    }
}
