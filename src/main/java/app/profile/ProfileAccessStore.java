package app.profile;

import br.com.dalmevio.android.model.BaseModel;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.model.CodePair;
import br.com.dalmevio.android.model.SessionMessage;

import br.com.dalmevio.android.business.helper.BronzeHelper;
import br.com.dalmevio.android.persistence.ProfileDetailDAL;

public class ProfileAccessStore extends BronzeHelper {

    private ProfileDetailDAL store;

    public ProfileAccessStore() {
        store = new ProfileDetailDAL(getContext());
    }

    private CodePair toRecord(EntryItem binaryChunk) {
        CodePair record = new CodePair();
        try {
            convertEntryItemToObjectItem(binaryChunk, record);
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
        return (store.deleteAllProfileDetails() > 0 ? true : false);
    }

    public boolean recordExists(Integer profileId) {
        try {
            return (store.deleteProfileDetailForProfile(profileId) > 0 ? true : false);
        } catch (Exception ignored) {}
        return false;
    }

    public CodePair findRecordForProfile(SessionMessage profile) {
        setCryptoKey(profile.getDigest(), profile.getKeyBlock().getChecksum());
        EntryItem binaryChunk = store.getProfileDetailEntryForProfile(profile.getID());
        if (binaryChunk != null) {
            return toRecord(binaryChunk);
        }
        return null;
    }

    public boolean saveRecord(SessionMessage profile, boolean refreshSignature) {
        setCryptoKey(profile.getDigest(), profile.getKeyBlock().getChecksum());
        BaseModel baseModel = profile.getHeader();
        if (baseModel.getFk() == -1) {
            baseModel.setFk(profile.getID());
        }
        try {
            boolean status;
            if (baseModel.getID() > 0) {
                status = store.updateProfileDetailItem(convertObjectToEntryItem(baseModel)) > 0 ? true : false;
            } else {
                baseModel.setID((int) store.insertProfileDetailItem(convertObjectToEntryItem(baseModel)));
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
