package app.profile;

import br.com.dalmevio.android.business.BronzeLevelBLL;
import br.com.dalmevio.android.model.AbstractItem;
import br.com.dalmevio.android.model.CompanyItem;
import br.com.dalmevio.android.model.ProfileDetailItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.TokenItem;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import app.soap.CryptoUtils;

/**
 * Hash de nivel bronze do perfil (o BronzeLevelBLL para SessionMessage): cabecalho e dominios serializados,
 * e a troca de chave que o regrava com os dados que dele dependem.
 */
public class ProfileHasher extends BronzeLevelBLL {

    /** O perfil visto como ProfileItem: id, chaves de nivel bronze, detalhe e a mesma lista de dominios. */
    @SuppressWarnings("unchecked")
    static ProfileItem toProfileItem(SessionMessage profile) {
        ProfileItem item = new ProfileItem();
        item.setID(profile.getID());
        item.setBrokenKey(profile.getDigest());
        TokenItem token = new TokenItem();
        if (profile.getKeyBlock() != null) token.setHalfHash2(profile.getKeyBlock().getChecksum());
        item.setToken(token);
        item.setCompanies((List<CompanyItem>) (List<?>) profile.getExtraItems());
        item.setFavoriteCompanies((List<CompanyItem>) (List<?>) profile.getItems());
        if (profile.getHeader() != null) item.setProfileDetail(copy(profile.getHeader(), new ProfileDetailItem()));
        return item;
    }

    /** Copia um item no seu gemeo: os dois gravam os mesmos bytes. */
    static <T extends AbstractItem> T copy(AbstractItem from, T to) {
        try {
            to.deserialize(from.serialize());
            to.setID(from.getID());
            to.setFk(from.getFk());
            return to;
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] computeHash(SessionMessage profile) throws Exception {
        return serializeBronzeLevelDataWithoutRandom(toProfileItem(profile));
    }

    public void storeHash(SessionMessage profile) {
        try {
            LocalStore localStore = new LocalStore();
            localStore.countRecords(profile);
            long hash = CryptoUtils.sha1HashLong(computeHash(profile));
            byte[] hashBytes = ByteBuffer.allocate(4).putInt(CryptoUtils.sha1HashInt(hash)).array();
            profile.setSignature(Arrays.copyOfRange(hashBytes, 0, 2));
            profile.setExpiry(hash);
            profile.getKeyBlock().setChecksum(Arrays.copyOfRange(hashBytes, 2, 4));
            new ProfileAccessStore().saveRecord(profile, false);
            new DomainMapper().saveDomains(profile);
            new ProfileKeyStore().saveKey(profile);
            ProfileManager.getInstance().upsertProfile(profile);
            localStore.saveAllDataComUpWithNewKey(toProfileItem(profile));
        } catch (Exception e) {
            // como no BronzeLevelBLL, a falha nao interrompe
        }
    }
}
