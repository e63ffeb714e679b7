package br.com.dalmevio.android.business;

import android.util.Log;

import br.com.dalmevio.android.business.helper.SilverHelper;
import br.com.dalmevio.android.dto.DomainConfigurationDTO;
import br.com.dalmevio.android.dto.DomainDTO;
import br.com.dalmevio.android.model.CompanyItem;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.persistence.ProfileDAL;
import br.com.dalmevio.android.util.AshUtil;
import br.com.dalmevio.android.util.CryptoUtil;
import br.com.dalmevio.android.util.KeyUtil;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe responsável pela gestão dos perfis
 * estabelecidos na app, realizando a gestão
 * operações básicas sobre si, possuindo uma
 * </p>
 * referência para o perfil atualmente
 * logado.
 * </p>
 * </p>
 * Lista de Operações:
 * </p>
 * - Login
 * - Logoff
 * - Obtenção de perfis
 * disponíveis para login
 * - Obtenção de um perfil
 * para login por ID
 * - Criação de perfil
 * - Salvamento de perfil
 * - Deleção de perfil
 * - Deleção de todos os perfis
 * </p>
 */
public class ProfileBLL extends SilverHelper {
    protected static ProfileBLL instance;
    public static final String PROFILE_ID = "profileId";
    public static final String PROFILE_NAME = "profileName";

    /**
     * Built at field initialization from getContext(), so a context must be available when the
     * singleton is first created.
     */
    private ProfileDAL profileDAL = new ProfileDAL(getContext());

    /* Perfil correntemente logado na app */
    private ProfileItem loggedProfile = null;

    /**
     * Construtor padrão
     */
    private ProfileBLL() {

    }

    /**
     * Gestão de intancia
     */
    public static ProfileBLL getInstance() {
        if (instance == null) {
            instance = new ProfileBLL();
        }
        return instance;
    }

    /**
     * Recupera o perfil logado atualmente
     * @return ProfileItem - Perfil logado
     */
    public ProfileItem getLoggedProfile() {
        return loggedProfile;
    }

    /**
     * Options de logoff, retirando a referência
     * do perfil logado, dessa forma, permitindo
     * um novo login.
     */
    public void logoff() {
        loggedProfile = null;
    }

    /**
     * Lista todos os perfis possíveis da app,
     * criando um item de gestão para cada
     * perfil e a ordenando através de um
     * comparator
     * @return List<ProfileItem> - Perfis criados
     */
    public List<ProfileItem> getAvailableProfiles() {
        List<ProfileItem> profiles = new ArrayList<>();
        try {
            List<EntryItem> profileEntryItems = profileDAL.getProfileEntries();
            for (EntryItem item : profileEntryItems) {
                ProfileItem profileItem = convertEntryToProfileItem(item);
                if (profileItem != null)
                    profiles.add(profileItem);
            }
            Collections.sort(profiles, new ProfileComparator());
        } catch (Exception e) {
            Log.e(ProfileBLL.class.getSimpleName(), "Erro ao recuperar a lista de perfis cadastrado", e);
        }
        return profiles;
    }

    /**
     * Lista os perfis disponíveis para login,
     * adicionando em uma lista de strings todos
     * os possíveis perfis com os dados compatíveis
     * para exibição no login
     * @return ArrayList<HashMap<String, String>> - Perfis para login
     */
    public ArrayList<HashMap<String, String>> getAvailableProfilesForLogin() {
        try {
            List<ProfileItem> profileItems = getAvailableProfiles();
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            for (ProfileItem profile : profileItems) {
                HashMap<String, String> map = new HashMap<>();
                map.put(PROFILE_ID, String.valueOf(profile.getID()));
                map.put(PROFILE_NAME, profile.getName());
                list.add(map);
            }
            return list;
        } catch (Exception ex) { }
        return new ArrayList<>();
    }

    /**
     * Recupera um perfil com base em um ID configurado
     * @param profId - ID do perfil para retorno
     * @return ProfileItem - Perfil a ser retornado
     */
    public ProfileItem getProfile(int profId) {
        EntryItem profileEntry = profileDAL.getProfileEntry(profId);

        if (profileEntry != null) {
            return convertEntryToProfileItem(profileEntry);
        } else {
            return null;
        }
    }

    /**
     * Matching ignores case and never matches a blank stored name. The first match in sorted order
     * wins.
     */
    public ProfileItem getProfileByName(String profileName) {
        try {
            List<ProfileItem> profileItems = getAvailableProfiles();
            for (ProfileItem profileItem : profileItems) {
                if (StringUtils.isNotBlank(profileItem.getName()) && StringUtils.equalsIgnoreCase(profileItem.getName(), profileName))
                    return profileItem;
            }
            return null;
        } catch (Exception ex) {
             ex.printStackTrace();
        }
        return null;
    }

    /**
     * A profile without a token throws in the loop, which ends the whole search with null instead
     * of skipping that profile.
     */
    public ProfileItem getProfileByTokenId(long tokenId) {
        try {
            List<ProfileItem> profileItems = getAvailableProfiles();
            for (ProfileItem profileItem : profileItems)
                if (profileItem.getToken().getTokenID() == tokenId)
                    return profileItem;
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Carrega todos os dados relativos as
     * informações referentes ao perfil
     * @param profile - Perfil cujos dados serão carregados
     */
    private void loadProfileData(ProfileItem profile) {
        profile.setBlack(new BlackBLL().getBlackItemForProfile(profile));
        Preconditions.checkNotNull(profile.getBlack().getLongKey());

        profile.setToken(new TokenBLL().getToken(profile));
        Preconditions.checkNotNull(profile.getToken().getHalfHash2());

        profile.setProfileDetail(new ProfileDetailBLL().getProfileDetail(profile));
        CompanyBLL companyBLL = new CompanyBLL();
        profile.setCompanies(companyBLL.getCompanies(profile));
        profile.setFavoriteCompanies(companyBLL.getFavoriteCompanies(profile));
    }

    /**
     * Salva um novo perfil no sistema, capaz de criar
     * uma camada de proteção aos dados sensíveis
     * @param profileItem - Perfil que contém dafos a serem salvos
     * @return boolean - Validação do salvamento
     */
    public boolean saveNewProfile(ProfileItem profileItem) {
        try {
            if (!saveProfile(profileItem))
                return false;
            new BlackBLL().saveBlack(profileItem);
            new TokenBLL().saveToken(profileItem);
            new CompanyBLL().saveAllCompanies(profileItem);
            new ProfileDetailBLL().saveProfileDetail(profileItem, true);
            return true;
        } catch (Exception ex) { }

        return false;
    }

    /**
     * Black and token records are not written here, only the profile, its companies and its
     * details.
     */
    public boolean saveSyncedProfile(ProfileItem profileItem) {
        try {
            saveProfile(profileItem);
            new CompanyBLL().saveAllCompanies(profileItem);
            new ProfileDetailBLL().saveProfileDetail(profileItem, true);
            return true;
        } catch (Exception ex) {}

        return false;
    }

    /**
     * Salva os dados do perfil em si, caso ele
     * possua um ID ele fará update, caso contrário,
     * salvará na base de dados como um novo perfil,
     * registrando-o no sistema
     * @param profileItem - Perfil que possui os dados a serem salvos
     * @return boolean - Validação do salvamento
     */
    public boolean saveProfile(ProfileItem profileItem) {
        try {
            if(profileItem.getID() > -1){
                if(profileDAL.updateProfileItem(convertObjectToEntryItem(profileItem)) > 0){
                    return true;
                }
            } else {
                profileItem.setID((int)profileDAL.insertProfileItem(convertObjectToEntryItem(profileItem)));
                if(profileItem.getID() > 0){
                    return true;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Returns true when a profile with this name already exists, ignoring case.
     */
    public boolean validateProfileName(String name) {
        try {
            ProfileItem profileItem = getProfileByName(name);
            if (profileItem != null)
                return true;
        } catch (Exception ex) { }

        return false;
    }

    /**
     * Converte uma EntryItem relativo a um profile a um ProfileItem.
     * </p>
     * Sequência de ações:
     * 1 - Cria um novo objeto de gestão de perfil
     * 2 - Converte o EntryItem para o objeto de gestão
     *     realizando o parse dos dados
     * 3 - Retorna o objeto de gestão, ou null em caso de falha
     *
     * @param item - Item a ser convertido
     * @return ProfileItem - objeto de gestão, profile, convertido
     */
    private ProfileItem convertEntryToProfileItem(EntryItem item) {
        ProfileItem profileItem = new ProfileItem();
        try {
            convertEntryItemToObjectItem(item, profileItem);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return profileItem;
    }

    /**
     * Cria um novo perfil
     * @return ProfileItem
     */
    public ProfileItem createNewProfile(long sessionID, String profileName, String emailAddress,String phoneNumber, String loginPassword, Long tokenID, byte[] tokenKey, byte[] sharedKey) throws Exception {
        ProfileItem profile = new ProfileItem();
        profile.setName(profileName);
        // The stored hash is SHA-1 of the hex text of the password's bytes in the platform default
        // charset. Login must derive it the same way.
        profile.setPasswordHash(CryptoUtil.generateSHA1Hash(String.valueOf(AshUtil.getHexStringFromBytes(loginPassword.getBytes()))));

        // ID da sessão/instâncias ativa da app
        profile.setSessionID(sessionID);

        // Gera uma chave aleatória para uso no protocolo bronze
        profile.setBrokenKey(KeyUtil.generateRandomKey(16));

        // Chave que foi obtida a partir do backend webservice
        profile.setSharedKey(sharedKey);

        // Only the first profile created becomes the default.
        profile.setDefaultProfile(getInstance().getAvailableProfiles().size() == 0);

        new BlackBLL().fillBlackItemForProfile(profile);

        profile.setProfileDetail(new ProfileDetailBLL().createProfileDetailItem(emailAddress, phoneNumber));

        profile.setToken(new TokenBLL().createTokenItem(tokenID, tokenKey));

        return profile;
    }

    public ProfileItem createRecoveryProfile(long sessionID, String profileName, String emailAddress, String phoneNumber, String loginPassword, long tokenID, byte[] tokenKey, byte[] sharedKey) throws Exception {
        ProfileItem profile = createNewProfile(sessionID, profileName, emailAddress, phoneNumber, loginPassword, tokenID, tokenKey, sharedKey);

        return profile;
    }

    /**
     * Seleciona um perfil de um item de uma lista
     * através do ID de perfil e de uma senha.
     *
     * Os dados do perfil são carregados e o perfil
     * é tentado ser logado com os dados fornecidos
     * @param profileItemId - ID de referência do perfil
     * @param loginPassword - Senha de referência do perfil
     * @return boolean - Validação do login
     */
    public boolean performUserProfileLogin(int profileItemId, String loginPassword){
        try {
            ProfileItem profileItem = getProfile(profileItemId);
            Preconditions.checkNotNull(profileItem);

            profileItem.setPasswordHash(CryptoUtil.generateSHA1Hash(String.valueOf(AshUtil.getHexStringFromBytes(loginPassword.getBytes()))));
            loadProfileData(profileItem);

            if (performLevel2HashVerification(profileItem)){
                profileItem.setPasswordHash(null);
                loggedProfile = profileItem;

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Same check as performUserProfileLogin, but the logged profile is left untouched.
     */
    public boolean checkUserProfileLogin(int profileItemId, String loginPassword) {
        try {
            ProfileItem profileItem = getProfile(profileItemId);
            Preconditions.checkNotNull(profileItem);

            profileItem.setPasswordHash(CryptoUtil.generateSHA1Hash(String.valueOf(AshUtil.getHexStringFromBytes(loginPassword.getBytes()))));
            loadProfileData(profileItem);

            if (performLevel2HashVerification(profileItem)) {
                profileItem.setPasswordHash(null);
                return true;
            }
        } catch (Exception ex) { }
        return false;
    }

    /**
     * Realiza a verificação do hash de nível 2
     * @param itemData - Perfil cujos hashes serão verificados
     * @return boolean - Validação do resultado da verificação
     */
    private boolean performLevel2HashVerification(ProfileItem itemData){
        try {
            Preconditions.checkNotNull(itemData);

            BronzeLevelBLL bronzeLevelBLL = new BronzeLevelBLL();
            byte[] tempHashData = bronzeLevelBLL.serializeBronzeLevelDataWithoutRandom(itemData);
            long level2HashData = CryptoUtil.computesLongHash(tempHashData);
            int level2HashInt = CryptoUtil.computesIntHash(level2HashData);

            long level2InputData = itemData.getHashLong();
            int intInputData = ByteBuffer.allocate(4).put(itemData.getHalfHash1()).
                    put(itemData.getToken().getHalfHash2()).getInt(0);

            return ((level2HashData == level2InputData) & (level2HashInt == intInputData)) ? true : false;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Deleta uma entrada de profile com base
     * no item correspondente.
     *
     * Fluxo de deleção:
     * 1 - Deleta o black do profile
     * 2 - Deleta a categoria de empresas do profile
     * 3 - Deleta os detalhes de profile
     * 4 - Deleta o token correspondente
     * 5 - Deleta o profile
     *
     * @param profileItem - Profile a ser deletado
     * @return boolean - Validação do processo
     */
    public boolean deleteProfile(ProfileItem profileItem) {
        try {
            new BlackBLL().deleteBlackForProfile(profileItem.getID());
            new CompanyBLL().deleteCompanyForProfile(profileItem.getID());
            new ProfileDetailBLL().deleteProfileDetailForProfile(profileItem.getID());
            new TokenBLL().deleteTokenForProfile(profileItem.getID());

            if (profileDAL.deleteProfileItem(profileItem.getID()) > 0)
                return true;
        } catch (Exception ex) { }
        return false;
    }

    /**
     * Unlike deleteProfile, exceptions propagate. The result reflects only the profile table.
     */
    public boolean deleteAllProfiles() {
        new BlackBLL().deleteAllBlacks();
        new CompanyBLL().deleteAllCompanies();
        new ProfileDetailBLL().deleteAllProfileDetails();
        new TokenBLL().deleteAllTokens();
        return profileDAL.deleteAllProfiles() > 0;
    }

    /**
     * Name and validity flag are copied together, and only when the file name is not blank. Blank
     * detail fields in the file keep the saved values. Each file company replaces any saved
     * company with the same domain id and must be a DomainDTO, or the cast throws. A configuration
     * with code 0 sets its favorite flag ("1" means favorite).
     */
    public void mergeSyncedProfile(ProfileItem fileProfile, ProfileItem savedProfile, boolean isSavingSync) {
        if (StringUtils.isNotBlank(fileProfile.getName())) {
            savedProfile.setName(fileProfile.getName());
            savedProfile.setValided(fileProfile.isValided());
        }

        // Becomes the default only when no profile is stored yet.
        if (getInstance().getAvailableProfilesForLogin().size() == 0)
            savedProfile.setDefaultProfile(true);

        if (StringUtils.isNotBlank(fileProfile.getProfileDetail().getEmailAddress()))
            savedProfile.getProfileDetail().setEmailAddress(fileProfile.getProfileDetail().getEmailAddress());

        if (StringUtils.isNotBlank(fileProfile.getProfileDetail().getPhoneNumber()))
            savedProfile.getProfileDetail().setPhoneNumber((fileProfile.getProfileDetail().getPhoneNumber()));

        if (StringUtils.isNotBlank(fileProfile.getProfileDetail().getAddPhoneNumber()))
            savedProfile.getProfileDetail().setAddPhoneNumber(fileProfile.getProfileDetail().getAddPhoneNumber());

        CompanyBLL companyBLL = new CompanyBLL();
        boolean hasFavoriteCompany = false;
        for (CompanyItem companyItem : fileProfile.getCompanies()) {
            CompanyItem savedProfileCompanyItem = companyBLL.getCompanyFromDomainId(savedProfile, companyItem.getDomainId());
            companyItem.setFavorite(savedProfileCompanyItem != null && savedProfileCompanyItem.isFavorite());
            companyItem.setFavorite(true);
            if (savedProfileCompanyItem != null)
                companyBLL.deleteCompany(savedProfile, savedProfileCompanyItem, false);
            for (DomainConfigurationDTO configuration : ((DomainDTO) companyItem).getDomainConfigurations()) {
                if (configuration.getCode() == 0) {
                    companyItem.setFavorite(configuration.getValue().equals("1"));
                    if (companyItem.isFavorite())
                        hasFavoriteCompany = true;
                }
            }
            savedProfile.getCompanies().add(companyItem);
        }

        // If no code 0 configuration marked a favorite, the first company is made the favorite.
        if (!hasFavoriteCompany && savedProfile.getCompanies().size() > 0)
            savedProfile.getCompanies().get(0).setFavorite(true);
    }

    /**
     * Realiza a ordenação de profiles
     */
    class ProfileComparator implements Comparator<ProfileItem> {

        @Override
        public int compare(ProfileItem lhs, ProfileItem rhs) {
            if (lhs.getName() != null && rhs.getName() != null) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
            return -1;
        }
    }
}
