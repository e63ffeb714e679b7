package app.profile;

import android.util.Log;

import br.com.dalmevio.android.dto.DomainConfigurationDTO;
import br.com.dalmevio.android.dto.DomainDTO;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.SessionMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.soap.CryptoUtils;
import app.soap.ResponseParser;
import app.soap.RandomUtils;
import br.com.dalmevio.android.persistence.ProfileDAL;
import com.google.common.base.Preconditions;
import org.apache.commons.lang3.StringUtils;

import br.com.dalmevio.android.business.helper.SilverHelper;

public class ProfileManager extends SilverHelper {

    protected static ProfileManager instance;
    private SessionMessage activeProfile;
    private ProfileDAL store;

    private ProfileManager() {
        store = new ProfileDAL(getContext());
        activeProfile = null;
    }

    private SessionMessage toProfile(EntryItem binaryChunk) {
        SessionMessage profile = new SessionMessage();
        try {
            convertEntryItemToObjectItem(binaryChunk, profile);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            profile = null;
        }
        return profile;
    }

    public static ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    private void loadProfileParts(SessionMessage profile) {
        ProfileLinkStore certificateStore = new ProfileLinkStore();
        profile.setCertificate(certificateStore.loadCertificate(profile));
        Preconditions.checkNotNull(profile.getCertificate().getData());
        ProfileKeyStore keyStore = new ProfileKeyStore();
        profile.setKeyBlock(keyStore.findKeyForProfile(profile));
        Preconditions.checkNotNull(profile.getKeyBlock().getChecksum());
        ProfileAccessStore recordStore = new ProfileAccessStore();
        profile.setHeader(recordStore.findRecordForProfile(profile));
        DomainMapper domainMapper = new DomainMapper();
        profile.setExtraItems(domainMapper.extractDomains(profile));
        profile.setItems(domainMapper.buildDomainList(profile));
    }

    private boolean verifyChecksum(SessionMessage profile) {
        try {
            Preconditions.checkNotNull(profile);
            ProfileHasher signatureBlockStore = new ProfileHasher();
            long computedHash = CryptoUtils.sha1HashLong(signatureBlockStore.computeHash(profile));
            int computedChecksum = CryptoUtils.sha1HashInt(computedHash);
            long storedHash = profile.getExpiry();
            // The stored checksum is the prefix bytes followed by the key block data, read as one int
            byte[] storedChecksumBytes = ByteBuffer.allocate(4).put(profile.getSignature()).put(profile.getKeyBlock().getChecksum()).array();
            int storedChecksum = ByteBuffer.wrap(storedChecksumBytes).getInt();
            return computedHash == storedHash & computedChecksum == storedChecksum;
        } catch (Exception e) {}
        return false;
    }

    public boolean upsertProfile(SessionMessage profile) {
        try {
            boolean result;
            if (profile.getID() > -1) {
                result = store.updateProfileItem(convertObjectToEntryItem(profile)) > 0 ? true : false;
            } else {
                profile.setID((int) store.insertProfileItem(convertObjectToEntryItem(profile)));
                result = profile.getID() > 0 ? true : false;
            }
            return result;
        } catch (Exception e) {}
        return false;
    }

    public boolean saveProfile(SessionMessage profile) {
        // perfil novo: grava tambem a chave (black) e o token, sem os quais nao ha login
        if (profile.getID() < 0) return updateProfile(profile);
        try {
            upsertProfile(profile);
            DomainMapper domainMapper = new DomainMapper();
            domainMapper.saveDomains(profile);
            ProfileAccessStore recordStore = new ProfileAccessStore();
            recordStore.saveRecord(profile, true);
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    public boolean hasProfileNamed(String profileName) {
        try {
            SessionMessage temp = findProfileByName(profileName);
            if (temp != null) {
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    public boolean setPassword(int profileId, String password) {
        try {
            SessionMessage profile = findProfile(profileId);
            Preconditions.checkNotNull(profile);
            profile.setComment(CryptoUtils.encode(String.valueOf(ResponseParser.encodeToString(password.getBytes()))));
            loadProfileParts(profile);
            boolean isValidPassword = verifyChecksum(profile);
            if (isValidPassword) {
                profile.setComment(null);
            }
            return isValidPassword;
        } catch (Exception e) {}
        return false;
    }

    public SessionMessage buildProfile(long timestamp, String tag1, String tag2, String tag3, String password, Long serial, byte[] certificate, byte[] token) {
        SessionMessage profile = new SessionMessage();
        profile.setName(tag1);
        profile.setComment(CryptoUtils.encode(String.valueOf(ResponseParser.encodeToString(password.getBytes()))));
        profile.setTimestamp(timestamp);
        profile.setDigest(RandomUtils.generateRandom(16));
        profile.setToken(token);
        profile.setActive(getInstance().listProfiles().size() == 0 ? true : false);
        ProfileLinkStore certificateStore = new ProfileLinkStore();
        certificateStore.prepareLink(profile);
        ProfileAccessStore recordStore = new ProfileAccessStore();
        profile.setHeader(recordStore.createRecordWithExtra(tag2, tag3));
        ProfileKeyStore keyStore = new ProfileKeyStore();
        profile.setKeyBlock(keyStore.createKey(serial, certificate));
        return profile;
    }

    public SessionMessage buildProfileWithLongId(long timestamp, String tag1, String tag2, String tag3, String password, long serial, byte[] certificate, byte[] token) {
        return buildProfile(timestamp, tag1, tag2, tag3, password, serial, certificate, token);
    }

    public boolean reset() {
        ProfileLinkStore certStore = new ProfileLinkStore();
        certStore.deleteAllBlacks();
        DomainMapper domainMapper = new DomainMapper();
        domainMapper.deleteAllCompanies();
        ProfileAccessStore recordStore = new ProfileAccessStore();
        recordStore.hasRecords();
        ProfileKeyStore keyStore = new ProfileKeyStore();
        keyStore.hasKeys();
        return (store.deleteAllProfiles() > 0 ? true : false);
    }

    public boolean deleteProfile(SessionMessage profile) {
        try {
            ProfileLinkStore coreStore = new ProfileLinkStore();
            coreStore.deleteBlackForProfile(profile.getID());
            DomainMapper bridgeStore = new DomainMapper();
            bridgeStore.deleteCompanyForProfile(profile.getID());
            ProfileAccessStore recordStore = new ProfileAccessStore();
            recordStore.recordExists(profile.getID());
            ProfileKeyStore keyStore = new ProfileKeyStore();
            keyStore.keyExists(profile.getID());
            return (store.deleteProfileItem(profile.getID()) > 0 ? true : false);
        } catch (Exception ignored) {}
        return false;
    }

    public List<SessionMessage> listProfiles() {
        List<SessionMessage> mappedProfiles = new ArrayList<>();
        try {
            List<EntryItem> profiles = store.getProfileEntries();
            for (EntryItem binaryChunk : profiles) {
                SessionMessage convertedProfile = toProfile(binaryChunk);
                if (convertedProfile != null) {
                    mappedProfiles.add(convertedProfile);
                }
            }
            Collections.sort(mappedProfiles, new ProfileNameComparator());
        } catch (Exception e) {
            Log.e(ProfileManager.class.getSimpleName(), "Erro ao recuperar a lista de perfis cadastrado", e);
        }
        return mappedProfiles;
    }

    public ArrayList<HashMap<String, String>> listProfileMaps() {
        try {
            List<SessionMessage> profiles = listProfiles();
            ArrayList<HashMap<String, String>> stringProfileList = new ArrayList<>();
            for (SessionMessage profile : profiles) {
                HashMap<String, String> stringProfile = new HashMap();
                stringProfile.put("profileId", String.valueOf(profile.getID()));
                stringProfile.put("profileName", profile.getName());
                stringProfileList.add(stringProfile);
            }
            return stringProfileList;
        } catch (Exception e){}
        return new ArrayList<>();
    }

    public SessionMessage getActiveProfile() {
        return activeProfile;
    }

    public SessionMessage findProfile(int id) {
        EntryItem binaryChunk = store.getProfileEntry(id);
        if (binaryChunk != null) {
            return toProfile(binaryChunk);
        }
        return null;
    }

    public SessionMessage findProfileByName(String profileName) {
        try {
            List<SessionMessage> profiles = listProfiles();
            for (SessionMessage profile : profiles) {
                if (StringUtils.isNotBlank(profile.getName()) && StringUtils.equalsIgnoreCase(profile.getName(), profileName)) {
                    return profile;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public void clearActiveProfile() {
        activeProfile = null;
    }

    public void copyProfile(SessionMessage aiProfile, SessionMessage nbProfile, boolean useExistingEmbedding) {
        if (StringUtils.isNotBlank(aiProfile.getName())) {
            nbProfile.setName(aiProfile.getName());
            nbProfile.setExtended(aiProfile.isExtended());
        }
        if (getInstance().listProfileMaps().size() == 0) {
            nbProfile.setActive(true);
        }
        if (StringUtils.isNotBlank(aiProfile.getHeader().getPrimaryCode())) {
            nbProfile.getHeader().setPrimaryCode(aiProfile.getHeader().getPrimaryCode());
        }
        if (StringUtils.isNotBlank(aiProfile.getHeader().getSecondaryCode())) {
            nbProfile.getHeader().setSecondaryCode(aiProfile.getHeader().getSecondaryCode());
        }
        if (StringUtils.isNotBlank(aiProfile.getHeader().getTertiaryCode())) {
            nbProfile.getHeader().setTertiaryCode(aiProfile.getHeader().getTertiaryCode());
        }
        int favouriteDomains = 0;
        DomainMapper domainMapper = new DomainMapper();
        for (DomainModel domain : aiProfile.getExtraItems()) {
            DomainModel temp = domainMapper.findDomain(nbProfile, domain.getDomainId());
            domain.setFavorite(temp == null ? false : temp.isFavorite());
            domain.setFavorite(true);
            if (temp != null) {
                domainMapper.linkDomain(nbProfile, temp, false);
            }
            for (DomainConfigurationDTO domainConfiguration : ((DomainDTO)domain).getDomainConfigurations()) {
                if (domainConfiguration.getCode() == 0) {
                    domain.setFavorite(domainConfiguration.getValue().equals("1") ? true : false);
                    if (domain.isFavorite()) {
                        favouriteDomains++;
                    }
                }
            }
            nbProfile.getExtraItems().add(domain);
        }
        if (favouriteDomains == 0) {
            if (nbProfile.getExtraItems().size() > 0) {
                nbProfile.getExtraItems().get(0).setFavorite(true);
            }
        }
    }

    public boolean login(int profileId, String password) {
        try {
            SessionMessage profile = findProfile(profileId);
            Preconditions.checkNotNull(profile);
            profile.setComment(CryptoUtils.encode(String.valueOf(ResponseParser.encodeToString(password.getBytes()))));
            loadProfileParts(profile);
            boolean isValidPassword = verifyChecksum(profile);
            if (isValidPassword) {
                profile.setComment(null);
                activeProfile = profile;
            }
            return isValidPassword;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean updateProfile(SessionMessage profile) {
        try {
            if (!upsertProfile(profile))
                return false;
            ProfileLinkStore coreStore = new ProfileLinkStore();
            coreStore.saveLink(profile);
            ProfileKeyStore keyStore = new ProfileKeyStore();
            keyStore.saveKey(profile);
            DomainMapper bridgeStore = new DomainMapper();
            bridgeStore.saveDomains(profile);
            ProfileAccessStore recordStore = new ProfileAccessStore();
            recordStore.saveRecord(profile, true);
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    class ProfileNameComparator implements Comparator<SessionMessage> {

        @Override
        public int compare(SessionMessage p1, SessionMessage p2) {
            if (p1.getName() != null && p2.getName() != null) {
                return p1.getName().compareToIgnoreCase(p2.getName());
            }
            return -1;
        }

    }

}
