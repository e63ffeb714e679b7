package app.profile;

import br.com.dalmevio.android.model.BaseModel;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.KeyBlock;

import br.com.dalmevio.android.business.helper.GoldHelper;
import br.com.dalmevio.android.persistence.TokenDAL;

public class ProfileKeyStore extends GoldHelper {

    private TokenDAL store;

    public ProfileKeyStore() {
        store = new TokenDAL(getContext());
    }

    private KeyBlock toKey(EntryItem binaryChunk) {
        KeyBlock key = new KeyBlock();
        try {
            convertEntryItemToObjectItem(binaryChunk, key);
        } catch (Exception e) {}
        return key;
    }

    public KeyBlock createKey(Long serial, byte[] PK) {
        KeyBlock key = new KeyBlock();
        key.setSerial(serial);
        key.setPublicKey(PK);
        return key;
    }

    public boolean hasKeys() {
        return (store.deleteAllToken() > 0 ? true : false);
    }

    public boolean keyExists(Integer profileId) {
        try {
            return (store.deleteTokenForProfile(profileId) > 0 ? true : false);
        } catch (Exception ignored) {}
        return false;
    }

    public KeyBlock findKeyForProfile(SessionMessage profile) {
        setCryptoKey(profile.getCertificate().getData());
        EntryItem binaryChunk = store.getTokenEntryForProfile(profile.getID());
        if (binaryChunk != null ) {
            return toKey(binaryChunk);
        }
        return null;
    }

    public boolean saveKey(SessionMessage profile) {
        return saveKeyWithUpdate(profile, false);
    }

    public boolean saveKeyWithUpdate(SessionMessage profile, boolean refreshSignature) {
        setCryptoKey(profile.getCertificate().getData());
        BaseModel baseModel = profile.getKeyBlock();
        if (baseModel.getFk() == -1) {
            baseModel.setFk(profile.getID());
        }
        try {
            boolean status;
            if (baseModel.getID() > 0) {
                status = store.updateTokenItem(convertObjectToEntryItem(baseModel)) > 0 ? true : false;
            } else {
                baseModel.setID((int) store.insertTokenItem(convertObjectToEntryItem(baseModel)));
                status = baseModel.getID() > 0 ? true : false;
            }
            if (refreshSignature & status) {
                ProfileHasher signatureBlockStore = new ProfileHasher();
                signatureBlockStore.storeHash(profile);
            }
            return status;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

}
