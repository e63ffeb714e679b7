package app.soap;

import java.net.URI;
import java.util.UUID;

/**
 * Constantes e estado global do frontend (antigo ConfigUtil; tambem util.AppConstants).
 * Nenhum endereco de servidor fica no codigo: todas as URLs derivam da URL configurada
 * no aplicativo (SettingsModel.url), entregue por setServerUrl.
 */
public final class AppConstants {

    private AppConstants() {
    }

    // ---------------------------------------------------------------- URLs (derivadas de setServerUrl)
    public static final String DEFAULT_URL = "";            // sem endereco no codigo: vem da configuracao
    public static final String BASE_PATH = "/rest/";        // REST (Retrofit exige a barra final)
    public static String serverUrl = "";                    // checagem de comunicacao (GET) e comunicador
    public static String mobileWebService = "";             // SOAP MobileWS
    public static String authUrl = "";
    public static String AUTH_SERVICE = "";
    public static String DEFAULT_ACTION = "";
    public static String statusUrl = "";                    // servlet de status / opcoes
    public static String recoveryCodeService = "";          // servlet do codigo de recuperacao
    public static String infoServerUrl = "";
    public static String sessionServerUrl = "";             // servlet de dados seguros
    public static String signatureServerUrl = "";           // servlet de assinatura
    public static String serverHost = "";
    public static String SERVER_NAME = "";

    public static String domainName = "EMAILCODREC";        // ParDominio do codigo de recuperacao
    public static String statusDomain = "STSOPTSRV";        // ParDominio da consulta de opcoes
    public static String DEVICE_ID = "";                    // identificador do dispositivo
    /** chave publica (X.509) com que o servidor assina as respostas */
    public static byte[] SIGNATURE_KEY = null;

    // ---------------------------------------------------------------- parametros
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int minPasswordLength = MIN_PASSWORD_LENGTH;
    public static final int DALMEVIO_VALIDATION_LEVEL = 1;
    public static final int DEFAULT_TIMEOUT = 5001;
    public static int maxConnectTimeout = 30000;
    /** tipo de conexao 1: http simples, demais: https */
    public static int connectionType = 0;
    public static int connectionMode = 0;
    public static int protocol = 0;
    public static int featureCodeAccess = 5;
    public static int viewMode = 0;
    public static int defaultNavMode = 0;

    // ---------------------------------------------------------------- estado
    public static int initState = 0;
    public static int pendingAction = 0;
    public static int requestKind = 0;
    public static int optionsLoaded = 0;
    public static int needsValidation = 0;
    public static long lastSyncMillis = 0L;
    public static long lastClockSyncMillis = 0L;
    public static boolean loginRequired = false;

    public static String pendingTip = null;
    public static String alertMessage = null;
    public static String lastErrorMessage = "";
    public static String errorSuffix = "";
    public static String dataDetail = "NA";
    public static final String domainSeparator = "@";
    public static String AUTH_DOMAIN = "@";
    public static final String VALIDATION_SUCCESS = "OK";
    public static String recoveryDispId = "0";
    public static String registrationId = null;

    public static String supportInfo = "Para apoio ao usuário contate\nseu helpdesk corporativo";
    public static String HELP_DESK_CONTACT = supportInfo;
    public static String helpDeskContact = supportInfo;
    public static String helpDeskNumber = supportInfo;

    private static int timeoutConn = DEFAULT_TIMEOUT;
    private static int timeoutMin = 6000;
    private static int timeoutMax = 60000;
    private static long lockTime = 1000L * 60 * 30;
    private static long lastCommMillis = 0L;
    private static String transportToken = null;
    private static final String[] transportData = new String[128];

    // ---------------------------------------------------------------- URL do servidor
    public static void setServerUrl(String url) {
        String base = url == null ? "" : url.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        serverUrl = base;
        mobileWebService = authUrl = AUTH_SERVICE = DEFAULT_ACTION = base + "/MobileWS";
        statusUrl = recoveryCodeService = infoServerUrl = base + "/MobileServlet";
        sessionServerUrl = base + "/MobileServletDataSec";
        signatureServerUrl = base + "/MobileServletSign";
        connectionType = connectionMode = protocol = base.startsWith("http:") ? 1 : 0;
        try {
            String host = new URI(base).getHost();
            serverHost = SERVER_NAME = host == null ? "" : host;
        } catch (Exception e) {
            serverHost = SERVER_NAME = "";
        }
    }

    /** a URL do servidor e a da configuracao do aplicativo, qualquer que seja o usuario */
    public static String buildServerUrl(String userId) {
        return serverUrl;
    }

    public static String buildDisplayName(String userId) {
        if (userId == null) return "";
        int at = userId.indexOf(domainSeparator);
        return at > 0 ? userId.substring(0, at) : userId;
    }

    public static String generateUserId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String sanitizeEmail(String email) {
        return email == null ? null : email.trim().replace(" ", "").toLowerCase();
    }

    public static String getFaqUrl() {
        return serverUrl + "/faq";
    }

    public static String getHelpDeskEmail() {
        return "helpdesk@" + serverHost;
    }

    public static String getRecoveryEmail() {
        return "recuperacao@" + serverHost;
    }

    // ---------------------------------------------------------------- timeouts
    public static int currentTimeout() {
        return timeoutConn;
    }

    public static int timeoutBase() {
        return timeoutConn;
    }

    public static int getTimeoutOffset() {
        return timeoutConn;
    }

    public static void setCurrentTimeout(int timeout) {
        timeoutConn = timeout;
    }

    public static int minTimeout() {
        return timeoutMin;
    }

    public static int maxTimeout() {
        return timeoutMax;
    }

    public static void setTimeoutMin(int timeout) {
        timeoutMin = timeout;
    }

    public static void setTimeoutMax(int timeout) {
        timeoutMax = timeout;
    }

    /** a checagem do tempo de conexao so e refeita 5 minutos apos a ultima comunicacao com sucesso */
    public static boolean isTimeoutCheckEnabled() {
        return System.currentTimeMillis() - lastCommMillis > 300000L;
    }

    public static boolean isAdaptive() {
        return timeoutConn > timeoutMin;
    }

    public static void markSuccess() {
        lastCommMillis = System.currentTimeMillis();
    }

    public static long getHeartbeatInterval() {
        return lockTime;
    }

    public static void setHeartbeatInterval(long millis) {
        lockTime = millis;
    }

    // ---------------------------------------------------------------- operacao pendente / login
    public static void setPendingAction(int action) {
        pendingAction = action;
    }

    public static void setMenuType(int action) {
        setPendingAction(action);
    }

    public static void setLoginRequired(boolean required) {
        loginRequired = required;
    }

    public static void setLoginPending(boolean required) {
        setLoginRequired(required);
    }

    // ---------------------------------------------------------------- dados de transporte entre telas
    public static void storeAuthorization(String data, int slot) {
        transportData[slot] = data;
    }

    public static void logEvent(String data, int slot) {
        storeAuthorization(data, slot);
    }

    /** le e consome o dado da posicao */
    public static String getStoredData(int slot) {
        String data = transportData[slot];
        transportData[slot] = null;
        return data;
    }

    public static String getPendingText(int slot) {
        return getStoredData(slot);
    }

    public static String pollMessage(int slot) {
        return getStoredData(slot);
    }

    /** mensagem pendente para o comunicador (posicao 100) */
    public static void setPendingMessage(String message) {
        storeAuthorization(message, 100);
    }

    /** mensagem pessoal do servidor, exibida na tela do dominio */
    public static void setPersonalMessage(String message) {
        pendingTip = message;
    }

    public static void setTransportToken(String token) {
        transportToken = token;
    }

    public static void resetState() {
        transportToken = null;
    }

    public static void setRegistrationId(String id) {
        registrationId = id;
    }

    public static void setSupportText(String text) {
        supportInfo = HELP_DESK_CONTACT = helpDeskContact = helpDeskNumber = text;
    }
}
