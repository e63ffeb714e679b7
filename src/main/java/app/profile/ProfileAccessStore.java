package app.profile;

import br.com.dalmevio.android.model.BaseModel;
import br.com.dalmevio.android.model.BinaryChunk;
import br.com.dalmevio.android.model.CodePair;
import br.com.dalmevio.android.model.SessionMessage;

import app.base.BaseStore;
import app.data.SizeDao;

public class ProfileAccessStore extends BaseStore {

    private SizeDao store;

    public ProfileAccessStore() {
        store = new SizeDao(getContext());
    }

    private CodePair toRecord(BinaryChunk binaryChunk) {
        CodePair record = new CodePair();
        try {
            populate(binaryChunk, record);
        } catch (Exception e) {}
        return record;
    }

    public CodePair createRecord(String primaryCode) {
        CodePair record = new CodePair();
        record.setPrimaryCode(primaryCode);
        return record;
    }

    public CodePair createRecordWithExtra(String primaryCode, String secondaryCode) {
        CodePair record = createRecord(primaryCode);
        record.setSecondaryCode(secondaryCode);
        return record;
    }

    public boolean hasRecords() {
        return (store.clearAll() > 0 ? true : false);
    }

    public boolean recordExists(Integer profileId) {
        try {
            return (store.removeByGusto(profileId) > 0 ? true : false);
        } catch (Exception ignored) {}
        return false;
    }

    public CodePair findRecordForProfile(SessionMessage profile) {
        verifyIntegrity(profile.getDigest(), profile.getKeyBlock().getData());
        BinaryChunk binaryChunk = store.fetchByGusto(profile.getID());
        if (binaryChunk != null) {
            return toRecord(binaryChunk);
        }
        return null;
    }

    public boolean saveRecord(SessionMessage profile, boolean refreshSignature) {
        verifyIntegrity(profile.getDigest(), profile.getKeyBlock().getData());
        BaseModel baseModel = profile.getHeader();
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
        } catch (Exception e) {}
        return false;
    }

}
