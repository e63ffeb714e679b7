package app.profile;

import br.com.dalmevio.android.model.BaseModel;
import br.com.dalmevio.android.model.BinaryChunk;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.KeyBlock;

import app.base.BaseKeyStore;
import app.data.ToppingDao;

public class ProfileKeyStore extends BaseKeyStore {

    private ToppingDao store;

    public ProfileKeyStore() {
        store = new ToppingDao(getContext());
    }

    private KeyBlock toKey(BinaryChunk binaryChunk) {
        KeyBlock key = new KeyBlock();
        try {
            populate(binaryChunk, key);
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
        return (store.clearAll() > 0 ? true : false);
    }

    public boolean keyExists(Integer profileId) {
        try {
            return (store.removeByGusto(profileId) > 0 ? true : false);
        } catch (Exception ignored) {}
        return false;
    }

    public KeyBlock findKeyForProfile(SessionMessage profile) {
        checkCertificate(profile.getCertificate().getData());
        BinaryChunk binaryChunk = store.fetchByGusto(profile.getID());
        if (binaryChunk != null ) {
            return toKey(binaryChunk);
        }
        return null;
    }

    public boolean saveKey(SessionMessage profile) {
        return saveKeyWithUpdate(profile, false);
    }

    public boolean saveKeyWithUpdate(SessionMessage profile, boolean refreshSignature) {
        checkCertificate(profile.getCertificate().getData());
        BaseModel baseModel = profile.getKeyBlock();
        if (baseModel.getFk() == -1) {
            baseModel.setFk(profile.getID());
        }
        try {
            boolean status;
            if (baseModel.getID() > 0) {
                status = store.update(toEntity(baseModel)) > 0 ? true : false;
            } else {
                baseModel.setID((int) store.insert(toEntity(baseModel)));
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
