package app.sync;

import br.com.quatelio.dalmevio.structure.CommunicationKeys;
import br.com.dalmevio.android.dto.ActivatedTokenDTO;
import br.com.dalmevio.android.dto.CommunicationSessionDTO;
import br.com.dalmevio.android.dto.DomainDTO;
import br.com.dalmevio.android.dto.ProfileRecoveryDTO;
import br.com.dalmevio.android.dto.UserProfileDataSyncDTO;
import br.com.dalmevio.android.model.CodePair;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS;
import br.com.unipassbra.android.R;

import java.util.ArrayList;

import br.com.dalmevio.android.type.ServerResponseValidationStatus;

import app.soap.WebServiceClient;
import app.soap.DataValidator;
import app.soap.ResponseParser;
import app.soap.CodeBuilder;
import app.soap.AppConstants;
import app.soap.CryptoUtils;
import app.soap.DeviceInfo;

import app.profile.DomainMapper;
import app.profile.ProfileManager;
import app.profile.AppRegistry;

import com.google.gson.Gson;

import br.com.dalmevio.android.legacy.LegacyFacade;

import org.apache.commons.lang3.StringUtils;

import br.com.dalmevio.android.business.helper.ApplicationHelper;

/**
 * Builds MobileWS request parameters as an opening tag, named fields, then a closing tag, and
 * parses the replies. Write methods return false and parse methods return null instead of
 * throwing, so callers must check the result.
 */
public class MobileSyncService {

    /** method used to check to see if a possible secure data is in the correct format
     * @param value content to be checked for format correction
     * @return the validation result: blank, not hexadecimal, missing separator or valid
     */
    private static ServerResponseValidationStatus checkPayloadFormat(String value) {

        ServerResponseValidationStatus e;

        // isBlank also treats whitespace-only input as BLANK_OR_NULL.
        if (StringUtils.isBlank(value))
            e = ServerResponseValidationStatus.BLANK_OR_NULL;
        else
        if (!value.matches("^[0-9a-fA-F]*$"))
            e = ServerResponseValidationStatus.DATA_WITHOUT_SECURITY;
        else {
            // The separator is looked for in the decoded text, because ';' can never appear among
            // hex digits.
            value = CryptoUtils.decodeHex(value);

            // One ';' is enough; extra separators still count as valid here.
            if (!StringUtils.contains(value, ";"))
                e = ServerResponseValidationStatus.INVALID_FORMAT;
            else
                e = ServerResponseValidationStatus.VALID_DATA;
        }

        return e;
    }

    /** method used to parse a communication session response and return the computed session data
     * in case of valid format
     * @param value the received data to be validated
     * @param key communication keys used to derive the shared key
     * @return the session data, or null if the data is invalid
     */
    public static CommunicationSessionDTO parseCommunicationSession(
            String value,
            CommunicationKeys key
    ) {

        // Any failure here (key derivation, decryption, a non-numeric id) gives null, the same as
        // a badly formatted payload.
        try {
            if (checkPayloadFormat(value) == ServerResponseValidationStatus.VALID_DATA) {

                // Empty fields are kept, so "abc;" gives ["abc", ""]. VALID_DATA guarantees a ';',
                // so index 1 always exists. Fields after the second are ignored.
                String[] payload = StringUtils.splitPreserveAllTokens(CryptoUtils.decodeHex(value), ";");

                String serverPublicKey = payload[0];
                String encryptedSessionId = payload[1];

                // This must run before getSharedKey: the shared key comes from the server's public
                // key and is then used to decrypt the session id.
                key.generateSharedKey(ResponseParser.decodeToBytes(serverPublicKey));

                String decryptedSessionId = CryptoUtils.decryptWithKey(
                        encryptedSessionId,
                        CryptoUtils.toBase64(key.getSharedKey())
                );

                CommunicationSessionDTO dto = new CommunicationSessionDTO();
                // The decrypted session id has to be a plain decimal long. Anything else throws
                // and the method returns null.
                dto.setSessionID(Long.parseLong(decryptedSessionId));
                dto.setSharedKey(key.getSharedKey());

                return dto;
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /** method used to create Command parameter responsible for invoking registerCommunicationSession
     * MobileWS service
     * @param keys communication keys whose public key is sent to the server
     * @return true if parameter creation has run ok, otherwise false
     */
    public static boolean writeRegisterCommunicationSession(WebServiceClient client, CommunicationKeys keys) {
        try {

            String deviceId;

            deviceId = AppRegistry.getInstance().getDeviceId();

            // A false return can leave the client holding a partial parameter list.
            client.addParam("<impl:registerCommunicationSession>", null);
            // The device id goes out hashed here, while writeSynchronizeWithServer sends
            // AppConstants.DEVICE_ID unhashed.
            client.addParam("deviceId", CryptoUtils.hash(deviceId));
            // The device public key is sent as Base64. The reply parsed by
            // parseCommunicationSession carries the server key used to derive the shared key.
            client.addParam("devicePublicKey", CryptoUtils.toBase64(keys.getPublicKey()));
            // This request sends sessionId as an empty string. The later operations send an
            // encoded id instead.
            client.addParam("sessionId", "");
            client.addParam("</impl:registerCommunicationSession>", null);

            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /** method used to create Command parameter responsible for invoking synchronizeWithServer MobileWS
     * service
     * @return true if parameter creation has run ok, otherwise false
     */
    public static boolean writeSynchronizeWithServer(WebServiceClient client) {
        try {

            String deviceId;
            long timestamp;

            deviceId = AppConstants.DEVICE_ID;
            timestamp = System.currentTimeMillis();

            client.addParam("<impl:synchronizeWithServer>", null);
            client.addParam("deviceId", deviceId);
            client.addParam("</impl:synchronizeWithServer>", null);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** method used to create Command parameter responsible for invoking dalmevioTokenRenewal MobileWS
     * service
     * @param message current Dalmevio account available at device
     * @return true if all requested parameters has been correctly loaded
     */
    public static boolean writeDalmevioTokenRenewal(WebServiceClient client, SessionMessage message) {
        try {

            String encData;
            String sessionId;
            byte[] cToken;

            // As with the other account-bound calls, the sessionId field carries the encoded
            // message timestamp.
            sessionId = CryptoUtils.encode(message.getTimestamp());
            cToken = message.getToken();

            // The hex hash of the key block serial is encrypted with the account token. A null key
            // block throws and gives false.
            encData = CryptoUtils.encryptWithBytes(CryptoUtils.hashLongToHex(message.getKeyBlock().getSerial()), cToken);

            client.addParam("<impl:dalmevioTokenRenewal>", null);
            client.addParam("sessionId", sessionId);
            client.addParam("encryptedData", encData);
            client.addParam("</impl:dalmevioTokenRenewal>", null);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** method used to parse the profile recovery response data
     * @param value old token ids, followed by ';' and the activated token data
     * @param sessionId current communication session identifier
     * @param encrypedData value passed to the recovered profile
     * @return the recovery data, or null on failure
     */
    public static ProfileRecoveryDTO recoverProfile(
            String value,
            long sessionId,
            String profileName,
            String encrypedData,
            String userName,
            String sessionMessage,
            String cellNumber,
            String devInfo
    ) {
        try {
            // With no ';' the position is -1: left() then returns "" and substring(value, 0)
            // returns the whole value, so all of it is read as token data. A null value throws and
            // gives null.
            int pos = value.indexOf(";");

            String oldTokenIds = StringUtils.left(value, pos);

            ActivatedTokenDTO activatedToken = extractActivatedToken(StringUtils.substring(value, pos + 1), "");

            ProfileRecoveryDTO dto = new ProfileRecoveryDTO();

            dto.createOldTokenIdList(oldTokenIds);
            // The shared key is read from AppRegistry, so it has to be stored there before
            // recovery.
            dto.setRecoveredProfile(
                    ProfileManager.getInstance().buildProfileWithLongId(
                            sessionId,
                            "",
                            "",
                            "",
                            encrypedData,
                            activatedToken.getTokenId(),
                            activatedToken.getTokenHook(),
                            AppRegistry.getInstance().getSharedKey()));

            return dto;
        }
        catch (Exception e) {
            return null;
        }
    }

    /** method used to parse the activated token data from a response
     * @param value content to be parsed
     * @return the activated token, or null on failure
     */
    public static ActivatedTokenDTO parseActivatedToken(String value) {

        try {
            // Wraps the throwing extractor, so a short field list, a bad length or a length
            // mismatch all give null.
            return extractActivatedToken(value, "");
        } catch (Exception e) {
            return null;
        }
    }

    /** method used to create Command parameter responsible for invoking dalmevioRecovery MobileWS
     * service
     * @param sessionId current communication session
     * @param userName current account username
     * @return true if parameter creation has run ok, otherwise false
     */
    public static boolean writeDalmevioRecovery(
            WebServiceClient client,
            long sessionId,
            String userName,
            String profileName,
            String profileCode,
            String profileSecret,
            String profileMessage,
            String cellNumber
    ) {
        try {

            String encData;

            // The plaintext is ';'-joined in a fixed order: user, model, code, secret, message,
            // cell, version. For example "ana;X1;c;s;m;9;42". Nothing is escaped, a ';' inside a
            // value adds a field, and null values become the text "null".
            userName += ";" + DeviceInfo.getDeviceModel(ApplicationHelper.getContext()) ;
            userName += ";" + profileCode + ";" + profileSecret + ";" + profileMessage + ";" + cellNumber;
            userName += ";" + String.valueOf(DeviceInfo.getVersionCode(ApplicationHelper.getContext())) ;

            // Encrypted with the shared key from AppRegistry rather than an account token.
            encData = CryptoUtils.encryptWithBytes(userName, AppRegistry.getInstance().getSharedKey());

            client.addParam("<impl:dalmevioRecovery>", null);
            client.addParam("sessionId", CryptoUtils.encode(sessionId));
            client.addParam("encryptedData", encData);
            client.addParam("</impl:dalmevioRecovery>", null);

            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /** method used to parse the encrypted user profile synchronization data
     * @param value  content to be decrypted and parsed
     * @param sharedKey key used to decrypt the content
     * @return sessionMessage item with the values obtained from response data, or null on failure
     */
    public static SessionMessage parseUserProfileSync(String value, long sessionId, byte[] sharedKey, String profileName, String encPassPhrase) {
        // Created up front and filled field by field. It is replaced by null when decryption
        // yields nothing or any step throws.
        SessionMessage sessionMessage = new SessionMessage();

        try {

            value = CryptoUtils.decryptWithBytes(value, sharedKey);

            // A null or empty decryption result returns null rather than an empty message.
            if (null != value && value.length() >= 1) {

                DomainModel domainModule;
                UserProfileDataSyncDTO syncData;

                syncData = new Gson().fromJson(value, UserProfileDataSyncDTO.class);

                sessionMessage.setName(syncData.getName());

                CodePair codeDType = new CodePair();

                codeDType.setPrimaryCode(syncData.getEmail());
                sessionMessage.setHeader(codeDType);
                codeDType.setSecondaryCode(syncData.getPhone());

                // The list is created before the loop, so an empty domain list still gives a
                // non-null, empty list.
                sessionMessage.setExtraItems(new ArrayList<>());

                for (DomainDTO current : syncData.getDomains()) {

                    // This assignment compiles, so DomainDTO is a DomainModel. Every synced domain
                    // is marked favorite.
                    domainModule = current;

                    domainModule.setFavorite(true);

                    sessionMessage.getExtraItems().add(domainModule);
                }
            }
            else
                sessionMessage = null;
        } catch (Exception e) {
            sessionMessage = null;
        }

        return sessionMessage;
    }

    /** method used to create Command parameter responsible for invoking synchronizeSessionData MobileWS
     * service
     * @return true if parameter creation has occurred ok, otherwise false
     */
    public static boolean writeSynchronizeSessionData(
            WebServiceClient client,
            long sessionId,
            byte[] sharedKey,
            String profileCode,
            String profileSecret
    ) {
        try {

            String encData;

            // Code and secret are combined by CodeBuilder.join and encrypted with the sharedKey
            // argument, not the AppRegistry key.
            encData = CryptoUtils.encryptWithBytes(CodeBuilder.join(profileCode, profileSecret), sharedKey);

            client.addParam("<impl:synchronizeSessionData>", null);
            client.addParam("sessionId", CryptoUtils.encode(sessionId));
            client.addParam("encryptedData", encData);
            client.addParam("</impl:synchronizeSessionData>", null);

            return true;
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Returns true unconditionally.
     */
    public static boolean isSyncAvailable() {
        return true;
    }

    /** method used to create Command parameter responsible for invoking synchronizeWithDevice MobileWS
     * service
     * @return true if all data has been correctly loaded, otherwise false
     */
    public static boolean writeSynchronizeWithDevice(
            WebServiceClient client,
            String sessionId,
            String profileName,
            String encData,
            String profileCode,
            String profileSecret
    ) {
        // Starts as true. Only the catch block clears it.
        boolean exh = true;

        try {

            // The profileCode parameter is reused to hold the plaintext:
            // sessionId;profileName;encData;profileCode;profileSecret;version. The incoming
            // encData becomes one field and is then overwritten by the ciphertext.
            profileCode = sessionId + ";" + profileName + ";" + encData + ";" + profileCode + ";" + profileSecret;
            profileCode += ";" + String.valueOf(DeviceInfo.getVersionCode(ApplicationHelper.getContext()));

            // The token and the sessionId field both come from the active profile. The sessionId
            // argument only appears inside the encrypted data. With no active profile this throws
            // and the method returns false.
            encData = CryptoUtils.encryptWithBytes(profileCode, ProfileManager.getInstance().getActiveProfile().getToken());

            client.addParam("<impl:synchronizeWithDevice>", null);
            client.addParam("sessionId", CryptoUtils.encode(ProfileManager.getInstance().getActiveProfile().getTimestamp()));
            client.addParam("encryptedData", encData);
            client.addParam("</impl:synchronizeWithDevice>", null);
        } catch (Exception e) {
            exh = false;
        }

        return exh;
    }

    /** method used to decrypt and parse a Domain data item
     * @param value Payload content to be decrypted
     * @param payload current account whose token decrypts the content
     * @return the Domain object resulted from the parsing, or null on failure
     */
    public static DomainModel parseDomain(
            String value,
            String profileCode,
            SessionMessage payload,
            boolean favorite
    ) {
        try {

            String[] data;

            // The payload is decrypted with the Base64 form of the account token. Empty fields are
            // kept, so each field stays at a fixed position for DomainMapper.
            data = StringUtils.splitPreserveAllTokens(CryptoUtils.decryptWithKey(value, CryptoUtils.toBase64(payload.getToken())), ";");

            return (new DomainMapper()).toDomain(payload, data, favorite);
        } catch (Exception e) {
            return null;
        }
    }

    /** method used to create Command parameter responsible for invoking getDomainDetails MobileWS
     * service
     * @param payload current account Session Message holder
     * @param code current Domain key code
     * @return true if parameter creation has run ok, otherwise false
     */
    public static boolean writeGetDomainDetails(
            WebServiceClient client,
            String code,
            SessionMessage payload,
            boolean eraseSensitiveData
    ) {
        try {

            String encData;
            String sessionId;
            String domainCode;
            byte[] cToken;

            cToken = payload.getToken();
            sessionId = CryptoUtils.encode(payload.getTimestamp());
            // domainCode first holds the Base64 token as the key. It is then replaced by the hash
            // of code encrypted under that key, so only the hash of the domain code is sent.
            domainCode = CryptoUtils.toBase64(cToken);
            domainCode = CryptoUtils.encryptWithKey(CryptoUtils.hash(code), domainCode);

            client.addParam("<impl:getDomainDetails>", null);
            client.addParam("sessionId", sessionId);
            client.addParam("domainPublicCode", domainCode);
            client.addParam("</impl:getDomainDetails>", null);

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /** method used to make the decryption of received data
     * @param value content to be decrypted
     * @return string result of the given parameter decryption
     */
    public static String decodePayload(String value) {

        return decryptPayload(value);
    }

    /** method used internally to decrypt data content
     * @param value content to be decrypted
     * @return the string content of the given decrypted parameter
     */
    private static String decryptPayload(String value) {
        String key;

        // Null or empty input returns null without fetching the key.
        if (null == value || value.length() < 1)
            return null;

        // A failure while reading the key becomes null. Exceptions from the decryption at the end
        // are not caught and reach the caller.
        try {
            key = CryptoUtils.toBase64(AppRegistry.getInstance().getSharedKey());
        } catch (Exception e) {
            key = null;
        }

        if (null == key)
            return null;

        return CryptoUtils.decryptWithKey(value, key);
    }

    /** converts internal app code into the response description
     * @param value current internal app code to checked out
     * @return the description related to the given app code
     */
    public static String describeReturnCode(int value) {
        return lookupReturnMessage(value);
    }

    /** method used to parse a MobileWS response and decrypt its data with the app key
     * @param value content to be received and processed
     * @return the return code and either the decrypted data or an error description
     */
    public static ResponseMobileWS parseResponseData(String value) {
        ResponseMobileWS data = parseResponseEnvelope(value);

        // Only a success code gets its data decrypted. Other codes keep the description set by
        // parseResponseEnvelope.
        if (data.getR() == 0) {
            value = decodePayload(data.getD());
            // A successful envelope whose data decrypts to nothing is turned into error -1000.
            if (value == null || value.length() == 0) {
                data.setR(-1000);
                data.setD("Dados de comunicação inválidos");
            }
            else
                data.setD(value);
        }

        return data;
    }

    /** method used to parse a MobileWS response and decrypt its data with the given key
     * @param xml incoming content to be parsed
     * @param sharedKey key used to decrypt the received content
     * @return the return code and either the decrypted data or an error description
     */
    public static ResponseMobileWS parseEncryptedResponse(String xml, byte[] sharedKey) {

        // Same flow as parseResponseData, but with the caller's key. Decryption exceptions are not
        // caught here.
        ResponseMobileWS data = parseResponseEnvelope(xml);

        if (data.getR() == 0) {
            xml = CryptoUtils.decryptWithBytes(data.getD(), sharedKey);
            if (xml == null || xml.length() == 0) {
                data.setR(-1000);
                data.setD("Dados de comunicação inválidos");
            }
            else
                data.setD(xml);
        }

        return data;
    }


    /** method used to parse the return code ("r") and data ("d") fields of a MobileWS response
     * @param xml content to be parsed
     * @return the return code and either the data or an error description
     */
    public static ResponseMobileWS parseResponseEnvelope(String xml) {

        ResponseMobileWS data = new ResponseMobileWS();

        // The do/while(false) lets each check break straight to the single return. Envelope
        // problems give -2504 and confirmed replies with no data give -1000.
        do {
            if (xml == null) {
                data.setR(-2504);
                data.setD("Dado nulo recebido");
                break;
            }
            if (xml.length() == 0) {
                data.setR(-2504);
                data.setD("Retorno sem conteúdo");
                break;
            }

            String code = ResponseParser.extractTag(xml, "r");

            if (code == null) {
                data.setR(-2504);
                data.setD("Código de retorno inconsistente");
                break;
            }
            if (code.length() == 0) {
                data.setR(-2504);
                data.setD("Código de retorno sem conteúdo");
                break;
            }

            // A nonzero code skips the data tag and stores the code's description instead.
            data.setR(ResponseParser.parseIntOr(code));

            if (data.getR() != 0) {
                xml = describeReturnCode(data.getR());
                data.setD(xml);
                break;
            }
            else {
                // Only the data extraction is guarded. An exception while reading "r" reaches the
                // caller.
                try {

                    xml = ResponseParser.extractTag(xml, "d");

                    if (xml == null) {
                        data.setR(-1000);
                        data.setD("Retorno confirmado porém com dados nulos recebidos");
                        break;
                    }
                    if (xml.length() == 0) {
                        data.setR(-1000);
                        data.setD("Retorno confirmado porém sem dados");
                        break;
                    }
                    else
                        data.setD(xml);
                }
                catch(Exception e) {
                    data.setR(-2504);
                    // The message carries the exception's hash code, not its text.
                    data.setD("Erro interno (" + e.hashCode() + ")");
                }
            }
        }
        while (false);

        return data;
    }

    /** method used to verify return value status and information display data
     * @param value current returned value
     * @return a string with the returned description for the given parameter value
     */
    private static String lookupReturnMessage(int value) {

            // Every path sets or returns a non-null text, so this never returns null.
            String title;

            try {

                // -644 is answered directly, without a CodeBuilder lookup.
                if (value == -644)
                    return "Retorno inconsistente";

                else {

                    Integer currentValue;

                    currentValue = value;

                    title = CodeBuilder.describe(ApplicationHelper.getContext(), currentValue);

                    // A null description and an empty description get different fallback texts.
                    if (title == null)
                        title = "Retorno desconhecido";
                    else
                    if (title.length() == 0)
                        title = "Código de retorno fora do padrão";
                }
            } catch (Exception e) {
                title = "Erro ao processar o código de retorno do servidor";
            }

            return title;
    }


    /** method used to create Command parameter responsible for invoking downloadDataToDevice MobileWS
     * service
     * @param option value sent as the first encrypted field
     * @return true if parameter creation has run ok, otherwise false
     */
    public static boolean writeDownloadDataToDevice(WebServiceClient client, int option) {
        try {

            String encData;
            String sessionId;
            byte[] cToken;

            cToken = ProfileManager.getInstance().getActiveProfile().getToken();

            sessionId = CryptoUtils.encode(ProfileManager.getInstance().getActiveProfile().getTimestamp());
            // The plaintext is "option;serial". For example, option 2 with serial 77 gives "2;77",
            // which is encrypted with the active profile token.
            encData = String.valueOf(option) + ";" + ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial();

            encData = CryptoUtils.encryptWithBytes(encData, cToken);

            client.addParam("<impl:downloadDataToDevice>", null);
            client.addParam("sessionId", sessionId);
            client.addParam("encryptedData", encData);
            client.addParam("</impl:downloadDataToDevice>", null);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** method used to create Command parameter responsible for invoking uploadDataToDomain MobileWS
     * service
     * @param option value sent as the first encrypted field
     * @param errorResponse flag sent as the last encrypted field
     * @return true if all commands has been successfully created
     */
    public static boolean writeUploadDataToDomain(
            WebServiceClient client,
            int option,
            boolean errorResponse,
            String sessionMessage,
            String pinCode
    ) {
        try {

            String encData;
            String sessionId;
            byte[] cToken;

            cToken = ProfileManager.getInstance().getActiveProfile().getToken();

            sessionId = CryptoUtils.encode(ProfileManager.getInstance().getActiveProfile().getTimestamp());
            encData = String.valueOf(option) + ";" + ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial();
            // The plaintext is "option;serial;sessionMessage;pinCode;flag". For example, 1, 77,
            // "m", "1234", false gives "1;77;m;1234;false".
            encData += ";" + sessionMessage + ";" + pinCode + ";" + Boolean.toString(errorResponse);
            encData = CryptoUtils.encryptWithBytes(encData, cToken);

            client.addParam("<impl:uploadDataToDomain>", null);
            client.addParam("sessionId", sessionId);
            client.addParam("encryptedData", encData);
            client.addParam("</impl:uploadDataToDomain>", null);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** method intended to extract from the provided parameter the token and keyBlock values
     * @param value token + keyBlock data source
     * @return the token and keyBlock values within the content of the given parameter
     */
    private static ActivatedTokenDTO extractActivatedToken(String value, String profileCode) throws Exception {

        String[] data;
        String tokenId;
        byte[] tokenHook;
        Integer keyBlockLen;

        // Expects "tokenId;length;hexHook". Fewer than three fields or a non-numeric length throws
        // to the caller. Extra fields are ignored.
        data = StringUtils.splitPreserveAllTokens(value, ";");

        keyBlockLen = Integer.parseInt(data[1]);
        tokenHook = CryptoUtils.fromHex(data[2]);
        tokenId = data[0];

        // The decoded hook must have exactly the declared byte count. "t1;2;abcd" gives 2 bytes
        // and passes, while "t1;3;abcd" throws.
        if (tokenHook == null || tokenHook.length != keyBlockLen)
            throw new Exception(ApplicationHelper.getContext().getString(R.string.exception_user_token_response_invalid));

        // Callers pass either "" or the user name as the profile code.
        return LegacyFacade.activateDalmevioToken(tokenId, profileCode, tokenHook);
    }


    /** method used to build the new profile from the createProfile response data
     * @param response activated token data received from the server
     * @param sessionId current communication session
     * @return the created profile, or null on failure
     */
    public static SessionMessage parseCreateProfile(
            String response,
            long sessionId,
            String user,
            String pin,
            String email,
            String sessionMessage,
            String value,
            String houseNumber,
            String city,
            String state,
            String code
    ) {

        try {

            // The user name is the profile code used to activate the token.
            ActivatedTokenDTO activatedToken = extractActivatedToken(response, user);

            return ProfileManager.getInstance().buildProfile(
                    sessionId,
                    user,
                    sessionMessage,
                    pin,
                    value,
                    activatedToken.getTokenId(),
                    activatedToken.getTokenHook(),
                    AppRegistry.getInstance().getSharedKey());

        } catch (Exception e) {

            return null;
        }
    }


    /** Method used to create Command parameter responsible for invoking createProfile MobileWS service
     * @param sessionId current communication session
     * @param user current user input
     * @param pin current user pin
     * @return true if parameter creation has run ok, otherwise false
     */
    public static boolean writeCreateProfile(
            WebServiceClient client,
            long sessionId,
            String user,
            String pin,
            String email,
            String sessionMessage,
            String value,
            String houseNumber,
            String city,
            String state,
            String code
    ) {

        try {

            String encData;

            // The plaintext order is
            // deviceId;user;pin;email;sessionMessage;houseNumber;city;state;code;version. The
            // trailing ';' after code separates the version.
            encData = AppRegistry.getInstance().getDeviceId() + ";" + user + ";" + pin + ";" + email + ";" + sessionMessage + ";" + houseNumber + ";";
            encData += city + ";" + state + ";" + code + ";";

            encData += String.valueOf(DeviceInfo.getVersionCode(ApplicationHelper.getContext()));

            // Uses the string-key variant with the Base64 form of the AppRegistry shared key.
            encData = CryptoUtils.encryptWithKey(encData, CryptoUtils.toBase64(AppRegistry.getInstance().getSharedKey()));

            client.addParam("<impl:createProfile>", null);
            client.addParam("sessionId", CryptoUtils.encode(sessionId));
            client.addParam("encryptedData", encData);
            client.addParam("</impl:createProfile>", null);

            return true;

        } catch (Exception e) {

            return false;
        }
    }

    /** method used to create Command parameter responsible for invoking validateProfile MobileWS
     * service
     * @param payload current account Session Message holder
     * @return true if parameter creation has run ok, otherwise false
     */
    public static boolean writeValidateProfile(WebServiceClient client, SessionMessage payload) {

        try {

            String phrase;
            String certificates;
            String sessionId;

            sessionId = CryptoUtils.encode(payload.getTimestamp());
            certificates = LegacyFacade.generateDalmevioPhrase(Integer.valueOf("0"),
                    payload.getKeyBlock().getPublicKey(),
                    payload.getKeyBlock().getSerial(),
                    AppRegistry.getInstance().getSettings().getLevel()
            );

            // The phrase is built from the key block's public key, the serial and the settings
            // level, then encrypted with the account token.
            phrase = CryptoUtils.encryptWithBytes(certificates, payload.getToken());

            client.addParam("<impl:validateProfile>", null);
            client.addParam("sessionId", sessionId);
            client.addParam("dalmevioPhrase", phrase);
            client.addParam("</impl:validateProfile>", null);

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /** method used to validate the server synchronization data and store the received sync id
     * @param value synchronization data received from the server
     * @param applicationVersion value stored together with the received sync id
     * @return null on success, otherwise an error message
     */
    public static String applySyncData(String value, long applicationVersion) {

        try {

            ServerResponseValidationStatus status;
            int pos;
            long syncId;

            status = DataValidator.verify(value, AppConstants.DEVICE_ID);

            if (status != ServerResponseValidationStatus.VALID_DATA) {

                // For invalid data, the status's own message resource becomes the error text.
                if ((value = ApplicationHelper.getContext().getString(status.getMessageResId())) == null)
                    value = "Erro ao obter os dados de sincronia do servidor";
            }
            else {
                // Expects "<syncId>-…", so "123-abc" gives 123. pos < 1 rejects both a missing '-'
                // and an empty id before it.
                pos = value.indexOf("-");

                if (pos < 1)
                    value = "Dados de assinatura inconsistentes";
                else {
                    syncId = ResponseParser.parseLongOr(value.substring(0, pos));

                    // A sync id of -644 is rejected as an unsuitable value.
                    if (syncId == -644)
                        value = "Dados de sincronização com valor inadequado";
                    else {

                        AppRegistry.getInstance().saveSyncTS(applicationVersion, syncId);

                        // null means success. Any non-null return is an error message, and
                        // exceptions are turned into text too, so this never throws.
                        value = null;
                    }
                }
            }

        } catch(Exception e) {
            value = "Erro ao processar os dados de sincronia do servidor";
        }
        return value;
    }
}
