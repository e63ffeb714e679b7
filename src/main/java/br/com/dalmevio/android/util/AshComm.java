/*
 * Sends one HTTP or HTTPS POST per request on a background thread and reports progress and the
 * outcome to an AshCommListener. A caller resets the object with prepareToComm or renewalComm and
 * fills parameter lines with AddLinhaIn. It turns those lines into a SOAP envelope with setWsBody
 * or a form-encoded body with setServletBody. It then calls postUrlUnLocked to start the worker
 * and poll isFinished, or postUrlLocked to block until a reply or CONNECTION_TIMEOUT. Before
 * posting, the worker probes AppConstants.serverUrl with GET requests to choose a connect timeout,
 * and may store a raised value in shared preferences and AppConstants. The calling thread and the
 * worker share the status flags, error text, reply and timing fields, and clearing the running
 * flag is how a request is cancelled.
 */
package br.com.dalmevio.android.util;

import app.soap.AppConstants;
import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * One instance handles one request at a time; prepareToComm refuses to reset while the worker's
 * running flag is set.
 */
public class AshComm {
    /**
     * Passed as the progress value once the timeout probe succeeds, before STEPSTART; it lies
     * outside the range of the other step codes.
     */
    public static final int STEPCONNCHECKED = 2504;
    /**
     * Display modes accepted by prepareToComm; a negative value or TIPOOUTOFRANGE and above is
     * stored as TIPOSILENCE.
     */
    public static final int TIPOSILENCE = 0;
    public static final int TIPOPROGDLGSOLO = 1;
    public static final int TIPOPROGDLGSTEP = 2;
    public static final int TIPOPROGDLGPERC = 3;
    public static final int TIPODIALOG = 4;
    public static final int TIPROGRESS1 = 5;
    public static final int TIPROGRESS2 = 6;
    public static final int TIPOTOAST = 7;
    public static final int TIPOOUTOFRANGE = 8;
    /**
     * Step codes: progress callbacks carry them in the iPercent argument, and the worker stores 3,
     * 4, 5 and 7 in istep, which getCurrentStep returns.
     */
    public static final int NOSTEP = 0;
    public static final int STEPPREPARE = 1;
    public static final int STEPSTART = 2;
    public static final int STEPCONNECT = 3;
    public static final int STEPSEND = 4;
    public static final int STEPRECEIVE = 5;
    public static final int STEPREAD = 6;
    public static final int STEPEND = 7;
    /**
     * Cleared by Finaliza; while null, every notification is dropped.
     */
    public AshCommListener acListener = null;
    private int iTipo = 0;
    private String strNomeDaRequisicao = null;
    private String strTitulo = null;
    private String strTexto = null;
    private int iStep = 0;
    private int iMaxSteps = 0;
    private int iPercent = 0;
    private int iMaxPercent = 100;
    /**
     * Counters that limit callbacks per reset: one start notice, one success notice, one error
     * notice and at most 1001 progress updates. Both refreshObj and renewalComm zero them.
     */
    private int itotinfoerro = 0;
    private int itotinfostatus = 0;
    private int itotinfostart = 0;
    private int itotinfook = 0;
    /**
     * Passed unchanged to AshCommUtil.getData when the reply is read; being public, callers can
     * set it per instance.
     */
    public int ALGORITM = 1;
    private long CONNECTION_TIMEOUT = 90000L;
    private long STEPWAIT = 100L;
    /**
     * Must stay declared after CONNECTION_TIMEOUT and STEPWAIT because Java runs field
     * initializers in order. With the defaults it is 90000 / 100 = 900 polls of 100 ms in
     * postUrlLocked.
     */
    private long CLICLES = this.CONNECTION_TIMEOUT / this.STEPWAIT;
    /**
     * Set only by Finaliza and never cleared in this class, so once set it silences INFonAshComm
     * for the rest of the object's life.
     */
    private boolean isDestroyRequested = false;
    /**
     * True while the worker is working. The worker sets it, and clearing it from another thread
     * (the postUrlLocked timeout or Finaliza) acts as cancellation, which the worker checks at
     * several points.
     */
    private boolean isThreadWebCommRunning = false;
    /**
     * Volatile so postUrlLocked reads the latest worker thread and connection when it has to
     * disconnect and join after a timeout.
     */
    private volatile Thread threadWebComm = null;
    private volatile HttpURLConnection conAtiva = null;
    private boolean isHaveCommData = false;
    private boolean isErrorComm = false;
    private String strErro = null;
    private String strData = "";
    private String strDataToSend = "";
    private String strUrlComm = "";
    /**
     * Fine-grained trace of how far the worker got, quoted in its generic failure message; istep
     * holds the coarser step code.
     */
    private long lgsteps = 0L;
    private int istep = 0;
    /**
     * Start instant set by refreshObj; every lgtime* statistic is elapsed time since this instant,
     * not the length of a single phase.
     */
    private long lgtimeinit = 0L;
    private long lgtimeconnect = 0L;
    private long lgtimesend = 0L;
    private long lgtimereceive = 0L;
    private long lgtimereturn = 0L;
    private long lgtimeprobe = 0L;
    private long lgrettam = 0L;
    private int qtdreqprop = 0;
    private int ipropatual = 0;
    private int indLinhaAtual = 0;
    private int qtdLinhasIn = 0;
    private Context mycontext = null;
    /**
     * Parallel arrays of header names and values; ipropatual counts the filled slots, up to
     * qtdreqprop.
     */
    private String[] LstStrReqProp;
    private String[] LstStrReqPropValue;
    /**
     * Parameter lines from AddLinhaIn; indLinhaAtual counts the filled slots, up to qtdLinhasIn.
     */
    private String[] LstLblParm;
    private String[] LstValParm;

    /**
     * Defaults to 20 request property slots and no Context; setContext can supply one later for
     * the preference write in checkTimeoutStatus.
     */
    public AshComm() {
        this.refreshObj();
    }

    public AshComm(Context cont) {
        this.mycontext = cont;
        this.refreshObj();
    }

    public AshComm(Context cont, int iQtdProp) {
        this.mycontext = cont;
        this.refreshObj(iQtdProp, false);
    }

    /**
     * CLICLES is recomputed because its field initializer already used the default timeout; for
     * example 30000 ms gives 300 polls of 100 ms.
     */
    public AshComm(Context cont, int iQtdProp, long ilCONNECTION_TIMEOUT) {
        this.mycontext = cont;
        this.CONNECTION_TIMEOUT = ilCONNECTION_TIMEOUT;
        this.CLICLES = this.CONNECTION_TIMEOUT / this.STEPWAIT;
        this.refreshObj(iQtdProp, false);
    }

    public void setContext(Context cont) {
        this.mycontext = cont;
    }

    /**
     * Cancels without waiting: the worker sees the cleared running flag at its next check, and no
     * listener call is made after this.
     */
    public void Finaliza() {
        this.isDestroyRequested = true;
        this.acListener = null;
        this.isThreadWebCommRunning = false;
    }

    /**
     * Resets per-request state like refreshObj but keeps the timing statistics, lgtimeinit and
     * qtdreqprop, and always allocates 20 property slots.
     */
    public void renewalComm(String strNomeDaRequisicao) {
        this.strNomeDaRequisicao = strNomeDaRequisicao;
        this.ipropatual = 0;
        this.itotinfoerro = 0;
        this.itotinfostatus = 0;
        this.itotinfostart = 0;
        this.itotinfook = 0;
        this.LstStrReqProp = new String[20];
        this.LstStrReqPropValue = new String[20];
        this.isThreadWebCommRunning = false;
        this.isHaveCommData = false;
        this.isErrorComm = false;
        this.strErro = null;
        this.strData = "";
        this.qtdLinhasIn = 50;
        this.indLinhaAtual = 0;
        this.LstLblParm = new String[this.qtdLinhasIn];
        this.LstValParm = new String[this.qtdLinhasIn];
    }

    public void setListener(AshCommListener liste) {
        this.acListener = liste;
    }

    /**
     * Single gate for every callback; typeInfo is 0 for start, 1 for progress, 2 for success and 3
     * for error, as the four wrappers below pass.
     */
    public void INFonAshComm(boolean bSilence, int typeInfo, String strNomeDaRequisicao, int iPercent, String strInfoDado) {
        if(!this.isDestroyRequested && this.acListener != null) {
            this.acListener.onAshComm(bSilence, typeInfo, strNomeDaRequisicao, iPercent, strInfoDado);
        }

    }

    /**
     * Fires at most once per reset; later calls are ignored until refreshObj or renewalComm zeroes
     * the counter.
     */
    public void INFonInitComm(boolean bSilence, String strNomeDaRequisicao) {
        if(this.itotinfostart <= 0) {
            ++this.itotinfostart;
            this.INFonAshComm(bSilence, 0, strNomeDaRequisicao, 0, null);
        }

    }

    /**
     * The check runs before the increment, so counts 0 through 1000 pass: up to 1001 progress
     * callbacks per reset.
     */
    public void INFonUpdateComm(boolean bSilence, int iPercent, String strNomeDaRequisicao, String strInfoDado) {
        if(this.itotinfostatus <= 1000) {
            ++this.itotinfostatus;
            this.INFonAshComm(bSilence, 1, strNomeDaRequisicao, iPercent, strInfoDado);
        }

    }

    /**
     * At most one success notice per reset.
     */
    public void INFonEndOkComm(boolean bSilence, String strNomeDaRequisicao, String strInfoDado) {
        if(this.itotinfook <= 0) {
            ++this.itotinfook;
            this.INFonAshComm(bSilence, 2, strNomeDaRequisicao, 0, strInfoDado);
        }

    }

    /**
     * At most one error notice per reset, so when several paths in postUrlUnLocked and the worker
     * report errors, only the first message reaches the listener.
     */
    public void INFonEndErrorComm(boolean bSilence, String strNomeDaRequisicao, String strError) {
        if(this.itotinfoerro <= 0) {
            ++this.itotinfoerro;
            this.INFonAshComm(bSilence, 3, strNomeDaRequisicao, 0, strError);
        }

    }

    /**
     * Returns false without touching anything while a request is running. Otherwise it runs
     * refreshObj, which also zeroes the timing statistics and restarts lgtimeinit.
     */
    public boolean prepareToComm(String strNomeDaRequisicao, int iTipo, int imaxSteps, String strTitulo, String strTexto) {
        if(this.isThreadWebCommRunning) {
            return false;
        } else {
            this.refreshObj();
            this.strNomeDaRequisicao = strNomeDaRequisicao;
            // Out-of-range modes, e.g. -1 or 8, fall back to 0.
            if(iTipo >= 0 && iTipo < TIPOOUTOFRANGE) {
                this.iTipo = iTipo;
            } else {
                this.iTipo = 0;
            }

            this.iMaxSteps = imaxSteps;
            this.iMaxPercent = imaxSteps;
            this.strTitulo = strTitulo;
            this.strTexto = strTexto;
            return true;
        }
    }

    public void refreshObj() {
        this.refreshObj(20, false);
    }

    /**
     * With isStatAcumul true, the largest connect, send, receive and return times seen so far are
     * kept, because the worker only ever raises them. lgtimeprobe, lgrettam, strDataToSend and
     * strUrlComm are not reset in either case.
     */
    public void refreshObj(int iQtdProp, boolean isStatAcumul) {
        this.iStep = 0;
        this.iPercent = 0;
        this.qtdreqprop = iQtdProp;
        this.ipropatual = 0;
        this.itotinfoerro = 0;
        this.itotinfostatus = 0;
        this.itotinfostart = 0;
        this.itotinfook = 0;
        // Fresh arrays drop any properties added for the previous request.
        this.LstStrReqProp = new String[this.qtdreqprop];
        this.LstStrReqPropValue = new String[this.qtdreqprop];
        this.isThreadWebCommRunning = false;
        this.isHaveCommData = false;
        this.isErrorComm = false;
        this.strErro = null;
        this.strData = "";
        this.qtdLinhasIn = 50;
        this.indLinhaAtual = 0;
        this.LstLblParm = new String[this.qtdLinhasIn];
        this.LstValParm = new String[this.qtdLinhasIn];
        this.lgtimeinit = System.currentTimeMillis();
        this.istep = 0;
        if(!isStatAcumul) {
            this.lgsteps = 0L;
            this.lgtimeconnect = 0L;
            this.lgtimesend = 0L;
            this.lgtimereceive = 0L;
            this.lgtimereturn = 0L;
        }

    }

    /**
     * Fills the parallel arrays in call order; once ipropatual reaches qtdreqprop, further pairs
     * are refused with false. The worker applies exactly the first ipropatual pairs.
     */
    public boolean setRequestProperty(String StrTag, String strValue) {
        if(this.ipropatual >= this.qtdreqprop) {
            return false;
        } else {
            this.LstStrReqProp[this.ipropatual] = StrTag;
            this.LstStrReqPropValue[this.ipropatual] = strValue;
            ++this.ipropatual;
            return true;
        }
    }

    /**
     * Adds one parameter line, up to 50 per reset; extra lines return false and are not stored.
     */
    public boolean AddLinhaIn(String LblParam, String VlParam) {
        if(this.indLinhaAtual >= this.qtdLinhasIn) {
            return false;
        } else {
            this.LstLblParm[this.indLinhaAtual] = LblParam;
            this.LstValParm[this.indLinhaAtual] = VlParam;
            ++this.indLinhaAtual;
            return true;
        }
    }

    /**
     * Delegates with a fixed default namespace bound to the impl prefix.
     */
    public boolean setWsBody() {
        return this.setWsBody("http://impl.ws.wsmobile.app.example/");
    }

    /**
     * Builds the whole SOAP envelope into strDataToSend from the parameter lines, then replaces
     * the request properties. Example: lines ("<impl:op>", null), ("arg0", "a b"), ("</impl:op>",
     * null) give "<impl:op>", "<arg0>a+b</arg0>" and "</impl:op>", each followed by CRLF, because
     * values are URL-encoded as UTF-8 and a space becomes a plus sign.
     */
    public boolean setWsBody(String nameSpaceSoap) {
        boolean isOk = false;

        try {
            String val = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"" + nameSpaceSoap + "\">" + "\r\n";
            val = val + "   <soapenv:Header/>" + "\r\n";
            val = val + "   <soapenv:Body>" + "\r\n";

            // Entries without a value are written as raw XML lines
            for(int i = 0; i < this.indLinhaAtual; ++i) {
                if(this.LstValParm[i] != null) {
                    val = val + "<" + this.LstLblParm[i] + ">" + URLEncoder.encode(this.LstValParm[i], "UTF-8") + "</" + this.LstLblParm[i] + ">" + "\r\n";
                } else {
                    val = val + this.LstLblParm[i] + "\r\n";
                }
            }

            val = val + "   </soapenv:Body>" + "\r\n";
            val = val + "</soapenv:Envelope>" + "\r\n";
            this.strDataToSend = val + "\r\n";
            // Properties set earlier are discarded here: the capacity becomes 3 and only the three
            // SOAP headers are added.
            this.qtdreqprop = 3;
            this.ipropatual = 0;
            this.LstStrReqProp = new String[this.qtdreqprop];
            this.LstStrReqPropValue = new String[this.qtdreqprop];
            this.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            this.setRequestProperty("SOAPAction", "\"\"");
            // Computed from the finished text, including the trailing blank line appended above.
            this.setRequestProperty("Content-Length", "" + Integer.toString(this.strDataToSend.getBytes().length));
            isOk = true;
        } catch (Exception e) {
            this.strErro = "Erro na geração do corpo de mensagem, Exception :" + e.getLocalizedMessage();
        }

        return isOk;
    }

    /**
     * Builds label=value pairs joined by '&' into strDataToSend, without touching the request
     * properties. Example: ("user", "ana") and ("q", "x&y") give "user=ana&q=x%26y".
     */
    public boolean setServletBody() {
        String val = "";
        boolean isOk = false;
        if(this.indLinhaAtual < 1) {
            this.strErro = "Pelo menos um parametro e necessario";
            return false;
        } else {
            try {
                int i = 0;
                // Every line but the last gets a trailing '&'; the last line is appended after the
                // loop, so the string never ends with a separator. A null value makes URLEncoder
                // throw, which ends in the catch with false.
                if(this.indLinhaAtual > 1) {
                    for(val = ""; i < this.indLinhaAtual - 1; ++i) {
                        val = val + this.LstLblParm[i] + "=" + URLEncoder.encode(this.LstValParm[i], "UTF-8") + "&";
                    }
                }

                this.strDataToSend = val + this.LstLblParm[this.indLinhaAtual - 1] + "=" + URLEncoder.encode(this.LstValParm[this.indLinhaAtual - 1], "UTF-8");
                isOk = true;
            } catch (Exception e) {
                this.strErro = "Erro na geração do corpo de mensagem, Exception :" + e.getLocalizedMessage();
            }

            return isOk;
        }
    }

    public String postUrlLocked(String strUrlComm) {
        return this.postUrlLocked(strUrlComm, null);
    }

    /**
     * Blocking form: it starts the worker, then polls every STEPWAIT ms for up to CLICLES cycles,
     * about CONNECTION_TIMEOUT. It returns the reply text only when the worker finished with data
     * and no error; in every other case it returns null with the reason in strErro.
     */
    public String postUrlLocked(String strUrlComm, String strDataToSend) {
        if(!this.postUrlUnLocked(strUrlComm, strDataToSend)) {
            return null;
        } else {
            String strRet = null;

            try {
                long lciclo;
                for(lciclo = 0L; lciclo < this.CLICLES && this.isThreadWebCommRunning; ++lciclo) {
                    Thread.sleep(this.STEPWAIT);
                }

                // Still running after the wait means a timeout. Clearing the flag first makes the
                // worker treat what follows as cancellation, and disconnecting the active
                // connection unblocks a worker waiting on the network so that join can return.
                if(this.isThreadWebCommRunning) {
                    this.isThreadWebCommRunning = false;
                    HttpURLConnection conAtual = this.conAtiva;
                    if(conAtual != null) {
                        conAtual.disconnect();
                    }

                    Thread threadAtual = this.threadWebComm;
                    if(threadAtual != null) {
                        threadAtual.join();
                    }

                    // Set after join so that this message replaces whatever the worker wrote while
                    // it unwound.
                    this.isErrorComm = true;
                    this.strErro = "Timeout na resposta do servidor";
                    this.isHaveCommData = false;
                } else if(!this.isErrorComm) {
                    // A finish with neither an error nor data, as when Finaliza cleared the
                    // running flag before the worker recorded its reply, is reported as blank
                    // data.
                    if(!this.isHaveCommData) {
                        this.isErrorComm = true;
                        this.strErro = "Dados em branco";
                        this.isHaveCommData = false;
                    } else {
                        strRet = this.strData;
                    }
                }
            } catch (Exception e) {
                this.strErro = "Erro na inicialização, Exception :" + e.getLocalizedMessage();
                this.isErrorComm = true;
                this.isThreadWebCommRunning = false;
            }

            // Recorded on every path that reached the wait, whether it succeeded or not.
            this.lgtimereturn = System.currentTimeMillis() - this.lgtimeinit;
            return strRet;
        }
    }

    public boolean postUrlUnLocked(String strUrlComm) {
        return this.postUrlUnLocked(strUrlComm, null);
    }

    /**
     * Starts the worker and returns once it has signalled that it is running, without waiting for
     * the reply. A non-null argument replaces the body built by setWsBody or setServletBody, while
     * null reuses strDataToSend. It returns false with strErro set if the body is empty or the
     * worker fails to start.
     */
    public boolean postUrlUnLocked(String strUrlComm, String strDataToSend) {
        boolean bInitOK = false;

        try {
            this.strUrlComm = strUrlComm;
            if(strDataToSend != null) {
                this.strDataToSend = strDataToSend;
            }

            if(this.strDataToSend == null || this.strDataToSend.length() == 0) {
                this.strErro = "Dados a enviar em branco";
                this.isErrorComm = true;
                this.INFonEndErrorComm(true, this.strNomeDaRequisicao, this.strErro);
                return false;
            }

            this.INFonInitComm(true, this.strNomeDaRequisicao);
            this.isErrorComm = false;
            // Cleared before start so that the wait loop below sees only the worker's own setting
            // of the flag.
            this.isThreadWebCommRunning = false;
            this.isHaveCommData = false;
            this.threadWebComm = new Thread(new AshComm.ThreadWebComm_ASH());
            this.threadWebComm.start();

            // Wait up to about 2 seconds for the worker thread to start
            int lciclo;
            for(lciclo = 0; lciclo < 80; ++lciclo) {
                Thread.sleep(25L);
                if(this.isThreadWebCommRunning || this.isErrorComm) {
                    break;
                }
            }

            // Neither running nor in error after the wait is reported as a start timeout; an error
            // set by the worker itself (nothing to send) keeps its own message.
            if(!this.isThreadWebCommRunning) {
                if(!this.isErrorComm) {
                    this.strErro = "Timeout na carga do processo";
                    this.isErrorComm = true;
                }

                this.isThreadWebCommRunning = false;
                this.INFonEndErrorComm(true, this.strNomeDaRequisicao, this.strErro);
                return false;
            }

            if(this.isErrorComm) {
                this.isThreadWebCommRunning = false;
                this.INFonEndErrorComm(true, this.strNomeDaRequisicao, this.strErro);
                return false;
            }

            bInitOK = true;
        } catch (Exception e) {
            this.strErro = "Erro na inicialização, Exception :" + e.getLocalizedMessage();
            this.isErrorComm = true;
            this.isThreadWebCommRunning = false;
        }

        if(!bInitOK) {
            this.INFonEndErrorComm(true, this.strNomeDaRequisicao, this.strErro);
        } else {
            // STEPPREPARE travels in the percent argument, as the other step codes do.
            this.INFonUpdateComm(true, STEPPREPARE, this.strNomeDaRequisicao, null);
        }

        return bInitOK;
    }

    /**
     * Also true before any request has started, since the flag begins false.
     */
    public boolean isFinished() {
        return !this.isThreadWebCommRunning;
    }

    /**
     * Both conditions are needed because a finished request can end with no error yet no data.
     */
    public boolean isDataOk() {
        return !this.isErrorComm && this.isHaveCommData;
    }

    /**
     * Fills strErro with a fixed "no errors" text when it is empty, and that text stays stored, so
     * later calls return it too.
     */
    public String getError() {
        if(this.strErro == null || this.strErro.length() == 0) {
            this.strErro = "Não existem erros";
        }

        return this.strErro;
    }

    /**
     * An empty or null reply is returned as null; the worker sets strData to null when it starts,
     * so during a request this returns null until the reply is read.
     */
    public String getStrData() {
        return this.strData != null && this.strData.length() != 0?this.strData:null;
    }

    /**
     * Example: lgrettam 512 and times 300, 120, 180, 300 and 450 give "Total 512 bytes, tempos em
     * ms ( probe:300,conectar:120,enviar:180,receber:300,total:450 )". Each time is measured from
     * lgtimeinit.
     */
    public String getStrStatistics() {
        String str = "Total " + this.lgrettam + " bytes, tempos em ms ( ";
        str = str + "probe:" + this.lgtimeprobe;
        str = str + ",conectar:" + this.lgtimeconnect;
        str = str + ",enviar:" + this.lgtimesend;
        str = str + ",receber:" + this.lgtimereceive;
        str = str + ",total:" + this.lgtimereturn;
        str = str + " )";
        return str;
    }

    public int getCurrentStep() {
        return this.istep;
    }

    /**
     * Fine trace value from 0 to 18 that the worker sets as it advances; the same number appears
     * in its generic failure message.
     */
    public long getCurrentLStep() {
        return this.lgsteps;
    }

    public long getTimeConnect() {
        return this.lgtimeconnect;
    }

    public long getTimeSend() {
        return this.lgtimesend;
    }

    public long getTimeReceive() {
        return this.lgtimereceive;
    }

    public long getTimeReturn() {
        return this.lgtimereturn;
    }

    /**
     * Probes AppConstants.serverUrl with GET requests to choose a connect timeout in ms, or
     * returns -1 with strErro set. When checking is disabled, the current timeout is returned
     * untouched. Otherwise each failed probe multiplies the timeout by 1.5 until a probe succeeds
     * or the maximum is reached.
     */
    private int checkTimeoutStatus() {
        int commTimeoutDefaut = AppConstants.DEFAULT_TIMEOUT;
        int commTimeout = AppConstants.currentTimeout();
        int commMaxTimeout = AppConstants.maxTimeout();
        int commMinTimeout = AppConstants.minTimeout();
        int retTimeoutToose = -1;
        if(!AppConstants.isTimeoutCheckEnabled()) {
            return commTimeout;
        } else {
            int commTimeoutConfig = commTimeout;

            try {
                // With adaptation on, a timeout already at or above the maximum restarts at half
                // of it, e.g. a maximum of 20000 gives 10000.
                if(AppConstants.isAdaptive()) {
                    if(commTimeout >= commMaxTimeout) {
                        commTimeout = commMaxTimeout / 2;
                    } else if(commTimeout > commMinTimeout) {
                        commTimeout -= 500;
                        if(commTimeout > commMinTimeout) {
                            commTimeout = commMinTimeout;
                        }
                    }
                }

                try {
                    // Prefers IPv4 addresses for connections opened after this point; a failure to
                    // set the property does not stop the probe.
                    System.setProperty("java.net.preferIPv4Stack", "true");
                } catch (Exception e) {
                    ;
                }

                String urlToCheck = AppConstants.serverUrl;

                // Probe the check URL, raising the timeout by half after each failed attempt
                while(true) {
                    // Ends when the worker was cancelled or the timeout reached the maximum; the
                    // checks after the loop turn both cases into -1.
                    if(!this.isThreadWebCommRunning || commTimeout >= commMaxTimeout) {
                        retTimeoutToose = commTimeout;
                        break;
                    }

                    HttpsURLConnection c = null;
                    HttpURLConnection con = null;
                    InputStream inputStream = null;
                    BufferedReader reader = null;
                    boolean bError = false;

                    try {
                        URL myURL = new URL(urlToCheck);
                        // connectionType 1 selects a plain HttpURLConnection; any other value
                        // casts to HttpsURLConnection, which needs an https URL, and a failed cast
                        // lands in the outer catch with -1.
                        if(AppConstants.connectionType == 1) {
                            con = (HttpURLConnection)myURL.openConnection();
                        } else {
                            c = (HttpsURLConnection)myURL.openConnection();
                            con = c;
                        }

                        // Published so that postUrlLocked can disconnect the probe if the overall
                        // wait runs out.
                        this.conAtiva = con;
                        con.setConnectTimeout(commTimeout);
                        con.setReadTimeout(commTimeout + 2000);
                        con.setRequestMethod("GET");
                        con.setDoInput(true);
                        con.setDoOutput(false);

                        try {
                            if(c != null) {
                                inputStream = c.getInputStream();
                            } else {
                                inputStream = con.getInputStream();
                            }

                            int iHttpCode = con.getResponseCode();
                            if(iHttpCode != 200) {
                                this.strErro = "Falha de comunicação Código(" + iHttpCode + ")";
                                bError = true;
                            } else {
                                reader = new BufferedReader(new InputStreamReader(inputStream), 6400);

                                // The body is read and discarded, at most 32000 characters; read
                                // returns -1 at the end of the stream, and a NUL character also
                                // stops the loop.
                                for(int pos = 0; pos < 32000; ++pos) {
                                    int iRd = reader.read();
                                    if(iRd <= 0) {
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            this.strErro = e.getMessage();
                            if(this.strErro == null) {
                                this.strErro = "Erro não especificado";
                            } else {
                                // Lowercased so that the timeout test below matches messages
                                // containing "Time" as well as "time".
                                this.strErro = this.strErro.toLowerCase();
                            }

                            bError = true;
                        }

                        if(reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                                ;
                            }
                        }

                        if(inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                ;
                            }
                        }

                        con.disconnect();
                        if(bError) {
                            // Once the timeout has been raised above the configured value, a
                            // failure whose message mentions neither "time" nor "tempo" stops
                            // probing and yields -1. While the timeout is not above the configured
                            // value, any failure retries.
                            if(commTimeout > commTimeoutConfig && this.strErro.indexOf("time") < 0 && this.strErro.indexOf("tempo") < 0) {
                                break;
                            }

                            this.strErro = null;
                            // Integer growth by half: 4000 becomes 6000, then 9000, then 13500.
                            // With a maximum of 10000 the loop then stops, and the caller gets -1
                            // with a timeout message.
                            commTimeout = commTimeout * 15 / 10;
                        } else {
                            // A success at the configured value returns it without writing
                            // anything; only a changed value is raised to at least the minimum and
                            // saved to preferences and AppConstants.
                            if(commTimeout == commTimeoutConfig) {
                                retTimeoutToose = commTimeout;
                                break;
                            }

                            if(commTimeout < commMinTimeout) {
                                commTimeout = commMinTimeout;
                            }

                            // Uses the Context passed to a constructor or to setContext.
                            SharedPreferenceUtil myPrefs = new SharedPreferenceUtil(this.mycontext);
                            myPrefs.setTimeoutConn(commTimeout);
                            AppConstants.setCurrentTimeout(commTimeout);
                            retTimeoutToose = commTimeout;
                            break;
                        }
                    } catch (Exception e) {
                        this.strErro = "Erro no sistema de checagem de conexao STD :" + e.getMessage();
                        retTimeoutToose = -1;
                        break;
                    }
                }
            } catch (Exception e) {
                this.strErro = "Erro no sistema de checagem de conexao STD :" + e.getMessage();
                retTimeoutToose = -1;
            }

            // A cancelled worker always gets -1, and a result at or above the maximum becomes -1
            // with a timeout message.
            if(this.isThreadWebCommRunning) {
                if(retTimeoutToose >= commMaxTimeout) {
                    this.strErro = "Tempo limite para estabelecer comunicação atingido";
                    retTimeoutToose = -1;
                }
            } else {
                retTimeoutToose = -1;
            }

            return retTimeoutToose;
        }
    }

    /**
     * Receives every notification through INFonAshComm. bSilence is true for calls made from
     * postUrlUnLocked on the calling thread and false for calls from the worker, and progress
     * calls carry a step code in iPercent.
     */
    public interface AshCommListener {
        void onAshComm(boolean bSilence, int typeInfo, String strNomeDaRequisicao, int iPercent, String strInfoDado);
    }

    /**
     * Worker body run on threadWebComm. It reads and writes the outer instance's fields directly,
     * and setting the running flag is the signal postUrlUnLocked waits for.
     */
    class ThreadWebComm_ASH implements Runnable {
        ThreadWebComm_ASH() {
        }

        public void run() {
            // With no body, the worker never sets the running flag; it only sets the error, which
            // ends postUrlUnLocked's wait early.
            if(AshComm.this.strDataToSend == null) {
                AshComm.this.strErro = "Não existem dados a enviar";
                AshComm.this.isErrorComm = true;
            } else {
                AshComm.this.isThreadWebCommRunning = true;
                AshComm.this.isHaveCommData = false;
                AshComm.this.isErrorComm = false;
                AshComm.this.lgsteps = 0L;
                AshComm.this.istep = 0;
                AshComm.this.strData = null;
                // Blocks for the probe, possibly through several retries, before the POST starts.
                int timeoutConno = AshComm.this.checkTimeoutStatus();
                if(!AshComm.this.isThreadWebCommRunning) {
                    AshComm.this.INFonEndErrorComm(false, AshComm.this.strNomeDaRequisicao, "CANCELADO");
                } else {
                    // A probe result below 1 (that is, -1) ends the request with the probe's
                    // strErro.
                    if(timeoutConno < 1) {
                        AshComm.this.isErrorComm = true;
                        AshComm.this.isThreadWebCommRunning = false;
                        AshComm.this.INFonEndErrorComm(false, AshComm.this.strNomeDaRequisicao, AshComm.this.strErro);
                    } else {
                        AshComm.this.INFonUpdateComm(false, STEPCONNCHECKED, AshComm.this.strNomeDaRequisicao, null);

                        try {
                            System.setProperty("java.net.preferIPv4Stack", "true");
                        } catch (Exception e) {
                            ;
                        }

                        HttpsURLConnection c = null;
                        HttpURLConnection con = null;

                        try {
                            URL myURL = new URL(AshComm.this.strUrlComm);
                            AshComm.this.lgsteps = 2L;
                            AshComm.this.INFonUpdateComm(false, STEPSTART, AshComm.this.strNomeDaRequisicao, null);
                            if(AppConstants.connectionType == 1) {
                                AshComm.this.lgsteps = 2L;
                                con = (HttpURLConnection)myURL.openConnection();
                            } else {
                                AshComm.this.lgsteps = 3L;
                                c = (HttpsURLConnection)myURL.openConnection();
                                con = c;
                            }

                            // The connect timeout is twice the probe result, capped at
                            // maxConnectTimeout, and the read timeout is 1000 ms more. For
                            // example, with a 15000 cap a result of 6000 gives 12000 and 13000,
                            // while 9000 gives 15000 and 16000.
                            timeoutConno *= 2;
                            if(timeoutConno > AppConstants.maxConnectTimeout) {
                                timeoutConno = AppConstants.maxConnectTimeout;
                            }

                            AshComm.this.conAtiva = con;
                            con.setConnectTimeout(timeoutConno);
                            AshComm.this.lgsteps = 4L;
                            timeoutConno += 1000;
                            con.setReadTimeout(timeoutConno);
                            AshComm.this.lgsteps = 5L;
                            con.setRequestMethod("POST");
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            AshComm.this.lgsteps = 6L;

                            int i;
                            // Applies the first ipropatual header pairs in the order they were
                            // added.
                            for(i = 0; i < AshComm.this.ipropatual; ++i) {
                                if(c != null) {
                                    c.setRequestProperty(AshComm.this.LstStrReqProp[i], AshComm.this.LstStrReqPropValue[i]);
                                } else {
                                    con.setRequestProperty(AshComm.this.LstStrReqProp[i], AshComm.this.LstStrReqPropValue[i]);
                                }
                            }

                            AshComm.this.lgsteps = 7L;
                            OutputStream outputStream;
                            if(c != null) {
                                outputStream = c.getOutputStream();
                            } else {
                                outputStream = con.getOutputStream();
                            }

                            // Getting the output stream opens the connection, so the elapsed time
                            // taken here serves as the connect time. Each lgtime* value only
                            // grows, which matters when refreshObj keeps the statistics.
                            long lTempoDecorrido = System.currentTimeMillis() - AshComm.this.lgtimeinit;
                            if(lTempoDecorrido > AshComm.this.lgtimeconnect) {
                                AshComm.this.lgtimeconnect = lTempoDecorrido;
                            }

                            AshComm.this.istep = 3;
                            AshComm.this.INFonUpdateComm(false, STEPCONNECT, AshComm.this.strNomeDaRequisicao, null);
                            AshComm.this.lgsteps = 8L;
                            // The body is written as UTF-8; closing the writer finishes the body
                            // before the response is requested.
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                            AshComm.this.lgsteps = 9L;
                            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                            AshComm.this.lgsteps = 10L;
                            bufferedWriter.write(AshComm.this.strDataToSend);
                            AshComm.this.lgsteps = 11L;
                            bufferedWriter.flush();
                            AshComm.this.lgsteps = 12L;
                            bufferedWriter.close();
                            AshComm.this.lgsteps = 14L;
                            outputStream.close();
                            AshComm.this.lgsteps = 15L;
                            long lTempoEnvio = System.currentTimeMillis() - AshComm.this.lgtimeinit;
                            if(lTempoEnvio > AshComm.this.lgtimesend) {
                                AshComm.this.lgtimesend = lTempoEnvio;
                            }

                            AshComm.this.istep = 4;
                            AshComm.this.INFonUpdateComm(false, STEPSEND, AshComm.this.strNomeDaRequisicao, null);

                            // -1000 marks a failure while reading the response code
                            int iHttpCode;
                            try {
                                iHttpCode = con.getResponseCode();
                            } catch (Exception e) {
                                AshComm.this.strErro = e.getMessage();
                                if(AshComm.this.strErro == null) {
                                    AshComm.this.strErro = "Erro não especificado";
                                } else {
                                    AshComm.this.strErro = AshComm.this.strErro.toLowerCase();
                                }

                                iHttpCode = -1000;
                            }

                            if(iHttpCode != 200) {
                                if(con != null) {
                                    con.disconnect();
                                    con = null;
                                }

                                // Messages containing "time" or "tempo" are reported as a timeout
                                // and others as a generic failure, while a real non-200 code is
                                // quoted in the message.
                                if(iHttpCode == -1000) {
                                    if(AshComm.this.strErro.indexOf("time") >= 0 || AshComm.this.strErro.indexOf("tempo") >= 0) {
                                        AshComm.this.strErro = "Tempo limite para estabelecer comunicação atingido";
                                    } else {
                                        AshComm.this.strErro = "Não foi possível efetuar a comunicação";
                                    }
                                } else {
                                    AshComm.this.strErro = "Comunicação não efetuada, código de retorno (" + iHttpCode + ")";
                                }

                                AshComm.this.isErrorComm = true;
                                // If a timeout or Finaliza had already cleared the flag, the error
                                // callback gets null instead of the text.
                                if(AshComm.this.isThreadWebCommRunning) {
                                    AshComm.this.isThreadWebCommRunning = false;
                                    AshComm.this.INFonEndErrorComm(false, AshComm.this.strNomeDaRequisicao, AshComm.this.strErro);
                                } else {
                                    AshComm.this.INFonEndErrorComm(false, AshComm.this.strNomeDaRequisicao, null);
                                }

                                return;
                            }

                            AshComm.this.lgsteps = 16L;
                            InputStream in;
                            if(c != null) {
                                in = c.getInputStream();
                            } else {
                                in = con.getInputStream();
                            }

                            // lgtimeprobe and lgtimereceive both take the elapsed time at the
                            // moment the reply stream became available.
                            AshComm.this.istep = 5;
                            AshComm.this.INFonUpdateComm(false, STEPRECEIVE, AshComm.this.strNomeDaRequisicao, null);
                            lTempoDecorrido = System.currentTimeMillis() - AshComm.this.lgtimeinit;
                            if(lTempoDecorrido > AshComm.this.lgtimeprobe) {
                                AshComm.this.lgtimeprobe = lTempoDecorrido;
                            }

                            if(lTempoDecorrido > AshComm.this.lgtimereceive) {
                                AshComm.this.lgtimereceive = lTempoDecorrido;
                            }

                            AshComm.this.lgsteps = 17L;
                            // The reply text comes from AshCommUtil.getData with the ALGORITM
                            // setting.
                            AshComm.this.strData = AshCommUtil.getData(in, AshComm.this.ALGORITM);
                            AshComm.this.lgsteps = 18L;
                            in.close();
                            con.disconnect();
                            con = null;
                            AshComm.this.istep = 7;
                            AshComm.this.INFonUpdateComm(false, STEPEND, AshComm.this.strNomeDaRequisicao, null);
                            // Success is only recorded while the request is still running; a
                            // request cancelled during the read gets a CANCELADO notice and keeps
                            // isHaveCommData false, so isDataOk reports it as not ok.
                            if(AshComm.this.isThreadWebCommRunning) {
                                if(AshComm.this.strData == null) {
                                    AshComm.this.lgrettam = 0L;
                                } else {
                                    // The String length of the reply; an empty reply counts as a
                                    // failure.
                                    AshComm.this.lgrettam = AshComm.this.strData.length();
                                }

                                if(AshComm.this.lgrettam > 0L) {
                                    AppConstants.markSuccess();
                                    AshComm.this.isHaveCommData = true;
                                    AshComm.this.INFonEndOkComm(false, AshComm.this.strNomeDaRequisicao, AshComm.this.strData);
                                } else {
                                    AshComm.this.strErro = "Não foi possível obter os dados de retorno da comunicação";
                                    AshComm.this.isHaveCommData = false;
                                    AshComm.this.isErrorComm = true;
                                    AshComm.this.INFonEndErrorComm(false, AshComm.this.strNomeDaRequisicao, AshComm.this.strErro);
                                }

                                // Cleared after the outcome fields and callbacks are set, since
                                // postUrlLocked's wait loop reads those fields as soon as it sees
                                // the flag false.
                                AshComm.this.isThreadWebCommRunning = false;
                            } else {
                                AshComm.this.INFonEndErrorComm(false, AshComm.this.strNomeDaRequisicao, "CANCELADO");
                            }
                        } catch (Exception e) {
                            // The lgsteps value shows where the failure happened: e.g. 3 means
                            // opening the HTTPS connection threw, 10 means writing the body threw,
                            // and 16 means getting the reply stream threw.
                            AshComm.this.strErro = "Não foi possível estabelecer a comunicação, código(" + AshComm.this.lgsteps + ")";
                            if(con != null) {
                                con.disconnect();
                            }

                            AshComm.this.isErrorComm = true;
                            if(AshComm.this.isThreadWebCommRunning) {
                                AshComm.this.isThreadWebCommRunning = false;
                                AshComm.this.INFonEndErrorComm(false, AshComm.this.strNomeDaRequisicao, AshComm.this.strErro);
                            } else {
                                AshComm.this.INFonEndErrorComm(false, AshComm.this.strNomeDaRequisicao, null);
                            }
                        }

                    }
                }
            }
        }
    }
}
