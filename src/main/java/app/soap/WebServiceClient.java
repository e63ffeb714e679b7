/*
 * Sends one HTTP or HTTPS POST request per run on a background thread and reports start, progress,
 * the response body or an error to a StatusListener. A caller first calls configure, then adds
 * parameters with addParam and turns them into a form-encoded body with buildBody or into a SOAP
 * envelope with buildEnvelope, and finally calls send or sendRequest with the endpoint URL.
 * sendRequest starts a RequestTask and waits briefly for it to begin. The task first runs
 * detectTimeout, which probes AppConstants.serverUrl with GET requests of growing connect
 * timeouts, and then posts the stored message using twice the probed timeout. The calling thread
 * and the task share the running, endOfReceive and temErro flags, lastError and lastContents, and
 * each kind of report reaches the listener only a limited number of times between resets.
 */
package app.soap;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import tracing.ClickTracer;

public class WebServiceClient {

    private int lastErrorCode;
    /**
     * Receives every event through notifyListener, which drops events after release or while this
     * is null.
     */
    public  StatusListener listener;
    /**
     * configure keeps this between 0 and 7 and stores 0 for any other value.
     */
    private int  tipo;
    private String tag;
    private String coligada;
    private String secao;

    private Context context;

    private int  attempts;
    /**
     * Each counter limits how often its report kind reaches the listener: error, data and start
     * pass once each and progress passes up to 1001 times, until a reset clears the counters.
     */
    private int  statusCount, progressCount, errorCount, fatalCount;
    /**
     * Both are set to the timeout given to configure; the request itself connects with the timeout
     * found by detectTimeout instead.
     */
    private int  initialTimeoutMs, timeoutMs;

    /**
     * Passed unchanged to DataValidator.readStream when the response body is read; it defaults to
     * 1.
     */
    public int  responseFormat;

    private long totalTimeoutMs, timeoutPolling, polls;
    private boolean  mTerminated;
    /**
     * running, endOfReceive and temErro are written by the request thread and polled by
     * sendRequest to learn whether the task started, finished with data or failed; release and the
     * reset methods clear running, which the task then treats as a cancel.
     */
    private boolean  running;
    private boolean  endOfReceive;
    private boolean  temErro;
    /**
     * Holds the text of the most recent failure, which the error reports pass to the listener.
     */
    private String lastError;
    private String lastContents;
    /**
     * xmlmessage is the request body, built by buildBody or buildEnvelope or passed to
     * sendRequest; endpoint is the URL it is posted to.
     */
    private String xmlmessage;
    private String endpoint;

    /**
     * Parallel arrays: entry i of headerNames pairs with entry i of headerValues, and only the
     * first headerCount entries are sent.
     */
    private int     headerCount,  maxHeaders;
    private String  headerNames[];
    private String  headerValues[];

    // informes sobre o andamento e os tempos da requisicao
    private long    requestStage;
    /**
     * Follows the progress codes 3, 4, 5 and 7 as the request advances.
     */
    private int     requestState;
    private long    requestInitTime;
    /**
     * Peak elapsed times in milliseconds, measured from requestInitTime, for opening the
     * connection, finishing the write and getting the response stream; the task only ever raises
     * them.
     */
    private long    maxSendInit, maxSendSave, maxSendTotal, maxSendDadosLidos, maxReceivedStream, bodyLength;
    /**
     * Parameters use the same parallel-array layout, with 50 slots per reset.
     */
    private int     paramCount, maxParamCount;
    private String  paramNames[];
    private String  paramValues[];


    /**
     * Starts with no listener, tag or tipo and with an empty body and endpoint, then calls reset
     * to allocate the header and parameter arrays.
     */
    public WebServiceClient(Context context) {
        super();
        this.context = context;
        //
        this.listener = null;
        this.tipo = 0;
        this.tag = null;
        this.coligada = null;
        this.secao = null;
        //
        timeoutMs            = 100;
        attempts             = 0;
        //
        responseFormat = 1;
        totalTimeoutMs = 90000L;
        timeoutPolling = 100L;
        // With the defaults this works out to 90000 / 100 = 900.
        polls          = totalTimeoutMs / timeoutPolling;
        //
        xmlmessage = "";
        endpoint = "";
        //
        reset();
    }

    /**
     * Probes AppConstants.serverUrl with GET requests to find a connect timeout that works, and
     * returns it in milliseconds, or -1 on failure, on reaching timeoutMax or when running turns
     * false, with lastError explaining any failure. A success at a value other than the starting
     * one is saved to AppPreferences and to AppConstants, so later calls start from it. It is
     * called only from RequestTask after running was set to true, because the loop stops as soon
     * as running is false.
     */
    private int detectTimeout()
    {
        int timeoutCheck, timeoutStart, timeoutMin, timeoutMax;
        URL hostCheck;
        URLConnection urlc;
        HttpURLConnection hc = null;
        HttpsURLConnection hsc = null;
        InputStream isCheck = null;
        boolean deuErro;
        BufferedReader dIn;

        // When the check is disabled, the current value is returned without any probe, even if it
        // is at or above the maximum.
        timeoutStart   = AppConstants.currentTimeout();
        timeoutMax     = AppConstants.maxTimeout();
        timeoutMin     = AppConstants.minTimeout();
        //
        if (AppConstants.isTimeoutCheckEnabled() == false)
            return timeoutStart;
        //
        timeoutCheck = -1;
        try {
            //
            // a checagem parte do tempo atual e, a cada falha por timeout, aumenta 1,5 vezes
            // ate obter sucesso ou atingir o tempo maximo
            //
            timeoutCheck  = timeoutStart;
            // Example with a minimum of 1000 and a maximum of 8000: a current 8000 starts the
            // probe at 4000, a current 2000 starts at 1500, a current 1200 is raised to the floor
            // of 1000, and a current equal to the minimum is probed as it is.
            if (AppConstants.isAdaptive()) {
                // se estiver utilizando no momento o tempo maximo salvo, inicia na metade para nao gastar tempo
                if (timeoutStart >= timeoutMax)
                    timeoutCheck = timeoutMax / 2;
                else
                    // quando se opera atualmente em um tempo maior que o tempo minimo
                    // inicia a checagem um nivel abaixo
                    if (timeoutStart > timeoutMin) {
                        timeoutCheck = timeoutStart - 500;
                        if (timeoutCheck < timeoutMin) timeoutCheck = timeoutMin;
                    }
            }
            //
            try {
                // Asks the Java network stack to prefer IPv4 addresses; a failure to set the
                // property is ignored so the probe still runs.
                System.setProperty ("java.net.preferIPv4Stack" , "true");
            } catch (Exception ignore) { }
            //
            while (running && timeoutCheck < timeoutMax) {
                // Each pass makes one GET attempt. Passes continue while running is true and the
                // timeout is below timeoutMax, so with adaptive mode off and timeoutStart already
                // at or above timeoutMax no pass runs and the time-limit error follows.
                int cod;
                try {
                    hostCheck = new URL (AppConstants.serverUrl);
                    //
                    // tipo de conexao 1: http simples, demais: https
                    if (AppConstants.connectionType == 1) {
                        urlc = hostCheck.openConnection();
                        ClickTracer.prepare(urlc);
                        hc = (HttpURLConnection) urlc;
                        hsc  = null;
                    } else {
                        // Any connectionType other than 1 casts the connection to
                        // HttpsURLConnection, so the server URL has to be https there, or the cast
                        // throws and the outer handler ends the probe with -1.
                        urlc = hostCheck.openConnection();
                        ClickTracer.prepare(urlc);
                        hsc = (HttpsURLConnection) urlc;
                        hc = hsc;
                    }
                    //
                    // ajusta o timeout de conexao
                    //
                    hc.setConnectTimeout(timeoutCheck);
                    // The read timeout allows 2000 ms more than the connect timeout; for example,
                    // a 1500 ms probe may take 3500 ms to read.
                    hc.setReadTimeout   (timeoutCheck + 2000);
                    hc.setRequestMethod ("GET");
                    hc.setDoInput(true);
                    deuErro = false;
                    hc.setDoOutput(false);
                    //
                    // envia o comando de leitura
                    //
                    isCheck = null;
                    dIn = null;
                    try {
                        if (hsc != null)
                            isCheck = ClickTracer.getInputStream(hsc);
                        else
                            isCheck = ClickTracer.getInputStream(hc);
                        //
                        cod = ClickTracer.getResponseCode(hc);
                        //
                        if (cod != 200) {
                            lastError = "Falha de comunicação Código(" + cod + ")";
                            deuErro = true;
                        } else {
                            // le no maximo uma quantidade fixa de caracteres
                            dIn = new BufferedReader(new InputStreamReader(isCheck), 6400);
                            int ret=0, count = 0;
                            // Reads and discards up to 32000 characters only to confirm that data
                            // arrives; end of stream (-1) or a character of value 0 stops the loop
                            // early.
                            for ( ; count<32000; ) {
                                ret = dIn.read ();
                                if (ret > 0)
                                    count++;
                                else
                                    break;
                            }
                        }
                        //
                    } catch (Exception e) {
                        deuErro = true;
                        lastError = e.getMessage();
                        // Lowercased so that the later search for "time" or "tempo" matches
                        // regardless of case.
                        if (lastError == null)
                            lastError = "Erro não especificado";
                        else
                            lastError = lastError.toLowerCase();
                    }
                    // fecha o buffer de leitura e o objeto de conexao para limpeza
                    try { if (dIn != null) dIn.close (); } catch (Exception ignore) { }
                    // Both streams are closed and the connection dropped before the result is
                    // judged, so a retry opens a fresh connection.
                    try { if (isCheck != null) isCheck.close (); } catch (Exception ignore) { }
                    hc.disconnect();
                    //
                    // analisa o retorno da checagem:
                    // se nao obteve erro, terminou aqui
                    // se obteve erro de timeout, aumenta o tempo e tenta novamente
                    // senao, encerra a checagem com falha
                    //
                    if (deuErro == false) {
                        // validou o timeout, salva para manter o nivel atual
                        if (timeoutStart != timeoutCheck) {
                            if (timeoutCheck < timeoutMin) timeoutCheck = timeoutMin;
                            // atualiza no arquivo de ambiente (localstorage)
                            AppPreferences lps = new AppPreferences(context);
                            lps.setMsTimeoutConn(timeoutCheck);
                            // atualiza na estrutura de constantes do frontend
                            AppConstants.setCurrentTimeout(timeoutCheck);
                        }
                        break;
                    }
                    // tratativa para timeout
                    if (timeoutCheck <= timeoutStart) {
                        // While the probe is still at or below the starting value, any error grows
                        // it by half, so 1500 becomes 2250 in integer arithmetic. Above the start,
                        // only messages containing "time" or "tempo" grow it, as 2250 to 3375, and
                        // any other error returns -1.
                        lastError = null;
                        // incrementa 1,5 vezes o tempo atual
                        timeoutCheck = (timeoutCheck  * 15) / 10;
                    } else {
                        if (lastError.indexOf("time") >= 0 || lastError.indexOf("tempo") >= 0) {
                            lastError = null;
                            // a cada erro de timeout, incrementa 1.5 o tempo atual até atingir o tempo maximo
                            timeoutCheck = timeoutCheck  * 15 / 10;
                        } else {
                            // quando obteve outro tipo de falha, finaliza o laço sem timeout valido
                            timeoutCheck = -1;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Errors outside the per-attempt handling, such as a malformed server URL or a
                    // failed cast, end the probe with -1 and a lastError that says so.
                    timeoutCheck = -1;
                    lastError = "Erro no sistema de checagem de conexao STD :" + e.getMessage();
                    break;
                }
            }
        }catch (Exception e){
            timeoutCheck = -1;
            lastError = "Erro no sistema de checagem de conexao STD :" + e.getMessage();
        }
        // With running cleared the task was cancelled, and -1 is returned with lastError
        // unchanged. A timeout that grew to timeoutMax or beyond becomes the time-limit error, and
        // a -1 from an error passes through the else branch as it is.
        if (running) {
            if (timeoutCheck >= timeoutMax)
                lastError = "Tempo limite para estabelecer comunicação atingido";
            else
                // retorna o timeout determinado
                return timeoutCheck;
        }
        return -1;
    }


    /**
     * Full reset with 20 header slots that also clears the request stage and the send-time peaks.
     */
    public void reset ()
    {
        resetToRecover(20, false );
    }

    /**
     * Clears the counters, flags, error text and response, and allocates pMaxHeaderCount header
     * slots and 50 parameter slots. When pRestoreInitialTimeout is true, the request stage and the
     * maxSend peaks keep their values. Calling it while a task runs also clears running, which the
     * task takes as a cancel at its next check.
     */
    public void resetToRecover (int pMaxHeaderCount, boolean pRestoreInitialTimeout )
    {
        lastErrorCode = 0;
        attempts              = 0;
        maxHeaders            = pMaxHeaderCount;
        headerCount = 0;

        fatalCount = progressCount = statusCount = errorCount = 0;
        headerNames = new String[maxHeaders];
        headerValues = new String[maxHeaders];
        running = false;
        endOfReceive = false;
        temErro = false;
        lastError = null;
        lastContents = "";
        maxParamCount = 50;
        paramCount = 0;
        paramNames  = new String[maxParamCount];
        paramValues = new String[maxParamCount];

        // Latency in RequestTask is measured from here, so the time between this reset and the
        // send is counted in maxSendInit and the other peaks.
        requestInitTime = System.currentTimeMillis();
        requestState = 0;

        if (!pRestoreInitialTimeout) {
            requestStage          = 0;
            maxSendInit           = 0;
            maxSendSave           = 0;
            maxSendTotal          = 0;
            maxSendDadosLidos     = 0;
        }
    }

    /**
     * Switches the tag used for reports and clears the same per-request state as resetToRecover,
     * but keeps attempts, lastErrorCode, requestInitTime, the timing peaks and maxHeaders. The
     * header arrays get 20 slots while addHeader still stops at the current maxHeaders.
     */
    public void resetToMode(String pTag) {
        this.tag = pTag;

        headerCount = 0;
        fatalCount = progressCount = statusCount = errorCount = 0;
        headerNames = new String[20];
        headerValues = new String[20];
        running = false;
        endOfReceive = false;
        temErro = false;
        lastError = null;
        lastContents = "";
        maxParamCount = 50;
        paramCount = 0;
        paramNames = new String[maxParamCount];
        paramValues = new String[maxParamCount];
    }

    public void setListener (StatusListener pListener)
    {
        listener = pListener;
    }

    // tipos de evento: 0 inicio, 1 progresso, 2 retorno de dados, 3 erro
    public interface StatusListener
    {
        public void onStatus(boolean fatal, int type, String tag, int status, String message);
    }

    // metodos de controle de parada
    public void release ()
    {
        // Nothing in the class sets mTerminated back to false, so every later event is dropped for
        // good; clearing running makes a task in progress stop as cancelled at its next check.
        mTerminated = true;
        listener = null;
        running = false;
    }

    /**
     * Single path to the listener for all report methods; events run on whichever thread reports
     * them, which for RequestTask is its background thread.
     */
    public void notifyListener(boolean pFatal, int pType, String pTag, int pStatus, String pMessage)
    {
        if (mTerminated == false && this.listener != null)
            this.listener.onStatus(pFatal, pType, pTag, pStatus, pMessage);
    }

    /**
     * Only the first error after a reset reaches the listener, as event type 3, so the listener
     * sees the first failure message and later ones are dropped.
     */
    public void reportError (boolean pFatal, String pTag, String pMessage)
    {
        if (fatalCount > 0) return;
        fatalCount++;
        notifyListener (pFatal, 3, pTag, 0, pMessage);
    }

    /**
     * Sends event type 2, which RequestTask uses to deliver the response body in the message
     * argument; it passes once per reset.
     */
    public void reportWarning (boolean pFatal, String pTag, String pMessage)
    {
        if (errorCount > 0) return;
        errorCount++;
        notifyListener (pFatal, 2, pTag, 0, pMessage);
    }

    /**
     * Event type 0 with no message, at most once per reset; sendRequest calls it before starting
     * the task.
     */
    public void reportStart (boolean pFatal, String pTag)
    {
        if (statusCount > 0) return;
        statusCount++;
        notifyListener (pFatal, 0, pTag, 0, null);
    }

    /**
     * Passes while progressCount is at most 1000, so up to 1001 events per reset; pStatus carries
     * the step code, such as 2504 after the timeout probe or 2 to 7 during the request.
     */
    public void reportProgress (boolean pFatal, int pStatus, String pTag, String pHint)
    {
        if (progressCount > 1000)
            return;
        progressCount++;
        notifyListener (pFatal, 1, pTag, pStatus, pHint);
    }

    /**
     * Stores a fixed no-error text when lastError is null or empty, so later calls return that
     * same text.
     */
    public String getErrorMessage ()
    {
        if (lastError == null || lastError.length() == 0)
            lastError = "Não existem erros";
        return lastError;
    }

    /**
     * Reads the shared running flag, which the task sets on start and clears when it finishes,
     * fails or is cancelled.
     */
    public boolean isIdle ()
    {
        return !running;
    }

    /**
     * Posts the body already built by buildBody or buildEnvelope to the URL pContents.
     */
    public boolean send (String pContents)
    {
        return sendRequest(pContents, null);
    }

    /**
     * pContents is the endpoint URL, and pMessage, when not null, replaces the stored body.
     * Returns true once the task has started, or has already received data, without an error;
     * otherwise it reports the problem through reportError and returns false. The response itself
     * arrives later through the listener.
     */
    public boolean sendRequest (String pContents, String pMessage)
    {
        int repeat, maxrepeat;
        boolean lResp = false;

        try {
            this.endpoint = pContents;
            if (pMessage != null)
                this.xmlmessage = pMessage;
            //
            // verifica os dados a enviar
            //
            if (xmlmessage == null || xmlmessage.length() == 0) {
                this.lastError = "Dados a enviar em branco";
                this.temErro   = true;
                // relata o erro para destravar a tela
                reportError(true, this.tag, "Dados a enviar em branco");
                return false;
            }
            // relata o inicio para destravar a tela
            reportStart(true, this.tag);
            this.temErro = false;
            //
            // dispara a tarefa
            //
            this.running = false;
            this.endOfReceive = false;
            (new Thread(new RequestTask())).start();
            //
            //   - aguarda por cerca de 2 segundos o inicio da tarefa, ou por uma condicao de erro
            maxrepeat = 80;
            // 80 checks 25 ms apart give about 2000 ms; the loop ends early when the task has
            // already finished with data or has flagged an error, such as a missing body.
            for (repeat=0; repeat < maxrepeat; repeat++) {
                Thread.sleep(25L);
                if (this.running || this.endOfReceive) break;
                // sai do laco ao identificar um erro
                if (this.temErro) break;
            }
            //
            if (this.running == false && this.endOfReceive == false) {
                // Neither started nor finished means the task did not begin within the wait; that
                // becomes a load-timeout error unless the task already left a more specific one.
                if (this.temErro == false) {
                    lastError = "Timeout na carga do processo";
                    this.temErro = true;
                }
                this.running = false;
            } else
            if (this.temErro) {
                this.running = false;
            } else
                // identificou uma corrida normal
                lResp = true;
            //
        } catch (Exception e) {
            // identifica um erro inicial
            this.lastError = "Erro na inicialização, Exception :" + e.getLocalizedMessage();
            // An exception here, such as an interrupted sleep, is reported as an initialization
            // error.
            this.temErro   = true;
            this.running   = false;
        }
        //
        // executa ou relata o erro de inicializacao
        //
        if (lResp == false)
            reportError(true, this.tag, this.lastError);
        else
            reportProgress(true, 1, this.tag, null );
        //
        return lResp;
    }

    // rotina de preparacao para o envio - deve ser chamada antes de addHeader ou buildBody
    public boolean configure (String tag, int tipo, int timeout, String coligada, String secao)
    {
        // a corrida nao foi concluida... nao pode reconfigurar
        if (running) return false;
        //
        reset ();
        // Settings are applied after reset, and reset clears headers and parameters, so addParam,
        // addHeader and the body builders must be called after configure.
        this.tag = tag;
        if (tipo >= 0 && tipo < 8)
            this.tipo = tipo;
        else
            this.tipo = 0;
        initialTimeoutMs = timeout;
        timeoutMs = timeout;
        this.coligada = coligada;
        this.secao    = secao;
        return true;
    }


    /**
     * Appends to the parallel header arrays and returns false without storing once maxHeaders
     * entries exist; after buildEnvelope this happens at once, because that method fills all three
     * slots.
     */
    public boolean addHeader (String pName, String pValue)
    {
        if (headerCount < maxHeaders) {
            headerNames[headerCount] = pName;
            headerValues[headerCount] = pValue;
            headerCount++;
            return true;
        }
        return false;
    }

    /**
     * Same pattern for parameters, up to 50 per reset; duplicate names are kept as separate
     * entries in order.
     */
    public boolean addParam (String pName, String pValue)
    {
        if (paramCount < maxParamCount) {
            paramNames[paramCount] = pName;
            paramValues[paramCount] = pValue;
            paramCount++;
            return true;
        }
        return false;
    }

    /**
     * Joins the parameters in insertion order as name=value pairs separated by &, with each value
     * URL-encoded as UTF-8 and names left as given, and stores the result as the body. For
     * example, a="1" and b="x y" give a=1&b=x+y. With no parameters, or on an exception, it sets
     * lastError, returns false and leaves the previous body in place.
     */
    public boolean buildBody ()
    {
        int i;
        String s;

        if (paramCount < 1) {
            lastError = "Pelo menos um parametro e necessario";
            return false;
        }

        s = "";
        try {
            // The last pair is appended after the loop so no trailing & is left.
            if (paramCount > 1) {
                for (i = 0; i < paramCount - 1 ; i++) {
                    s += paramNames[i] + "=" + URLEncoder.encode(paramValues[i], "UTF-8");
                    s += "&";
                }
            }
            s += paramNames[paramCount - 1] + "=" + URLEncoder.encode (paramValues[paramCount - 1], "UTF-8");
            //
            this.xmlmessage = s;
            //
            return true;
        } catch (Exception e) {
            lastError = "Erro na geração do corpo de mensagem, Exception :" + e.getLocalizedMessage();
            return false;
        }
    }


    public boolean buildDefaultEnvelope ()
    {
        return (buildEnvelope("http://impl.ws.wsmobile.example/"));
    }

    /**
     * Wraps the parameters in a SOAP 1.1 envelope under the given namespace: a name with a value
     * becomes <name>value</name> with the value URL-encoded, and a null value appends the name
     * alone as raw text. It then replaces any earlier headers with exactly three: Content-Type, an
     * empty SOAPAction and Content-Length.
     */
    public boolean buildEnvelope (String pnamespace)
    {
        String s;
        boolean lResp = false;

        try {
            s = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"" + pnamespace + "\">\r\n";
            s += "   <soapenv:Header/>\r\n";
            s += "   <soapenv:Body>\r\n";
            // monta dinamicamente o XML de acordo com os parametros
            for (int i = 0; i < paramCount; i++ ) {
                if (paramValues[i] != null)
                    s += "<" + paramNames[i] + ">" + URLEncoder.encode(paramValues[i], "UTF-8") + "</" + paramNames[i] + ">\r\n";
                else
                    s += paramNames[i] + "\r\n";
            }
            s += "   </soapenv:Body>\r\n";
            s += "</soapenv:Envelope>\r\n\r\n";
            this.xmlmessage = s;
            //
            maxHeaders = 3;
            headerCount = 0;
            headerNames = new String[maxHeaders];
            headerValues = new String[maxHeaders];
            //
            addHeader("Content-Type", "text/xml;charset=UTF-8");
            addHeader("SOAPAction", "\"\"");
            // The length is the byte count from getBytes with the platform default charset, not
            // the character count; for example, one "é" counts as two bytes under UTF-8.
            addHeader("Content-Length", "" + Integer.toString(xmlmessage.getBytes().length));
            lResp = true;

        } catch (Exception e) {
            lastError = "Erro na geração do corpo de mensagem, Exception :" + e.getLocalizedMessage();
        }
        return lResp;
    }


    // a rotina de envio assume que a mensagem a ser enviada, ja foi definida!
    // o resultado e entregue ao listener
    // caso ocorra algum erro, a propriedade lastError fornecera a descricao
    class RequestTask implements Runnable {
        /**
         * Runs on the thread started by sendRequest. It marks itself running, probes a timeout,
         * opens the connection to endpoint, posts xmlmessage with the stored headers and reads the
         * status, and on status 200 it reads the body through DataValidator.readStream. It ends
         * with the body as event 2 or with an error report, and sends "CANCELADO" when running was
         * cleared from outside.
         */
        public void run()
        {
            URL hostCheck;
            URLConnection urlc;
            HttpURLConnection hc = null;
            HttpsURLConnection hsc  = null;
            BufferedWriter    bufWrite;
            OutputStream os;
            InputStream  is;
            int requestCode = 0;
            long requestLateConnect, requestLateSend, requestResponseTime;
            // inicializa as variaveis de controle
            if (xmlmessage == null) {
                // A null body ends the task before running is set, so sendRequest sees temErro
                // during its wait.
                lastError = "Não existem dados a enviar";
                temErro = true;
                return;
            }
            //
            running = true;
            endOfReceive = false;
            temErro = false;
            //
            requestStage = 0;
            requestState = 0;
            lastContents = null;
            //
            // detecta o timeout para iniciar a conexao
            //
            int timeoutCheck = detectTimeout();
            // a tarefa foi cancelada durante a checagem
            if (running == false) {
                // detectTimeout returns -1 both on failure and on cancellation, so running is
                // checked first to tell the two apart.
                reportError(false, tag, "CANCELADO");
                return;
            }
            // nao foi possivel determinar um timeout valido
            if (timeoutCheck < 1) {
				temErro   = true;
		        running   = false;
		        reportError(false, tag, lastError);
		        return;
            }
            // Code 2504 signals that a usable timeout was found.
            reportProgress(false, 2504, tag, null);
            //
            try{
                System.setProperty ("java.net.preferIPv4Stack" , "true");
            }catch(Exception e){

            }
            try {
                hostCheck = new URL (endpoint);
                //
                // tenta estabelecer a conexao
                //
                requestStage = 2;
                reportProgress(false, 2, tag, null );
                // tipo de conexao 1: http simples, demais: https
                if (AppConstants.connectionType == 1) {
                    requestStage = 2;
                    urlc = hostCheck.openConnection();
					ClickTracer.prepare(urlc);
					hc   = (HttpURLConnection) urlc;
                    hsc  = null;
                } else {
                    // Stage 3 marks the https branch, where the cast requires an https endpoint.
                    requestStage = 3;
                    urlc = hostCheck.openConnection();
					ClickTracer.prepare(urlc);
                    hsc = (HttpsURLConnection) urlc;
                    hc = hsc;
                }
                //
                // ajusta o timeout de conexao: o dobro do detectado, limitado ao maximo
                //
                int connectTimeout = timeoutCheck * 2;
                if (connectTimeout > AppConstants.maxConnectTimeout)
                    connectTimeout = AppConstants.maxConnectTimeout;
                hc.setConnectTimeout(connectTimeout);
                requestStage= 4;
                hc.setReadTimeout(connectTimeout + 1000);
                requestStage = 5;
                hc.setRequestMethod("POST");
                hc.setDoInput(true);
                hc.setDoOutput(true);
                // monta e configura o cabecalho
                requestStage = 6;
                // Only the first headerCount entries are applied, in insertion order; for a
                // repeated name the later setRequestProperty call replaces the earlier value.
                for (int i = 0; i < headerCount; i++) {
                    if (hsc != null)
                        hsc.setRequestProperty(headerNames[i], headerValues[i]);
                    else
                        hc.setRequestProperty(headerNames[i], headerValues[i]);
                }
                //
                // envia o comando de escrita e informa a posicao
                //
                requestStage = 7;
				if (hsc != null)
					os = ClickTracer.getOutputStream(hsc);
				else
                    os = ClickTracer.getOutputStream(hc);
                // estabeleceu a conexao !!!
                requestLateConnect = System.currentTimeMillis() - requestInitTime;
                if (requestLateConnect > maxSendInit)
                    maxSendInit = requestLateConnect;
                requestState = 3;
                reportProgress(false, 3, tag, null );
                requestStage = 8;
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(os, "UTF-8");
                requestStage = 9;
                bufWrite = new BufferedWriter(outputStreamWriter);
                requestStage = 10;
                bufWrite.write (xmlmessage);
                requestStage = 11;
                bufWrite.flush();
                requestStage = 12;
                // Closing the writer also closes os, so the next close acts on a stream that is
                // already closed.
                bufWrite.close();
                requestStage = 14;
                os.close();
                //
                requestStage = 15;
                requestLateSend = System.currentTimeMillis() - requestInitTime;
                if (requestLateSend > maxSendSave)
                    maxSendSave = requestLateSend;
                requestState = 4;
                reportProgress(false, 4, tag, null );
                // esta conexao vai permanecer aberta para esperar a resposta
                // leitura de status:
                try {
                    // A failure to read the status becomes the value -1000, with the lowercased
                    // exception text kept in lastError for the timeout test in the second try
                    // block.
                    requestCode = ClickTracer.getResponseCode(hc);
                } catch (Exception e) {
                    requestCode = -1000;
                    lastError = e.getMessage();
                    if (lastError == null)
                        lastError = "Erro não especificado";
                    else
                        lastError = lastError.toLowerCase();
                }
                // Any status other than 200, including other 2xx codes, skips the body; the second
                // try block turns the code into an error message.
                if (requestCode != HttpURLConnection.HTTP_OK) {
                    hc.disconnect();
                }
                else {
                    // recupera o stream de leitura a partir da conexao
                    requestStage = 16;
                    if (hsc != null) is = ClickTracer.getInputStream(hsc);
                    else
                    is = ClickTracer.getInputStream(hc);
                    //
                    requestState = 5;
                    reportProgress(false, 5, tag, null );
                    //
                    // tempo para primeira resposta
                    //
                    requestResponseTime = System.currentTimeMillis() - requestInitTime;
                    if (requestResponseTime > maxReceivedStream)
                        maxReceivedStream = requestResponseTime;
                    if (requestResponseTime > maxSendTotal)
                        maxSendTotal = requestResponseTime;
                    //
                    // le o corpo da resposta
                    //
                    requestStage = 17;
                    // The whole body is read here, in the format chosen by responseFormat.
                    lastContents = DataValidator.readStream(is, responseFormat);
                    requestStage = 18;
                    is.close();
                    hc.disconnect();
                }
            } catch (Exception e) {
                // Any exception while connecting, writing or reading ends the task with the stage
                // number in the message; when running was already cleared, the report carries no
                // message.
                lastError = "Não foi possível estabelecer a comunicação, código(" + requestStage + ")";
                if (hc != null)
                    hc.disconnect();
                temErro   = true;
		        if (running == true) {
		            running   = false;
		            reportError(false, tag, lastError);
		        } else {
		        	reportError(false, tag, null);
		        }
		        return;
            }

            try {
                if (requestCode != HttpURLConnection.HTTP_OK) {
                    // -1000 marks a failed status read; its lowercased text chooses between the
                    // time-limit message and a generic one.
                    if (requestCode == -1000) {
                        if (lastError.indexOf("time") >= 0 || lastError.indexOf("tempo") >= 0)
                            lastError = "Tempo limite para estabelecer comunicação atingido";
                        else
                            lastError = "Não foi possível efetuar a comunicação";
                    } else {
                        lastError = "Comunicação não efetuada, código de retorno (" + requestCode + ")";
                    }
                    temErro   = true;
                    if (running == true) {
                        running   = false;
                        reportError(false, tag, lastError);
                    } else {
                        reportError(false, tag, null);
                    }
                    return;
                }
                // Reached only with status 200 and the body already read.
                requestState = 7;
                reportProgress(false, 7, tag, null );
                //
                if (running == true) {
                    if (lastContents == null)
                        bodyLength = 0;
                    else
                        bodyLength = lastContents.length();
                    // An empty body counts as a failure. A non-empty one marks success in
                    // AppConstants, sets endOfReceive and is passed as the message of event type
                    // 2.
                    if (bodyLength > 0) {
                        AppConstants.markSuccess();
                        endOfReceive = true;
                        //
                        reportWarning (false, tag, lastContents);
                    } else {
                        lastError = "Não foi possível obter os dados de retorno da comunicação";
                        endOfReceive = false;
                        temErro = true;
                        reportError(false, tag, lastError);
                    }
                    // Cleared only after the final report, so isIdle turns true once the listener
                    // has been told.
                    running = false;
                } else {
                    // A cleared running flag means release or a reset happened during the request,
                    // so the body that was read is not delivered.
                    reportError(false, tag, "CANCELADO");
                }
                // fim da tarefa
            } catch (Exception e) {
                // Failures in this last phase, such as an exception thrown by a listener callback,
                // reuse the stage-number message.
                lastError = "Não foi possível estabelecer a comunicação, código(" + requestStage + ")";
                temErro   = true;
		        if (running == true) {
		            running   = false;
		            reportError(false, tag, lastError);
		        } else {
		        	reportError(false, tag, null);
		        }
		        return;
            }
        }
    }

}
