/*
 * Sends SOAP requests to a mobile web service and turns the coded replies into profile, token,
 * company, time-sync and raw data results. Each public operation fills a small table of envelope
 * rows with AddLinhaIn, then loopReceive starts a LeitorWsAsync task whose PostURL builds and
 * posts the envelope, reads the reply and publishes it through strDataRet and isResultadoOk while
 * the calling thread polls. getR_And_D splits the reply into a status code and a data field; code
 * "0" means success, other codes become text through translateRMessage, and most payloads travel
 * encrypted with a shared key from the session profile or ApplicationBLL. iThreadStatus (0 idle, 1
 * started, 2 posting, 3 cancel requested) coordinates cancellation, and a non-null task reference
 * makes Init refuse, so an instance has to be closed before it runs another request. Outcomes
 * reach callers through return values and the public lstStrRetornos, strErro and strTxtErroPadrao
 * fields.
 */
package br.com.dalmevio.android.task;

import android.content.Context;
import android.os.AsyncTask;

import app.profile.ProfileManager;
import br.com.quatelio.dalmevio.structure.CommunicationKeys;
import br.com.dalmevio.android.InactivityActivity;
import br.com.unipassbra.android.R;
import br.com.dalmevio.android.business.ApplicationBLL;
import br.com.dalmevio.android.business.CompanyBLL;
import br.com.dalmevio.android.business.ProfileBLL;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.dto.ActivatedTokenDTO;
import br.com.dalmevio.android.dto.CommunicationSessionDTO;
import br.com.dalmevio.android.dto.DomainDTO;
import br.com.dalmevio.android.dto.ProfileRecoveryDTO;
import br.com.dalmevio.android.dto.UserProfileDataSyncDTO;
import br.com.dalmevio.android.legacy.LegacyFacade;
import br.com.dalmevio.android.legacy.LegacyUtil;
import br.com.dalmevio.android.model.CompanyItem;
import br.com.dalmevio.android.model.ProfileDetailItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.type.ServerResponseValidationStatus;
import br.com.dalmevio.android.util.AshCommUtil;
import br.com.dalmevio.android.util.AshUtil;
import br.com.dalmevio.android.util.CommunicationUtil;
import app.soap.AppConstants;
import br.com.dalmevio.android.util.CryptoUtil;
import br.com.dalmevio.android.util.EnvironmentUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance holds a single request table and a single result slot at a time, so the operations
 * on it run strictly one after another, each resetting the shared fields through Init before
 * building its rows.
 */
public class WsDataExchange {
    /**
     * indLinhaAtual is the next free row in LstLblParm/LstValParm and also the number of rows
     * PostURL writes into the envelope; qtdLinhasIn is the capacity Init gave those arrays.
     */
    private int indLinhaAtual = 0;
    private int qtdLinhasIn = 0;
    /**
     * Becomes true once the request outcome has been stored in strDataRet; until then
     * getReturnData returns null and loopReceive keeps polling.
     */
    private boolean isResultadoOk = false;
    /**
     * Progress code built up by PostURL: 1 on entry, +10 at each stage passed, +2000/+3000/+4000
     * for timeout, I/O or other failure, and +10000 when it reaches the final cleanup; checkInitOk
     * exposes it.
     */
    private int iInitStatus = 0;
    private String strDataRet = null;
    /**
     * Written by finalizaOperacao from onPostExecute; getReturnData reads strDataRet instead, so
     * this value is not what the polling caller sees.
     */
    private String strResultado;
    /**
     * Parallel arrays: a row with a null value is written into the envelope verbatim as its label
     * (the opening and closing operation tags), a row with a value becomes an element.
     */
    private String[] LstLblParm;
    private String[] LstValParm;

    /**
     * While this reference is non-null, Init and LoadFromWS both refuse, so only close or
     * closeinstant clear the way for the next request on this instance.
     */
    private LeitorWsAsync LeitorThreadWS = null;
    /**
     * Most operations reset this to two slots, the server status code and a message, preset to
     * "-66" and a busy text so that any early exit still reports something.
     */
    public String[] lstStrRetornos = null;
    public int iqtdRetorno = 0;
    /**
     * Some paths assign and others append with +=, so after a failure this can hold text from
     * several stages, for example a transport error followed by a translation error.
     */
    public String strErro ="";
    private int iThreadStatus = 0;
    /**
     * keepRunWatchWsCommThread and iOperationWsComm are the state ThreadWsComm_ASH loops on.
     */
    private boolean keepRunWatchWsCommThread = false;
    private int iOperationWsComm = 0;
    /**
     * Milliseconds that loopReceive is willing to poll for a result; the socket timeouts in
     * PostURL come from AppConstants.currentTimeout() instead.
     */
    private int ICONNTIMEOUT = 90000;
    /**
     * Bound to the impl prefix of the envelope; LoadFromWS replaces it with the namespace
     * loopReceive passes.
     */
    private String strWsTargetNamespace = "http://impl.ws.wsmobile.dalmevio.com.br/";

    public String strTxtAguarde = "Por favor aguarde, estabelecendo comunicação com o serviço Exemplo Acesso";
    public String strTituloAguarde = "Comunicação";

    /**
     * Operations overwrite this with the translated server message whenever the server returns a
     * non-zero code, so after a failure it holds the latest reason rather than the default text.
     */
    public String strTxtErroPadrao = "Não foi possivel completar a operação, tente mais tarde, caso o problema persista contate o Help Desk";
    public String strTxtOkPadrao = "Operação efetuada com sucesso";

    public boolean isToastEndMsgOkOn = false;
    public boolean isToastEndMsgErrOn = false;
    public boolean isToastEndMsgTextErroPadrao = false;


    /**
     * On a new instance Init only sizes the row table; the strErro assignment records a refusal,
     * which happens only if a task reference is already held.
     */
    public WsDataExchange(InactivityActivity activity) {
        if (!Init(0))
            strErro = "Conexão em uso";
    }


    public WsDataExchange(InactivityActivity activity, int qdtParametros) {
        if (!Init(qdtParametros))
            strErro = "Conexão em uso";
    }


    public WsDataExchange(InactivityActivity activity, int qdtParametros, int iTempoConTimeout) {
        if (!Init(qdtParametros, iTempoConTimeout))
            strErro = "Conexão em uso";
    }


    /**
     * The custom polling budget is applied only when Init accepted the reset, so a refused call
     * keeps the previous ICONNTIMEOUT.
     */
    public boolean Init(int qdtParametros, int iTempoConTimeout) {
        if (!Init(qdtParametros))
            return false;
        ICONNTIMEOUT = iTempoConTimeout;
        return true;
    }


    /**
     * Resets all per-request state and sizes the row table; callers pass the exact row count they
     * will add, for example 4 for open tag, two parameters and close tag.
     */
    public boolean Init(int qdtParametros) {
        if (LeitorThreadWS != null)
            return false;

        qtdLinhasIn = qdtParametros;
        // With zero rows the arrays are left as they were, and since indLinhaAtual < 0 is never
        // true, AddLinhaIn then stores nothing.
        if (qtdLinhasIn > 0) {
            LstLblParm = new String[qtdLinhasIn];
            LstValParm = new String[qtdLinhasIn];
        }

        // Clearing the result flags here is what lets loopReceive tell a fresh result from the
        // previous request's one.
        indLinhaAtual = 0;
        LeitorThreadWS = null;
        isResultadoOk = false;
        iInitStatus = 0;
        strResultado = null;
        strDataRet = null;
        strErro = "";

        iThreadStatus = 0;

        return true;
    }


    public void closeinstant() {
        try {
            if (LeitorThreadWS == null) {
                iThreadStatus = 0;
                return;
            }

            iThreadStatus = 0;
            LeitorThreadWS = null;
        } catch (Exception e) {

        }
    }

    /**
     * Stops a running request cooperatively: idle or already-cancelling instances are just
     * cleared, otherwise status 3 is raised and PostURL is given time to notice it.
     */
    public void close() {
        if (LeitorThreadWS == null) {
            iThreadStatus = 0;
            return;
        }
        // Status 0 or 3 means no request is actively posting, so the reference can be dropped at
        // once.
        if ((iThreadStatus == 0) || (iThreadStatus > 2)) {
            iThreadStatus = 0;
            LeitorThreadWS = null;
            return;
        }

        //ok, a thread esta em execucao, vamos encerra-la
        iThreadStatus = 3;
        // Polls every 50 ms up to 100 times, about 5 seconds, until the status moves off 3; a task
        // still at status 1 overwrites it with 2 on entering PostURL, which also ends the wait and
        // then meets status 0 at its next checkpoint.
        int iCont, iMaxContLimit = 100; //max 5 segundos
        iCont = 0;
        try {
            while (iCont < iMaxContLimit) {
                Thread.sleep(50);
                if (iThreadStatus != 3)
                    break;
                iCont++;
            }

        } catch (Exception e) {
            strErro += e.getLocalizedMessage();
        }

        // Whatever happened during the wait, the instance is left idle with no task so the next
        // Init is accepted.
        iThreadStatus = 0;
        LeitorThreadWS = null;
    }


    /**
     * Registers a new user profile: sends the user data encrypted with the last shared key, and on
     * success decrypts the token reply, activates the token and stores the profile through
     * ProfileBLL; returns null on any failure with the reason in strErro and lstStrRetornos.
     */
    public ProfileItem createProfile(long sessionId, String userName, String hardwareId, String userBirthday, String userEmail, String userPhone, String userAddress, String userComplement, String userCity, String userUF) throws Exception {
        // Preset result: if the busy check below fails, callers read "-66" and the busy message.
        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        // Four rows: opening tag, sessionId, encryptedData, closing tag.
        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            lstStrRetornos[1] = strErro;
            return null;
        }

        ProfileItem item = null;
        // Semicolon-joined payload in fixed order: software ID, name, hardware ID, birthday,
        // email, address, complement, city, UF and app version; userPhone is not part of it.
        String strDadosPlain = ApplicationBLL.getInstance().getSoftwareID();
        strDadosPlain += ";" +userName;
        strDadosPlain += ";" +hardwareId;
        strDadosPlain += ";" +userBirthday;
        strDadosPlain += ";" +userEmail;
        strDadosPlain += ";" +userAddress;
        strDadosPlain += ";" +userComplement;
        strDadosPlain += ";" +userCity;
        strDadosPlain += ";" +userUF;
        int deviceVersion = EnvironmentUtil.getAppVersion(ApplicationHelper.getStaticContext());
        strDadosPlain = strDadosPlain + ";" + String.valueOf(deviceVersion);

        // This call encrypts with the shared key as a hex string, and the same hex string is used
        // to decrypt the reply.
        String userSharedKey = CryptoUtil.convertByteArrayToHexString(ApplicationBLL.getInstance().getLastSharedKey());
        String strDadosCripto = CryptoUtil.encrypt(strDadosPlain, userSharedKey);

        try {
            //monta parametros
            AddLinhaIn("<impl:createProfile>", null);
            AddLinhaIn("sessionId", CryptoUtil.convertLongToHexString(sessionId));
            AddLinhaIn("encryptedData", strDadosCripto);
            AddLinhaIn("</impl:createProfile>", null);

            // Blocks the calling thread, polling up to ICONNTIMEOUT ms; a null result means the
            // request could not start, was cancelled or produced nothing.
            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            // A null array covers a null or empty reply and a reply with no "r" field; strErro has
            // already been set by loopReceive or getR_And_D.
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                lstStrRetornos[1] = strErro;
                return null;
            }

            if (strRegreso[0].length() < 1) {
                strErro = "Retorno sem identificador";
                lstStrRetornos[1] = strErro;
                return null;
            }

            lstStrRetornos[0] = strRegreso[0];
            // Any code other than "0" is a server-side refusal; the code stays in
            // lstStrRetornos[0] and its translated text goes to strErro, strTxtErroPadrao and
            // lstStrRetornos[1].
            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return null;
            }

            String strLeitura = strRegreso[1];

            // A success code with no data field leaves the profile null and clears the message
            // slot, so callers see code "0" with an empty message and a null result.
            if(StringUtils.isNotBlank(strLeitura)){
                strDadosCripto = strLeitura;
                strDadosPlain = CryptoUtil.decrypt(strDadosCripto, userSharedKey);
                if (strDadosPlain == null)
                    lstStrRetornos[1] = "";
                else{
                    // The decrypted reply has the token layout read by
                    // processUserTokenCreationResponse; the resulting token ID and hook are stored
                    // with the profile together with the raw shared key bytes.
                    ActivatedTokenDTO userTokenDTO = processUserTokenCreationResponse(strDadosPlain, userName);
                    item = ProfileBLL.getInstance().createNewProfile(sessionId, userName, userEmail, hardwareId, userPhone, userTokenDTO.getTokenId(), userTokenDTO.getTokenHook(), ApplicationBLL.getInstance().getLastSharedKey());
                }
            } else
                lstStrRetornos[1] = "";

        } catch (Exception e) {
            // Parse, decrypt and storage failures inside the try end here, returning null;
            // failures while building the payload above the try propagate to the caller.
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return item;
    }


    /**
     * Parses "tokenID;keyLength;keyHex", checks that the decoded key has the announced byte count
     * and activates the token through LegacyFacade; for example "T1;2;0A0B" yields a 2-byte key
     * and passes.
     */
    private ActivatedTokenDTO processUserTokenCreationResponse(String plainData, String userName) throws Exception {
        //Strings[0] = tokenID
        //Strings[1] = tokenKeyLength
        //Strings[2] = tokenKeyValue
        String[] ret = StringUtils.splitPreserveAllTokens(plainData, ";");

        // Fewer than three fields or a non-numeric length throw here, and the caller's catch turns
        // that into an "Erro interno" message.
        Integer tokenKeyLength = Integer.parseInt(ret[1]);
        byte[] tokenKey = CryptoUtil.convertHexStringToByteArray(ret[2]);
        String tokenHookId = ret[0];

        // A key whose hex decodes to a different length, such as "T1;3;0A0B" giving 2 bytes, is
        // rejected with the localized invalid-response message.
        if(tokenKey == null || tokenKey.length != tokenKeyLength)
            throw new Exception(ApplicationHelper.getStaticContext().getString(R.string.exception_user_token_response_invalid));

        return LegacyFacade.activateDalmevioToken(tokenHookId, userName, tokenKey);
    }


    /**
     * Checks an existing profile with the server: the session ID goes in clear as hex and a phrase
     * derived from the token key, token ID and last server sync difference goes encrypted with the
     * profile's shared key; true only on status "0".
     */
    public boolean validateProfile(ProfileItem userProfile) throws Exception {
        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return false;
        }

        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            lstStrRetornos[1] = strErro;
            return false;
        }

        boolean isValid = false;

        String strDadosPlain = CryptoUtil.convertLongToHexString(userProfile.getSessionID());
        // The phrase depends on getLastServerSyncDiff, so SyncTimeWithServer has to have stored a
        // client/server timestamp pair beforehand.
        String dalmevioKey = LegacyFacade.generateDalmevioPhrase(Integer.valueOf("0"), userProfile.getToken().getTokenKey(), userProfile.getToken().getTokenID(), ApplicationBLL.getInstance().getApplication().getLastServerSyncDiff());
        String strDadosCripto = CryptoUtil.encrypt(dalmevioKey, userProfile.getSharedKey());

        try {

            //monta parametros
            AddLinhaIn("<impl:validateProfile>", null);
            AddLinhaIn("sessionId", strDadosPlain);
            AddLinhaIn("dalmevioPhrase", strDadosCripto);
            AddLinhaIn("</impl:validateProfile>", null);

            String strRetorno = loopReceive();

            String strRegreso[] = getR_And_D(strRetorno);
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                lstStrRetornos[1] = strErro;
                return false;
            }

            if (strRegreso[0].length() < 1) {
                strErro = "Retorno sem identificador";
                lstStrRetornos[1] = strErro;
                return false;
            }

            lstStrRetornos[0] = strRegreso[0];
            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    // On this path the message slot receives the session ID in hex and decimal
                    // rather than the translated text, which is still available in strErro.
                    lstStrRetornos[1] = strDadosPlain + " long:" + userProfile.getSessionID();
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return false;
            }

            // Success needs only the status code; the data field of the reply is not examined.
            isValid = true;
        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return isValid;
    }

    /**
     * Fetches a company by its public code: the code is hex-encoded, encrypted with the session's
     * shared key, and the decrypted reply is handed to CompanyBLL to be saved; returns the saved
     * CompanyItem or null.
     */
    public CompanyItem getDomainDetails(String domainPublicCode, ProfileItem sessionProfile, boolean isFavorite) throws Exception{
        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            lstStrRetornos[1] = strErro;
            return null;
        }

        CompanyItem domainDetail = null;

        try {
            String sharedKey = CryptoUtil.convertByteArrayToHexString(sessionProfile.getSharedKey());
            String strDadosPlain = CryptoUtil.convertLongToHexString(sessionProfile.getSessionID());

            String domainID = domainPublicCode;
            // The domain code is converted to a hex string first, so the encrypted text is of that
            // hex form, not of the raw code.
            String strDadosCripto = CryptoUtil.encrypt(CryptoUtil.convertStringToHexString(domainID), sharedKey);

            //monta parametros
            AddLinhaIn("<impl:getDomainDetails>", null);
            AddLinhaIn("sessionId", strDadosPlain);
            AddLinhaIn("domainPublicCode", strDadosCripto);
            AddLinhaIn("</impl:getDomainDetails>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                lstStrRetornos[1] = strErro;
                return null;
            }

            if (strRegreso[0].length() < 1) {
                strErro = "Retorno sem identificador";
                lstStrRetornos[1] = strErro;
                return null;
            }

            lstStrRetornos[0] = strRegreso[0];
            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return null;
            }

            String strLeitura = strRegreso[1];
            strDadosCripto = strLeitura;

            // The reply data is decrypted with the same hex shared key; a missing data field or a
            // failed decryption surfaces in the catch below.
            strDadosPlain = CryptoUtil.decrypt(strDadosCripto, sharedKey);

            domainDetail = processDomainDetailResponse(strDadosPlain, sessionProfile, isFavorite);

        }catch (Exception e){
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
        }
        return domainDetail;
    }

    /**
     * Splits the reply on ";" keeping empty fields, so "A;;C" gives three fields, and lets
     * CompanyBLL map and persist them with the favourite flag.
     */
    private CompanyItem processDomainDetailResponse(String plainData, ProfileItem sessionProfile, boolean isFavorite) {
        String[] domainFields = StringUtils.splitPreserveAllTokens(plainData, ";");
        return new CompanyBLL().saveNewCompany(sessionProfile, domainFields, isFavorite);
    }


    /**
     * Pulls the user's profile data from the server: name and email are sent encrypted with the
     * given key bytes and the JSON reply becomes a new, unsaved ProfileItem; null on failure with
     * the reason in strErro and lstStrRetornos[1].
     */
    public ProfileItem synchronizeSessionData(long sessionId, byte[] userSharedKey, String userName, String userEmail) throws Exception {
        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            lstStrRetornos[1] = strErro;
            return null;
        }

        ProfileItem item = null;
        // The request payload is built by CommunicationUtil from the name and email.
        String strDadosPlain = CommunicationUtil.createRawDataWithSemicolon(userName, userEmail);
        String strDadosCripto = CryptoUtil.encrypt(strDadosPlain, userSharedKey);

        try {

            //monta parametros
            AddLinhaIn("<impl:synchronizeSessionData>", null);
            AddLinhaIn("sessionId", CryptoUtil.convertLongToHexString(sessionId));
            AddLinhaIn("encryptedData", strDadosCripto);
            AddLinhaIn("</impl:synchronizeSessionData>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                lstStrRetornos[1] = strErro;
                return null;
            }

            if (strRegreso[0].length() < 1) {
                strErro = "Retorno sem identificador";
                lstStrRetornos[1] = strErro;
                return null;
            }

            lstStrRetornos[0] = strRegreso[0];
            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return null;
            }

            String strLeitura = strRegreso[1];

            if(StringUtils.isNotBlank(strLeitura)){
                strDadosCripto = strLeitura;
                strDadosPlain = CryptoUtil.decrypt(strDadosCripto, userSharedKey);
                if (strDadosPlain == null){
                    strErro = "Dados inconsistentes";
                    lstStrRetornos[1] = strErro;
                } else {
                    // A null item here means the JSON could not be mapped, and strErro already
                    // holds the reason from the mapping method.
                    item = processUserProfileDataSyncFromServerToMobileResponse(strDadosPlain);
                    if(item == null)
                        lstStrRetornos[1] = strErro;
                }
            }else {
                strErro = "Retorno sem dados";
                lstStrRetornos[1] = strErro;
            }
        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return item;
    }

    /**
     * Maps the JSON reply onto a ProfileItem with name, email, phone and the domain list, marking
     * every domain as favourite; any failure, such as malformed JSON or a missing domain list,
     * returns null and records the exception text in strErro.
     */
    private ProfileItem processUserProfileDataSyncFromServerToMobileResponse(String plainData){
        Gson gson = new Gson();
        ProfileItem target = new ProfileItem();

        try {
            UserProfileDataSyncDTO userDTO = gson.fromJson(plainData, UserProfileDataSyncDTO.class);

            target.setName(userDTO.getName());
            ProfileDetailItem userDetail = new ProfileDetailItem();
            userDetail.setEmailAddress(userDTO.getEmail());
            target.setProfileDetail(userDetail);

            userDetail.setPhoneNumber(userDTO.getPhone());

            target.setCompanies(new ArrayList<>());

            // Each DomainDTO is flagged favourite before being added, so every company obtained
            // through this sync starts as a favourite.
            for(DomainDTO domainDTO : userDTO.getDomains()) {
                domainDTO.setFavorite(true);
                target.getCompanies().add(domainDTO);
            }
        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
            target = null;
        }

        return target;
    }

    /**
     * Sends the device and user data of the logged profile to the server, encrypted with that
     * profile's shared key; true only on status "0", with no reply data read.
     */
    public boolean synchronizeWithDevice(String hardwareId, String userBirthday, String userEmail, String userPhone, String userName) throws Exception {
        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return false;
        }

        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            lstStrRetornos[1] = strErro;
            return false;
        }

        // Semicolon-joined payload in fixed order: hardware ID, birthday, email, phone, name, app
        // version.
        String strDadosPlain = hardwareId;
        strDadosPlain += ";" +userBirthday;
        strDadosPlain += ";" +userEmail;
        strDadosPlain += ";" +userPhone;
        strDadosPlain += ";" +userName;

        int deviceVersion = EnvironmentUtil.getAppVersion(ApplicationHelper.getStaticContext());
        strDadosPlain = strDadosPlain + ";" + String.valueOf(deviceVersion);

        // Requires a logged profile; the shared key and session ID both come from ProfileBLL
        // rather than from parameters.
        byte[] sharedKey = ProfileBLL.getInstance().getLoggedProfile().getSharedKey();
        String strDadosCripto = CryptoUtil.encrypt(strDadosPlain, sharedKey);

        try {

            //monta parametros
            AddLinhaIn("<impl:synchronizeWithDevice>", null);
            AddLinhaIn("sessionId", CryptoUtil.convertLongToHexString(ProfileBLL.getInstance().getLoggedProfile().getSessionID()));
            AddLinhaIn("encryptedData", strDadosCripto);
            AddLinhaIn("</impl:synchronizeWithDevice>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                lstStrRetornos[1] = strErro;
                return false;
            }

            if (strRegreso[0].length() < 1) {
                strErro = "Retorno sem identificador";
                lstStrRetornos[1] = strErro;
                return false;
            }

            lstStrRetornos[0] = strRegreso[0];
            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return false;
            }

            // A success code alone completes the call; returning from inside the try means the
            // catch below only sees failures from the exchange itself.
            return true;

        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
            return false;
        }
    }


    /**
     * Renews the token of a profile: sends the token ID in hex encrypted with the profile's shared
     * key and parses the reply in the same layout as profile creation; returns the activated token
     * or null.
     */
    public ActivatedTokenDTO dalmevioTokenRenewal(ProfileItem item) throws Exception{

        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            lstStrRetornos[1] = strErro;
            return null;
        }

        ActivatedTokenDTO userToken = null;

        String strDadosPlain = CryptoUtil.convertLongToHexString(item.getSessionID());

        byte[] sharedKey = item.getSharedKey();
        // The token ID is hex-encoded before encryption, matching how session IDs are sent.
        String tokenID = CryptoUtil.convertLongToHexString(item.getToken().getTokenID());
        String strDadosCripto = CryptoUtil.encrypt(tokenID, sharedKey);

        try {
            //monta parametros
            AddLinhaIn("<impl:dalmevioTokenRenewal>", null);
            AddLinhaIn("sessionId", strDadosPlain);
            AddLinhaIn("encryptedData", strDadosCripto);
            AddLinhaIn("</impl:dalmevioTokenRenewal>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                lstStrRetornos[1] = strErro;
                return null;
            }

            if (strRegreso[0].length() < 1) {
                strErro = "Retorno sem identificador";
                lstStrRetornos[1] = strErro;
                return null;
            }

            lstStrRetornos[0] = strRegreso[0];
            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return null;
            }

            String strLeitura = strRegreso[1];

            if(StringUtils.isNotBlank(strLeitura)){
                strDadosCripto = strLeitura;
                strDadosPlain = CryptoUtil.decrypt(strDadosCripto, sharedKey);
                // A missing or undecryptable reply leaves the token null with an empty message;
                // otherwise the token is activated with an empty user name.
                if (strDadosPlain == null)
                    lstStrRetornos[1] = "";
                else
                    userToken = processUserTokenCreationResponse(strDadosPlain, "");
            } else
                lstStrRetornos[1] = "";

        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return userToken;
    }

    /**
     * Recovers a profile from user data: sends it encrypted with the last shared key and returns a
     * ProfileRecoveryDTO holding the old token hook IDs and a rebuilt profile, or null on failure.
     */
    public ProfileRecoveryDTO dalmevioRecovery(long sessionId, String userName, String email, String userID, String userBirthday, String phoneNumer, String address) throws Exception{

        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            lstStrRetornos[1] = strErro;
            return null;
        }

        ProfileRecoveryDTO profile = null;

        // Semicolon-joined payload in fixed order: name, this device's hardware ID, user ID,
        // birthday, phone, address, app version; the email parameter is used only when building
        // the recovered profile.
        String strDadosPlain = userName;
        strDadosPlain += ";" +EnvironmentUtil.getHardwareID(ApplicationHelper.getStaticContext());
        strDadosPlain += ";" +userID;
        strDadosPlain += ";" +userBirthday;
        strDadosPlain += ";" +phoneNumer;
        strDadosPlain += ";" +address;
        int deviceVersion = EnvironmentUtil.getAppVersion(ApplicationHelper.getStaticContext());
        strDadosPlain = strDadosPlain + ";" + String.valueOf(deviceVersion);

        // The same key bytes decrypt the reply and are stored in the recovered profile.
        byte[] userSharedKey = ApplicationBLL.getInstance().getLastSharedKey();
        String strDadosCripto = CryptoUtil.encrypt(strDadosPlain, userSharedKey);

        try {
            //monta parametros
            AddLinhaIn("<impl:dalmevioRecovery>", null);
            AddLinhaIn("sessionId", CryptoUtil.convertLongToHexString(sessionId));
            AddLinhaIn("encryptedData", strDadosCripto);
            AddLinhaIn("</impl:dalmevioRecovery>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                lstStrRetornos[1] = strErro;
                return null;
            }

            if (strRegreso[0].length() < 1) {
                strErro = "Retorno sem identificador";
                lstStrRetornos[1] = strErro;
                return null;
            }

            lstStrRetornos[0] = strRegreso[0];
            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return null;
            }

            String strLeitura = strRegreso[1];

            if(StringUtils.isNotBlank(strLeitura)){
                strDadosCripto = strLeitura;
                strDadosPlain = CryptoUtil.decrypt(strDadosCripto, userSharedKey);
                if (strDadosPlain == null)
                    lstStrRetornos[1] = "";
                else{
                    // The reply is the old token hook IDs before the first ";" followed by the
                    // token layout; for "H;T1;2;0A0B" the old IDs are "H" and "T1;2;0A0B" is
                    // parsed. Without any ";" left returns "" and the whole text is parsed as
                    // token data.
                    String oldTokenHookIDs = StringUtils.left(strDadosPlain, strDadosPlain.indexOf(";"));
                    ActivatedTokenDTO userTokenDTO = processUserTokenCreationResponse(StringUtils.substring(strDadosPlain, strDadosPlain.indexOf(";")+1), "");

                    profile = new ProfileRecoveryDTO();
                    profile.createOldTokenIdList(oldTokenHookIDs);
                    // The recovered profile is built with empty name fields and the given email,
                    // reusing the session ID that was sent.
                    profile.setRecoveredProfile(ProfileManager.getInstance().buildProfileWithLongId(sessionId, "", "", "", email, userTokenDTO.getTokenId(), userTokenDTO.getTokenHook(), ApplicationBLL.getInstance().getLastSharedKey()));
                }
            } else
                lstStrRetornos[1] = "";

        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return profile;
    }


    /**
     * Asks for the user list visible to the logged administrator; only the session ID is sent, and
     * the decrypted reply text is returned, "" when there is no data or it cannot be decrypted,
     * null on failure.
     */
    public String listUsersByAdmin() throws Exception {
        String strDadosPlain = CryptoUtil.convertLongToHexString(ProfileBLL.getInstance().getLoggedProfile().getSessionID());

        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        // Three rows: opening tag, sessionId, closing tag.
        if (!Init(3)) {
            strErro = "Inicializacao recusada";
            return null;
        }

        try {

            // The reply is decrypted with ApplicationBLL's last shared key, while the session ID
            // came from the logged profile.
            byte[] sharedKey = ApplicationBLL.getInstance().getLastSharedKey();

            //monta parametros
            AddLinhaIn("<impl:listUsersByAdmin>", null);
            AddLinhaIn("sessionId", strDadosPlain);
            AddLinhaIn("</impl:listUsersByAdmin>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            // Here and in the next check the message slot keeps its preset busy text; only strErro
            // carries the reason.
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                return null;
            }

            if (strRegreso[0].length() < 1) {
                strErro = "Retorno sem identificador";
                return null;
            }

            lstStrRetornos[0] = strRegreso[0];
            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return null;
            }

            String strLeitura = strRegreso[1];

            // On success the decrypted text is both returned and copied to lstStrRetornos[1].
            if(StringUtils.isNotBlank(strLeitura)) {
                String strDadosCripto = strLeitura;
                strDadosPlain = CryptoUtil.decrypt(strDadosCripto, sharedKey);
                if (strDadosPlain == null) {
                    strDadosPlain = "";
                    lstStrRetornos[1] = "";
                } else {
                    lstStrRetornos[1] = strDadosPlain;
                }
            }else {
                strDadosPlain = "";
                lstStrRetornos[1] = "";
            }

        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
            strDadosPlain = null;
        }

        return strDadosPlain;
    }


    /**
     * Sends an administrator command given by the caller as plain text, encrypted with the last
     * shared key, and returns the decrypted reply with the same "", null and message-slot rules as
     * listUsersByAdmin.
     */
    public String manageUserByAdmin(String strDadosPlain) throws Exception {
        String strSessionId = CryptoUtil.convertLongToHexString(ProfileBLL.getInstance().getLoggedProfile().getSessionID());

        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            return null;
        }

        try {

            byte[] sharedKey = ApplicationBLL.getInstance().getLastSharedKey();

            // The caller's strDadosPlain is replaced by the decrypted reply further down, so the
            // value returned is the server's answer, not the request.
            String strDadosCripto = CryptoUtil.encrypt(strDadosPlain, sharedKey);

            //monta parametros
            AddLinhaIn("<impl:manageUserByAdmin>", null);
            AddLinhaIn("sessionId", strSessionId);
            AddLinhaIn("encryptedData", strDadosCripto);
            AddLinhaIn("</impl:manageUserByAdmin>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                return null;
            }

            if (strRegreso[0].length() < 1) {
                strErro = "Retorno sem identificador";
                return null;
            }

            lstStrRetornos[0] = strRegreso[0];
            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return null;
            }

            String strLeitura = strRegreso[1];

            if(StringUtils.isNotBlank(strLeitura)) {
                strDadosCripto = strLeitura;
                strDadosPlain = CryptoUtil.decrypt(strDadosCripto, sharedKey);
                if (strDadosPlain == null) {
                    strDadosPlain = "";
                    lstStrRetornos[1] = "";
                } else {
                    lstStrRetornos[1] = strDadosPlain;
                }
            }else {

                strDadosPlain = "";
                lstStrRetornos[1] = "";
            }

        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
            strDadosPlain = null;
        }

        return strDadosPlain;
    }


    /**
     * Measures the server clock: sends the device ID in clear, checks the signed reply and stores
     * the local send time with the server time through ApplicationBLL; true only when both were
     * stored.
     */
    public boolean SyncTimeWithServer(Context context) {
        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return false;
        }

        if (!Init(3)) {
            strErro = "Inicializacao recusada";
            return false;
        }

        boolean isOk = false;

        // The same device ID is sent and used to check the reply signature.
        String deviceID = AppConstants.DEVICE_ID;
        // Taken before the request is posted, so the stored pair compares the server time with the
        // moment the exchange began.
        long clientSyncTS = System.currentTimeMillis();

        try {

            //monta parametros
            AddLinhaIn("<impl:synchronizeWithServer>", null);
            AddLinhaIn("deviceId", deviceID);
            AddLinhaIn("</impl:synchronizeWithServer>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);


            // Unlike the other operations, the result slots are only created after the exchange,
            // so a busy or refused call leaves lstStrRetornos as the previous operation left it.
            iqtdRetorno = 2;
            lstStrRetornos = new String[iqtdRetorno];
            if (strRegreso == null) {
                lstStrRetornos[0] = "-66";
                lstStrRetornos[1] = "Retorno nulo";
                return false;
            }

            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(context, strRegreso[0]);
                lstStrRetornos[0] = strRegreso[0];
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    lstStrRetornos[1] = strRetornoTextoErro;
                    strErro = strRetornoTextoErro;
                } else {
                    lstStrRetornos[1] = "Retorno inválido";
                }
                return false;
            }

            // The data field must pass AshCommUtil's signature check for this device before any of
            // it is trusted as a timestamp; otherwise the status's localized message goes to
            // strErro.
            final ServerResponseValidationStatus status = AshCommUtil.validadeServerResponseWithSignature(strRegreso[1], deviceID);

            if (status != ServerResponseValidationStatus.VALID_DATA) {
                strErro = context.getString(status.getMessageResId());
                return false;
            }

            // The timestamp is the text before the first "-": for "12345-X" it is 12345; a reply
            // starting with "-" or lacking one is rejected.
            int iPosSep = strRegreso[1].indexOf("-");
            if (iPosSep < 1) {
                strErro = "Dados inválidos";
                return false;
            }

            // strToLongSafe returns LONG_ERR instead of throwing, so a non-numeric prefix is
            // caught by the check below.
            long serverTS = AshUtil.strToLongSafe(strRegreso[1].substring(0, iPosSep));

            if (serverTS == AshUtil.LONG_ERR) {
                strErro = "Dados inválidos";
                return false;
            }

            // Reached only after the signature, format and number checks all passed.
            ApplicationBLL.getInstance().saveSyncTS(clientSyncTS, serverTS);
            isOk = true;

        } catch (Exception e) {
            strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return isOk;
    }

    /**
     * Downloads data to sign: sends "tipo;tokenID" encrypted with the logged profile's key and
     * returns the decrypted reply, "" when there is none or it cannot be decrypted, null on
     * failure.
     */
    public String performDataSyncToSignFromServer(int tipo) throws Exception {
        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            return null;
        }

        byte[] sharedKey = ProfileBLL.getInstance().getLoggedProfile().getSharedKey();
        String strDadosPlain = CryptoUtil.convertLongToHexString(ProfileBLL.getInstance().getLoggedProfile().getSessionID());

        // For tipo 3 the encrypted plain text is "3;" followed by the logged token's ID.
        String strDadosCripto = CryptoUtil.encrypt(String.valueOf(tipo) + ";" + ProfileBLL.getInstance().getLoggedProfile().getToken().getTokenID(), sharedKey);

        try {
            //monta parametros
            AddLinhaIn("<impl:downloadDataToDevice>", null);
            AddLinhaIn("sessionId", strDadosPlain);
            AddLinhaIn("encryptedData", strDadosCripto);
            AddLinhaIn("</impl:downloadDataToDevice>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            if ((strRegreso == null) || (strRegreso[0] == null)) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                lstStrRetornos[1] = strErro;
                return null;
            }

            // An empty status code returns null without setting strErro, so callers see only the
            // preset "-66" result.
            if (strRegreso[0].length() < 1) {
                return null;
            }

            if (strRegreso[0].compareTo("0") != 0) {
                lstStrRetornos[0] = strRegreso[0];
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                } else {
                    strErro = "Mensagem desconhecida";
                    lstStrRetornos[1] = "Retorno desconhecido";
                }
                return null;
            }

            lstStrRetornos[0] = strRegreso[0];
            String strLeitura = strRegreso[1];

            if(StringUtils.isNotBlank(strLeitura)) {
                strDadosCripto = strLeitura;
                strDadosPlain = CryptoUtil.decrypt(strDadosCripto, sharedKey);

                if (strDadosPlain == null) {
                    strDadosPlain = "";
                    lstStrRetornos[1] = "";
                } else {
                    lstStrRetornos[1] = strDadosPlain;
                }
            }else {
                strDadosPlain = "";
                lstStrRetornos[1] = "";
            }

        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
            strDadosPlain = null;
        }

        return strDadosPlain;
    }

    /**
     * Uploads a signed document: sends operation type, token ID, document ID, signature and the
     * delete flag encrypted with the logged profile's key, and returns the decrypted reply with
     * the same "", null rules as the download call.
     */
    public String sendSignedDataToServer(int operationType, boolean isDeleteOperation, String documentID, String signedData) throws Exception {
        iqtdRetorno = 2;
        lstStrRetornos = new String[iqtdRetorno];
        lstStrRetornos[0] = "-66";
        lstStrRetornos[1] = "Conexão em uso, aguarde alguns instantes e tente novamente";

        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        if (!Init(4)) {
            strErro = "Inicializacao recusada";
            return null;
        }

        byte[] sharedKey = ProfileBLL.getInstance().getLoggedProfile().getSharedKey();
        String strDadosPlain = CryptoUtil.convertLongToHexString(ProfileBLL.getInstance().getLoggedProfile().getSessionID());

        // Field order: operation type, token ID, document ID, signed data, "true"/"false"; for 2,
        // false, "D1", "S" the text is "2;" + token ID + ";D1;S;false", so values containing ";"
        // would shift the fields.
        String strDadosCripto = CryptoUtil.encrypt(String.valueOf(operationType) + ";" +
                ProfileBLL.getInstance().getLoggedProfile().getToken().getTokenID() + ";" +
                documentID + ";" +
                signedData + ";" +
                Boolean.toString(isDeleteOperation), sharedKey);


        try {
            CommunicationKeys keys = new CommunicationKeys(null);

            //monta parametros
            AddLinhaIn("<impl:uploadDataToDomain>", null);
            AddLinhaIn("sessionId", strDadosPlain);
            AddLinhaIn("encryptedData", strDadosCripto);
            AddLinhaIn("</impl:uploadDataToDomain>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            if ((strRegreso == null) || (strRegreso[0] == null)){
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                lstStrRetornos[1] = strErro;
                return null;
            }

            if (strRegreso[0].length() < 1) {
                return null;
            }

            // With a non-zero code the message slot receives the translated text; the code itself
            // goes to lstStrRetornos[0].
            if (strRegreso[0].compareTo("0") != 0) {
                lstStrRetornos[0] = strRegreso[0];
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                    lstStrRetornos[1] = strTxtErroPadrao;
                }
                return null;
            }

            lstStrRetornos[0] = strRegreso[0];
            String strLeitura = strRegreso[1];

            if(StringUtils.isNotBlank(strLeitura)) {
                strDadosCripto = strLeitura;
                strDadosPlain = CryptoUtil.decrypt(strDadosCripto, sharedKey);

                if (strDadosPlain == null) {
                    strDadosPlain = "";
                    lstStrRetornos[1] = "";
                } else {
                    lstStrRetornos[1] = strDadosPlain;
                }
            }else {
                strDadosPlain = "";
                lstStrRetornos[1] = "";
            }

        } catch (Exception e) {
            strErro = "Erro interno (" + e.getLocalizedMessage() + ")";
            strDadosPlain = null;
        }

        return strDadosPlain;
    }


    /**
     * Opens a communication session: sends this device's software ID and a fresh public key,
     * derives a shared key from the server's public key in the reply and decrypts the session ID
     * with it; returns both in a DTO or null.
     */
    public CommunicationSessionDTO performPublicKeyExchange(Long sessionID) {
        if (iThreadStatus != 0) {
            strErro = "Servico em uso";
            return null;
        }

        // Five rows: opening tag, deviceId, devicePublicKey, sessionId, closing tag.
        if (!Init(5)) {
            strErro = "Inicializacao recusada";
            return null;
        }

        CommunicationSessionDTO sessionDTO = null;
        String deviceID = ApplicationBLL.getInstance().getSoftwareID();
        // Creates the local key pair; the same object later derives the shared key, so it must be
        // the one whose public key was sent.
        CommunicationKeys keys = new CommunicationKeys(null);

        // Without a session ID an empty value is sent, which still becomes an empty sessionId
        // element because only null values are written verbatim.
        String strSessionId = "";
        if (sessionID != null)
            strSessionId = CryptoUtil.convertLongToHexString(sessionID);

        try {
            //monta parametros
            AddLinhaIn("<impl:registerCommunicationSession>", null);
            AddLinhaIn("deviceId", CryptoUtil.convertStringToHexString(deviceID));
            AddLinhaIn("devicePublicKey", CryptoUtil.convertByteArrayToHexString(keys.getPublicKey()));
            AddLinhaIn("sessionId", strSessionId);
            AddLinhaIn("</impl:registerCommunicationSession>", null);

            String strRet = loopReceive();

            String strRegreso[] = getR_And_D(strRet);
            if (strRegreso == null) {
                strErro = "Comunicação com o servidor Exemplo Acesso indisponível";
                return null;
            }

            if (strRegreso[0].compareTo("0") != 0) {
                String strRetornoTextoErro = translateRMessage(ApplicationHelper.getStaticContext(), strRegreso[0]);
                if ((strRetornoTextoErro != null) && (strRetornoTextoErro.length() > 0)) {
                    strErro = strRetornoTextoErro;
                    strTxtErroPadrao = strErro;
                }
                return null;
            }

            String strRegrasoUncrypted = strRegreso[1];
            // The data field is hex text, not encrypted; this check requires it to be non-blank,
            // hex-only and to decode to text containing ";".
            final ServerResponseValidationStatus status = validadeServerResponseWithSecurity(strRegrasoUncrypted);

            if (status == ServerResponseValidationStatus.VALID_DATA) {

                // The decoded text is "serverPublicKeyHex;encryptedSessionIdHex".
                String plainData = CryptoUtil.convertHexStringToString(strRegrasoUncrypted);

                String[] entities = StringUtils.splitPreserveAllTokens(plainData, ";");
                String serverPublicKey = entities[0];
                String publicSessionIDHex = entities[1];

                keys.generateSharedKey(AshUtil.getBytesFromStrHex(serverPublicKey));
                // The session ID is decrypted with the newly derived shared key in hex form, so a
                // key mismatch fails here or in the parse below and ends in the catch.
                String sessionIDPlain = CryptoUtil.decrypt(publicSessionIDHex, CryptoUtil.convertByteArrayToHexString(keys.getSharedKey()));

                sessionDTO = new CommunicationSessionDTO();
                // The decrypted session ID must be a decimal long; a non-numeric value throws and
                // the method returns null.
                sessionDTO.setSessionID(Long.parseLong(sessionIDPlain));
                sessionDTO.setSharedKey(keys.getSharedKey());
            } else {
                strErro = ApplicationHelper.getStaticContext().getString(status.getMessageResId());
                strTxtErroPadrao = strErro;
            }

        } catch (Exception e) {
            strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return sessionDTO;
    }


    /**
     * Starts the background request and blocks the calling thread until a result appears, the task
     * stops without one, or ICONNTIMEOUT runs out; returns the raw reply text or null.
     */
    public String loopReceive() {
        String strRet = null;
        try {
            // The URL comes from AppConstants.DEFAULT_ACTION and the namespace from the field
            // itself; a non-null return means a task reference was still held.
            String strErrTmp = LoadFromWS(AppConstants.DEFAULT_ACTION, strWsTargetNamespace);
            if (strErrTmp != null) {
                strErro = " Não foi possivel iniciar a comunicação";
                return null;
            }

            // Number of 100 ms polls: ICONNTIMEOUT 90000 gives 90001 / 100 = 900 polls, about 90
            // seconds.
            int iTentativas = (ICONNTIMEOUT + 1) / 100;
            int iCont = 0;
            while (iCont < iTentativas) {
                Thread.sleep(100);
                strRet = getReturnData();
                if (strRet != null)
                    break;

                // While the task is launched or posting, keep waiting; any other status with no
                // result means it stopped without publishing anything.
                if ((iThreadStatus == 2) || (iThreadStatus == 1)) {
                    iCont++;
                    continue;
                }

                //chegou aqui nao houve retorno e a thread deixou de operar
                if (strErro.length() == 0)
                    strErro = "@CANCELADO";

                break;
            }
        }catch (Exception e){
            strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
        }
        return strRet;
    }


    /**
     * Splits a raw reply into {code "r", data "d"} with AshUtil.RetDadosB; returns null for a null
     * or empty reply or when no code is found.
     */
    public String[] getR_And_D(String strRet) {
        if (strRet == null)
            return null;

        // An empty reply sets a message only if no earlier stage recorded one, so the original
        // cause is kept.
        if (strRet.length() == 0) {
            if (strErro.length() == 0)
                strErro = "Retorno sem conteúdo";
            return null;
        }

        try {

            //separa o codigo de retorno ("r") e os dados ("d")
            String strRetCodigo = AshUtil.RetDadosB(strRet, "r");
            // Without a code the raw reply, for example a transport marker produced by PostURL, is
            // appended to strErro for diagnosis.
            if (strRetCodigo == null) {
                strErro += " - " + strRet;
                return null;
            }

            String strConteudo = AshUtil.RetDadosB(strRet, "d");
            // A missing data field still returns the pair with a null second slot; callers that
            // need data must check for it.
            if (strConteudo == null) {
                strErro = "Falha ao processar os dados de retorno, status (" + strRetCodigo + ")";
            }

            String[] strReg = {strRetCodigo, strConteudo};
            return strReg;

        } catch (Exception e) {
            strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return null;
    }


    /**
     * Converts a status code string into user text; every path returns a non-empty string, either
     * a fallback literal or the message from CommunicationUtil.
     */
    public String translateRMessage(Context context, String strRetorno) {
        if (strRetorno == null)
            return "Retorno Vazio";

        if (strRetorno.length() == 0)
            return "Retorno Vazio";

        try {

            // strToIntSafe returns INT_ERR instead of throwing, so "12a" yields "Retorno
            // inconsistente".
            int iCodRet = AshUtil.strToIntSafe(strRetorno);

            if (iCodRet == AshUtil.INT_ERR)
                return "Retorno inconsistente";

            String strRet = CommunicationUtil.parseCommunicationMessage(context, new Integer(iCodRet));
            if ((strRet == null) || (strRet.length() == 0))
                return "Retorno desconhecido";

            return strRet;
        } catch (Exception e) {
            strErro += " Erro ao processar o código de retorno (" + e.getLocalizedMessage() + ")";
        }

        return "Erro ao processar o código de retorno";
    }


    /**
     * Reports PostURL's progress code: a full success gives 1 + 10 + 10 + 10 + 10000 = 10031, a
     * read timeout after the request was written gives 1 + 10 + 10 + 2000 + 10000 = 12021, and a
     * non-200 reply stops at 21.
     */
    public int checkInitOk() {
        return iInitStatus;
    }

    public String getReturnData() {
        if (!isResultadoOk)
            return null;

        if (strDataRet == null)
            return "@ERRO:Resultado nulo";

        return strDataRet;
    }


    /**
     * Verifies a hex signature over the platform-default bytes of strMsg against
     * AppConstants.SIGNATURE_KEY via LegacyUtil; returns false on undecodable hex, a failed check
     * or an exception.
     */
    public boolean isDataCheckSignOk(String strMsg, String strHexSignature) {
        try {
            byte[] arrMsgBytes = strMsg.getBytes();
            byte[] arrSignatureBytes = AshUtil.getBytesFromStrHex(strHexSignature);
            if (arrSignatureBytes == null)
                return false;

            if (LegacyUtil.verifySignature(arrMsgBytes, arrSignatureBytes, AppConstants.SIGNATURE_KEY))
                return true;
        } catch (Exception e) {
            strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return false;
    }

    /**
     * Checks the key-exchange reply in order: blank gives BLANK_OR_NULL, any non-hex character
     * gives DATA_WITHOUT_SECURITY, decoded text without ";" gives INVALID_FORMAT, otherwise
     * VALID_DATA.
     */
    private ServerResponseValidationStatus validadeServerResponseWithSecurity(String hexData) throws Exception {
        if (StringUtils.isBlank(hexData))
            return ServerResponseValidationStatus.BLANK_OR_NULL;

        // The pattern accepts hex digits of either case and nothing else, so "0a3B" passes and
        // "0x3B" does not.
        boolean matchesPattern = hexData.matches("^[0-9a-fA-F]*$");
        if (!matchesPattern)
            return ServerResponseValidationStatus.DATA_WITHOUT_SECURITY;

        String plainData = CryptoUtil.convertHexStringToString(hexData);

        if (!StringUtils.contains(plainData, ";"))
            return ServerResponseValidationStatus.INVALID_FORMAT;

        return ServerResponseValidationStatus.VALID_DATA;
    }


    /**
     * Cuts strData at the first occurrence of strHex: ("abc#def", "#") gives "abc"; if the marker
     * is absent the text is returned unchanged, and a null input ends in the catch, returning
     * strData.
     */
    public String CutDataOnString(String strData, String strHex) {
        try {

            int iPos = strData.indexOf(strHex);
            if (iPos < 0)
                return strData;

            strData = strData.substring(0, iPos);
            return strData;
        } catch (Exception e) {
            strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
        }

        return strData;
    }


    /**
     * Appends one envelope row; once the capacity given to Init is reached, further rows are not
     * stored and false is returned.
     */
    public boolean AddLinhaIn(String LblParametro, String ValParametro) {
        if (indLinhaAtual < qtdLinhasIn) {
            LstLblParm[indLinhaAtual] = LblParametro;
            LstValParm[indLinhaAtual] = ValParametro;
            indLinhaAtual++;
            return true;
        } else
            return false;
    }


    /**
     * Launches the background request; returns "Conexao ocupada" while a task reference is held,
     * otherwise resets the result state, marks status 1 and returns null.
     */
    public String LoadFromWS(String strUrl, String strTarget) {
        if (LeitorThreadWS != null)
            return "Conexao ocupada";

        iInitStatus = 0;
        isResultadoOk = false;
        strResultado = null;
        iThreadStatus = 1;
        strWsTargetNamespace = strTarget;

        // The reference is kept after the task ends, which is what makes the next Init refuse
        // until close or closeinstant clears it.
        LeitorThreadWS = new LeitorWsAsync();
        LeitorThreadWS.execute(strUrl);
        return null;
    }


    /**
     * Runs on the background task: builds the SOAP envelope from the row table, posts it, reads
     * the whole reply and publishes it through strDataRet and isResultadoOk, checking for
     * cancellation between stages.
     */
    public String PostURL(String strReqURL) throws IOException {
        HttpsURLConnection connection = null;
        HttpURLConnection connectionDemoMode = null;

        int iUsaTimeouAno = ICONNTIMEOUT;


        // Start of the progress code read by checkInitOk.
        iInitStatus = 1;

        String strRetorno = null;
        try {
            // Status 2 marks the request as posting; close relies on this value changing to detect
            // that the task reacted.
            iThreadStatus = 2;

            //monta a string com DADOS
            String strRequestAction = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"" + strWsTargetNamespace + "\">\r\n";
            strRequestAction += "   <soapenv:Header/>\r\n";
            strRequestAction += "   <soapenv:Body>\r\n";

            // Value rows are URL-encoded as UTF-8 inside their element, so a value "a b" is
            // written as "a+b"; null-value rows are the literal operation tags.
            for (int iIdx = 0; iIdx < indLinhaAtual; iIdx++) {
                if (LstValParm[iIdx] != null) {
                    strRequestAction += "<" + LstLblParm[iIdx] + ">" + URLEncoder.encode(LstValParm[iIdx], "UTF-8") + "</" + LstLblParm[iIdx] + ">\r\n";
                } else {
                    strRequestAction += LstLblParm[iIdx] + "\r\n";
                }
            }

            strRequestAction += "   </soapenv:Body>\r\n";
            strRequestAction += "</soapenv:Envelope>\r\n\r\n";


            // forca carregar a propriedade IPv4
            try {
                // Asks the networking stack to prefer IPv4; a refusal to set the property is
                // ignored and the request continues.
                System.setProperty("java.net.preferIPv4Stack", "true");
            } catch (Exception e) {
            }

            URL url = new URL(strReqURL);

            // connectionType 1 uses a plain HTTP connection; any other value casts to
            // HttpsURLConnection, which requires an https URL.
            if (AppConstants.connectionType == 1)
                connectionDemoMode = (HttpURLConnection) url.openConnection();
            else
                connection = (HttpsURLConnection) url.openConnection();


            // First cancellation checkpoint: a status other than 2 publishes "@CANCELADO" and
            // marks the instance idle.
            if (iThreadStatus != 2) {
                if (connection != null)
                    connection.disconnect();
                else if (connectionDemoMode != null)
                    connectionDemoMode.disconnect();

                iThreadStatus = 0;
                strDataRet = "@CANCELADO";
                isResultadoOk = true;

                return strDataRet;
            }


            // Read and connect timeouts derive from AppConstants.currentTimeout() plus 1500 and
            // 2500 ms.
            if (AppConstants.connectionType == 1) {
                connectionDemoMode.setReadTimeout(AppConstants.currentTimeout() + 1500);
                connectionDemoMode.setConnectTimeout(AppConstants.currentTimeout() + 2500);
                connectionDemoMode.setRequestMethod("POST");
            } else {
                connection.setReadTimeout(AppConstants.currentTimeout() + 1500);
                connection.setConnectTimeout(AppConstants.currentTimeout() + 2500);
                connection.setRequestMethod("POST");
            }

            iInitStatus += 10;

            if (AppConstants.connectionType == 1) {
                connectionDemoMode.setDoInput(true);
                connectionDemoMode.setDoOutput(true);
                connectionDemoMode.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
                connectionDemoMode.setRequestProperty("SOAPAction", "\"\"");
                connectionDemoMode.setRequestProperty("Content-Length", "" + Integer.toString(strRequestAction.getBytes().length));
            } else {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
                connection.setRequestProperty("SOAPAction", "\"\"");
                connection.setRequestProperty("Content-Length", "" + Integer.toString(strRequestAction.getBytes().length));
            }

            OutputStream os = null;

            if (AppConstants.connectionType == 1)
                os = connectionDemoMode.getOutputStream();
            else
                os = connection.getOutputStream();

            // The envelope is written as UTF-8 and the stream is closed before the response code
            // is requested.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(strRequestAction);
            writer.flush();
            writer.close();
            os.close();

            // Second cancellation checkpoint, after the request body has been sent.
            if (iThreadStatus != 2) {
                if (connection != null)
                    connection.disconnect();
                else if (connectionDemoMode != null)
                    connectionDemoMode.disconnect();

                iThreadStatus = 0;
                strDataRet = "@CANCELADO";
                isResultadoOk = true;

                return strDataRet;
            }


            iInitStatus += 10;
            StringBuffer response = new StringBuffer();

            int responseCode = 0;
            if (AppConstants.connectionType == 1)
                responseCode = connectionDemoMode.getResponseCode();
            else
                responseCode = connection.getResponseCode();

            // Only HTTP 200 leads to reading the body; any other code is published as "@URLERROR:
            // " followed by the code, for example "@URLERROR: 500".
            if (responseCode == HttpURLConnection.HTTP_OK) { //se httpOk leitura dados
                iInitStatus += 10;
                boolean isComplete = false;
                int iByteLidos = 0;
                int i = 0;

                strRetorno = null;

                // One block holds up to 32000 characters plus a spare slot for the terminating
                // zero.
                int[] arrCharTemp = new int[32001];

                BufferedReader bfr;
                // The reader uses a 500000-character buffer and the platform default charset.
                bfr = new BufferedReader(new InputStreamReader((AppConstants.connectionType == 1 ? connectionDemoMode : connection).getInputStream()), 500000);

                //lê o stream
                while (iThreadStatus == 2) {
                    // Each pass of the outer loop fills one block, and the loop also stops when
                    // the status leaves 2.
                    arrCharTemp[0] = 0;

                    iByteLidos = 0;
                    isComplete = false;
                    //le bloco completo
                    for (i = 0; i < 32000; i++) {
                        // Characters are read one at a time; a value of 0 or less, either end of
                        // stream or a NUL character, ends the reading.
                        iByteLidos = bfr.read();
                        if (iByteLidos > 0) {
                            arrCharTemp[i] = iByteLidos;
                            continue;
                        }

                        // Two zeros are written at the stop position and i is advanced past the
                        // first, so after 5 characters i becomes 6 and the appended slice includes
                        // one trailing zero.
                        arrCharTemp[i] = 0;
                        i++;
                        arrCharTemp[i] = 0; //forca os 2 ultimos a ser fins de string!
                        isComplete = true;
                        break;
                    }


                    // A block that filled all 32000 slots without a stop is appended whole and the
                    // next block is read.
                    if (!isComplete) {
                        //nao finalizou a leitura innterna do loop
                        //monta a strRet com um bloco cheio
                        arrCharTemp[32000] = 0; //garante fim de string na ultima posicao
                        if (strRetorno == null)
                            strRetorno = new String(arrCharTemp, 0, 32000);
                        else {
                            strRetorno = strRetorno + new String(arrCharTemp, 0, 32000);
                        }

                        i = 0;
                    } else {
                        //finalizou dentro da leitura interna do loop
                        if (i == 1) { //nenhum caractere lido neste bloco
                            // i equal to 1 means the stop came at the first slot, so nothing is
                            // added; a reply with no characters at all leaves the result null and
                            // it is published as "@RETNULL".
                            if (strRetorno != null)
                                strRetorno = strRetorno + "";
                        } else {
                            strRetorno = (strRetorno == null ? "" : strRetorno) + new String(arrCharTemp, 0, i);
                        }
                        arrCharTemp = null;
                        break;
                    }
                }
                //Fim while loop das leituras

                bfr.close(); //fecha o stream

                // Last cancellation checkpoint, after the body has been read.
                if (iThreadStatus != 2) {
                    if (connection != null)
                        connection.disconnect();
                    else if (connectionDemoMode != null)
                        connectionDemoMode.disconnect();

                    iThreadStatus = 0;
                    strDataRet = "@CANCELADO";
                    isResultadoOk = true;

                    return strDataRet;
                }

            } else {
                // Destino nao respondeu retorna a resposta HTTP em si para o callback
                if (connection != null)
                    connection.disconnect();
                else if (connectionDemoMode != null)
                    connectionDemoMode.disconnect();

                // The non-200 path publishes its marker and returns without the +10000 cleanup
                // step.
                iThreadStatus = 0;
                strDataRet = "@URLERROR: " + responseCode;
                strRetorno = new String(strDataRet);
                isResultadoOk = true;

                return strDataRet;
            }

        } catch (SocketTimeoutException e) {
            // Timeout, I/O and other failures each add their own offset and publish a marker:
            // "@TIMEOUT", "@Destino não estabelecido" or "@ERRO:" followed by the exception text.
            iInitStatus += 2000;
            strRetorno = "@TIMEOUT";
        } catch (IOException e) {
            iInitStatus += 3000;
            strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
            strRetorno = "@Destino não estabelecido";
        } catch (Exception e) {
            iInitStatus += 4000;
            strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
            strRetorno = "@ERRO:" + e.getLocalizedMessage();
        }


        // Reached after a successful read or after one of the caught failures; only one of the two
        // connections was ever opened.
        if (connection != null)
            connection.disconnect();
        else if (connectionDemoMode != null)
            connectionDemoMode.disconnect();

        // The +10000 step marks that the final publication below was reached.
        iInitStatus += 10000;


        // strDataRet is assigned before the result flag, so the polling thread never sees the flag
        // set without a stored value.
        if (strRetorno != null)
            strDataRet = new String(strRetorno);
        else
            strDataRet = "@RETNULL";

        isResultadoOk = true;

        return strRetorno;
    }

    //Rotina de vigilancia da comunicacao: aguarda ate que a operacao termine ou falhe
    class ThreadWsComm_ASH implements Runnable {
        /**
         * Watch loop: a positive iOperationWsComm is reset to 0 and checked again at once, a
         * negative one ends the loop, and otherwise it sleeps 200 ms; an exception sets -1 and
         * records its text in strErro.
         */
        public void run() {
            keepRunWatchWsCommThread = true;

            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }

            // The loop continues until keepRunWatchWsCommThread is cleared from outside or
            // iOperationWsComm turns negative.
            while (keepRunWatchWsCommThread == true) {
                try {
                    if (iOperationWsComm > 0) {
                        iOperationWsComm = 0;
                        continue;
                    }

                    if (iOperationWsComm < 0)
                        break;

                    Thread.sleep(200);
                } catch (Exception e) {
                    strErro = "Erro Exception: " + e.getLocalizedMessage();
                    iOperationWsComm = -1;
                    break;
                }
            }
        }
    }


    public void finalizaOperacao(String strDados) {
        if (strDados == null)
            strResultado = "@Retorno vazio";
        else
            strResultado = strDados;

        isResultadoOk = true;
    }

    /**
     * Background task that runs PostURL with the URL passed to execute and hands its return value
     * to finalizaOperacao.
     */
    class LeitorWsAsync extends AsyncTask<String, Void, String> {
        private String saidastr;

        @Override
        protected String doInBackground(String... urls) {
            saidastr = null;
            String strUrl = urls[0];

            try {
                // Exceptions that escape PostURL become "@"-prefixed markers here, with details
                // appended to strErro.
                saidastr = PostURL(strUrl);
            } catch (IOException e) {
                strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
                saidastr = "@Erro de acesso.";
            } catch (NumberFormatException e) {
                strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
                saidastr = "@Parametro invalido.";
            } catch (Exception e) {
                strErro += "Erro interno (" + e.getLocalizedMessage() + ")";
                saidastr = "@ERRO:" + e.getMessage();
            }

            return saidastr;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, after PostURL has already published its
            // result for the polling caller.
            finalizaOperacao(result);
        }
    }
}
