/*
 * Builds SOAP envelopes from a fixed list of name/value parameters, posts them over HTTP or HTTPS
 * on an AsyncTask, and lets the calling thread poll for the text result. Each public operation
 * checks that state is 0, calls init with its slot count, then adds an opening tag, its parameters
 * and a closing tag in that order. It then blocks in waitForResponse, which starts the task and
 * sleeps in 100 ms steps until getResult reports a finished result. Results starting with "@" mark
 * local failures, and parseResponse splits server replies into the r status and d data tags. The
 * fields state, finished, result and message are written by both the background task and the
 * caller.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dalmevio.android.DalmevioActivity;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.SessionMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import app.profile.AppRegistry;
import app.profile.DomainMapper;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.CodeBuilder;
import app.soap.CryptoUtils;
import app.soap.DeviceInfo;
import app.soap.ResponseParser;

import tracing.ClickTracer;

import org.apache.commons.lang3.StringUtils;


/**
 * Holds one request at a time; the parameter arrays, state flags and result are reused by every
 * operation, so a second operation is refused while state is not 0 or a task is held.
 */
public class SoapClient {
    /**
     * Slot capacity set by init and the number of slots filled so far; addParameter refuses to go
     * past capacity.
     */
    private int parameterCapacity = 0;
    private int parameterCount = 0;
    private String[] parameterNames;
    private String[] parameterValues;
    /**
     * Filled on the main thread by setResponse; the polling in waitForResponse reads result
     * through getResult instead.
     */
    private String response;
    public int statusCode = 0;
    public String message = "";
    public String waitMessage = "Por favor aguarde, estabelecendo comunica\u00e7\u00e3o com o servi\u00e7o Acme Gateway";
    public String title = "Comunica\u00e7\u00e3o";
    public String failureMessage = "N\u00e3o foi possivel completar a opera\u00e7\u00e3o, tente mais tarde, caso o problema persista contate o Help Desk";
    public String successMessage = "Opera\u00e7\u00e3o efetuada com sucesso";
    public boolean cancelled = false;
    public boolean busy = false;
    public boolean closed = false;
    /**
     * 0 means idle, 1 means the task has been started, and 2 means postEnvelope is working; abort
     * puts it back to 0, which each stage of postEnvelope checks.
     */
    private int state = 0;
    /**
     * Set once postEnvelope or setResponse ends; until then getResult returns null and the poll
     * keeps waiting.
     */
    private boolean finished = false;
    /**
     * Counts stages: 1 at start, +10 per step, +2000, +3000 or +4000 for timeout, I/O or other
     * failure, then +10000 at the end, so a clean read gives 1+10+10+10+10000 = 10031.
     */
    private int progress = 0;
    private String result = null;
    private RequestTask task = null;
    private boolean spareFlag = false;
    private int spareCount = 0;
    /**
     * Total wait in milliseconds for waitForResponse: (90000+1)/100 gives 900 polls of 100 ms.
     */
    private int timeout = 90000;
    /**
     * Two entries, return code and text, preset to "-66" with a busy text at the start of every
     * operation and overwritten as the reply is checked.
     */
    public String[] status = null;
    /**
     * Placed as the impl namespace in the envelope; startRequest reassigns it from its url
     * argument.
     */
    private String endpoint = "http://impl.ws.wsmobile.gateway.example/";

    /**
     * Runs postEnvelope off the main thread with the action URL as its only argument and hands the
     * text back to setResponse on the main thread.
     */
    class RequestTask extends AsyncTask<String, Void, String> {
        private String result;

        RequestTask() {
        }

        protected String doInBackground(String... params) {
            this.result = null;
            String action = params[0];
            try {
                // Exceptions escaping postEnvelope become "@" markers here, and their text is also
                // appended to message for the caller.
                this.result = SoapClient.this.postEnvelope(action);
            } catch (IOException e) {
                SoapClient.this.message = SoapClient.this.message + "Erro interno (" + e.getLocalizedMessage() + ")";
                this.result = "@Erro de acesso." ;
            } catch (NumberFormatException e2) {
                SoapClient.this.message = SoapClient.this.message + "Erro interno (" + e2.getLocalizedMessage() + ")";
                this.result = "@Parametro invalido." ;
            } catch (Exception iae) {
                SoapClient.this.message = SoapClient.this.message + "Erro interno (" + iae.getLocalizedMessage() + ")";
                this.result = "@ERRO:" + iae.getMessage();
            }
            return this.result;
        }

        protected void onPostExecute(String str) {
            SoapClient.this.setResponse(str);
        }
    }

    /**
     * init(0) clears the flags without allocating parameter arrays; each operation later calls
     * init again with its own slot count.
     */
    public SoapClient(DalmevioActivity act) {
        if (!init(0)) {
            this.message = "Conex\u00e3o em uso";
        }
    }

    /**
     * Derives a key from the session token, decrypts the d field with it, splits the plain text on
     * ";" and lets DomainMapper build the model from the parts.
     */
    private DomainModel parseDomainDetails(String domain, SessionMessage msg, boolean favorite) {
        String key = CryptoUtils.deriveKey(msg.getToken());
        String[] parts = StringUtils.split(CryptoUtils.decryptWithKey(domain, key), ";");
        return new DomainMapper().map(msg, parts, favorite);
    }

    /**
     * Fills the next free slot. For example, after init(4) four calls succeed and a fifth returns
     * false. A null value means the name is written into the envelope verbatim, which is how the
     * operation's opening and closing tags are passed.
     */
    public boolean addParameter(String param_name, String param_value) {
        if (this.parameterCount >= this.parameterCapacity) {
            return false;
        }
        this.parameterNames[this.parameterCount] = param_name;
        this.parameterValues[this.parameterCount] = param_value;
        this.parameterCount++;
        return true;
    }

    /**
     * Refused while a task is held. With capacity 0 no arrays are made, and the count reset to 0
     * keeps any old slots from being sent.
     */
    public boolean init(int capacity) {
        if (this.task != null) {
            return false;
        }
        this.parameterCapacity = capacity;
        if (this.parameterCapacity > 0) {
            this.parameterNames = new String[this.parameterCapacity];
            this.parameterValues = new String[this.parameterCapacity];
        }
        this.parameterCount = 0;
        this.task = null;
        this.finished = false;
        this.progress = 0;
        this.response = null;
        this.result = null;
        this.message = "";
        this.state = 0;
        return true;
    }

    /**
     * Returns null when the task was started and a busy text otherwise, so callers treat any
     * non-null return as failure. State is set to 1 before execute so the poll counts the request
     * as running at once.
     */
    public String startRequest(String operation, String url) {
        if (this.task != null) {
            return "Conexao ocupada";
        }
        this.progress = 0;
        this.finished = false;
        this.response = null;
        this.state = 1;
        this.endpoint = url;
        this.task = new RequestTask();
        this.task.execute(new String[]{operation});
        return null;
    }

    public String postEnvelope(String action) throws IOException {
        String paramValue;
        this.progress = 1;
        String result = null;
        HttpURLConnection conn = null;
        try {
            this.state = 2;
            String soap_envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\""
                    + this.endpoint + "\">\r\n";
            soap_envelope = soap_envelope + "   <soapenv:Header/>\r\n";
            soap_envelope = soap_envelope + "   <soapenv:Body>\r\n";
            // A slot with a value becomes <name>value</name>, with the value URL-encoded in UTF-8
            // (for example "a b" becomes "a+b"); a slot with a null value is written as its name
            // alone.
            for (int n = 0; n < this.parameterCount; n++) {
                if (this.parameterValues[n] != null) {
                    paramValue = this.parameterValues[n];
                    soap_envelope = (soap_envelope + "<" + this.parameterNames[n] + ">") + URLEncoder.encode(paramValue, "UTF-8");
                    soap_envelope = soap_envelope + "</" + this.parameterNames[n] + ">\r\n";
                } else {
                    soap_envelope = soap_envelope + this.parameterNames[n] + "\r\n";
                }
            }
            soap_envelope = ((soap_envelope + "   </soapenv:Body>\r\n") + "</soapenv:Envelope>\r\n") + "\r\n";
            try {
                // Kept in its own try because System.setProperty may throw a SecurityException,
                // and the request should still go ahead.
                System.setProperty("java.net.preferIPv4Stack", "true");
            } catch (Exception e2) {
            }
            // The tracer only observes the connection; the original connection object is used afterwards
            if (AppConstants.protocol == 1) {
                // Protocol 1 uses a plain HttpURLConnection. Otherwise the connection is cast to
                // HttpsURLConnection, so an http URL there throws a ClassCastException that the
                // last catch turns into "@ERRO:".
                URLConnection urlConnection = new URL(action).openConnection();
                ClickTracer.prepare(urlConnection);
                conn = (HttpURLConnection) urlConnection;
            } else {
                URLConnection urlConnection = new URL(action).openConnection();
                ClickTracer.prepare(urlConnection);
                conn = (HttpsURLConnection) urlConnection;
            }
            // First cancel check, made before any network I/O.
            if (this.state != 2) {
                if (conn != null) {
                    conn.disconnect();
                }
                this.state = 0;
                String retorno = "@CANCELADO" ;
                this.result = retorno;
                this.finished = true;
                return retorno;
            }
            // Read and connect timeouts both grow from the same base, adding 1500 ms and 2500 ms.
            conn.setReadTimeout(AppConstants.timeoutBase() + 1500);
            conn.setConnectTimeout(AppConstants.timeoutBase() + 2500);
            conn.setRequestMethod("POST");
            this.progress += 10;
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            conn.setRequestProperty("SOAPAction", "\"\"");
            // The length is counted in bytes, not characters, so a character such as "ç" counts as
            // two bytes in UTF-8.
            conn.setRequestProperty("Content-Length", "" + Integer.toString(soap_envelope.getBytes().length));
            OutputStream os = ClickTracer.getOutputStream(conn);
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            wr.write(soap_envelope);
            wr.flush();
            wr.close();
            os.close();
            // Second cancel check, after the body is sent but before waiting for the status code.
            if (this.state != 2) {
                conn.disconnect();
                this.state = 0;
                String retorno = "@CANCELADO" ;
                this.result = retorno;
                this.finished = true;
                return retorno;
            }
            this.progress += 10;
            // Any status other than 200 ends the call, so a 500 gives "@URLERROR: 500".
            int responseCode = ClickTracer.getResponseCode(conn);
            if (responseCode != 200) {
                conn.disconnect();
                this.state = 0;
                String retorno = "@URLERROR: " + responseCode ;
                this.result = new String(retorno);
                this.finished = true;
                return retorno;
            }
            this.progress += 10;
            // One cell more than a chunk: if the end is reached at index 31999, the two zero
            // writes land at 31999 and 32000.
            int[] str = new int[32001];
            BufferedReader rd = new BufferedReader(new InputStreamReader(ClickTracer.getInputStream(conn)), 500000);
            boolean eof = false;
            // Reads the body in chunks of 32000 characters; a zero character or end of stream ends it
            while (this.state == 2) {
                int b;
                str[0] = 0;
                b = 0;
                // read() returns -1 at the end of the stream; because the test is x > 0, a zero
                // character also ends the body.
                while (b < 32000 && !eof) {
                    int x = rd.read();
                    if (x > 0) {
                        str[b] = x;
                        b++;
                    } else {
                        // The zero is counted in b, so the last chunk appended ends with a U+0000
                        // character.
                        str[b] = 0;
                        b++;
                        str[b] = 0;
                        eof = true;
                    }
                }
                if (eof) {
                    // b == 1 means the stream ended right at the start of a chunk; appending ""
                    // leaves the result as it was, so an empty body keeps result null.
                    if (b == 1) {
                        if (result != null) {
                            result = result + "";
                        }
                    } else {
                        // The int array is read as Unicode code points, so each char from the
                        // reader becomes one character again.
                        result = (result == null ? "" : result) + new String(str, 0, b);
                    }
                    break;
                } else {
                    // A full chunk of 32000 characters is appended, and the loop reads on while
                    // state stays 2.
                    str[32000] = 0;
                    result = (result == null ? "" : result) + new String(str, 0, 32000);
                }
            }
            rd.close();
            // Third cancel check, after the whole body has been read.
            if (this.state != 2) {
                conn.disconnect();
                this.state = 0;
                String retorno = "@CANCELADO" ;
                this.result = retorno;
                this.finished = true;
                return retorno;
            }
        } catch (SocketTimeoutException e) {
            this.progress += 2000;
            result = "@TIMEOUT";
        } catch (IOException e) {
            this.progress += 3000;
            this.message = this.message + "Erro interno (" + e.getLocalizedMessage() + ")";
            result = "@Destino n\u00e3o estabelecido";
        } catch (Exception e) {
            this.progress += 4000;
            this.message = this.message + "Erro interno (" + e.getLocalizedMessage() + ")";
            result = "@ERRO:" + e.getLocalizedMessage();
        }
        // Reached after success or after any caught failure, so the connection is released either
        // way.
        if (conn != null) {
            conn.disconnect();
        }
        this.progress += 10000;
        // A null body is stored as "@RETNULL" for getResult while null is still returned, which
        // becomes "@Retorno vazio" through onPostExecute.
        if (result != null) {
            this.result = new String(result);
        } else {
            this.result = "@RETNULL";
        }
        // Set only after result is stored, so a poller that sees finished gets a value.
        this.finished = true;
        return result;
    }

    /**
     * Clears state so postEnvelope stops at its next check and waitForResponse stops waiting. It
     * drops the task reference so init and startRequest accept a new call, but it does not call
     * cancel on the AsyncTask.
     */
    public void abort() {
        try {
            if (this.task == null) {
                this.state = 0;
                return;
            }
            this.state = 0;
            this.task = null;
        } catch (Exception e) {
        }
    }

    public void setResponse(String resp) {
        if (resp == null) {
            this.response = "@Retorno vazio" ;
        } else {
            this.response = resp;
        }
        this.finished = true;
    }

    /**
     * Sends the hashed domain code, encrypted with a key derived from the session token, in four
     * slots: opening tag, sessionId, domainPublicCode and closing tag. It returns the decrypted
     * model only when the reply status is exactly "0". Every other path returns null and leaves
     * its reason in message, and in most cases in status[1] as well.
     */
    public DomainModel getDomainDetails(String domainCode, SessionMessage msg, boolean favorite) {
        this.statusCode = 2;
        this.status = new String[]{"-66", "Conex\u00e3o em uso, aguarde alguns instantes e tente novamente" };
        if (this.state != 0) {
            this.message = "Servico em uso";
            return null;
        } else if (init(4)) {
            try {
                String key = CryptoUtils.deriveKey(msg.getToken());
                String sessionId = CryptoUtils.encodeSessionId(msg.getTimestamp());
                String encryptedBody = CryptoUtils.encryptWithKey(CryptoUtils.hashStringToHex(domainCode), key);
                addParameter("<impl:getDomainDetails>", null);
                addParameter("sessionId", sessionId);
                addParameter("domainPublicCode", encryptedBody);
                addParameter("</impl:getDomainDetails>", null);
                String rawResponse = waitForResponse();
                String[] parsed = parseResponse(rawResponse);
                // A null parse means there was no reply, the reply was empty or it had no r tag.
                if (parsed == null || parsed[0] == null) {
                    this.message = "Comunica\u00e7\u00e3o com o servidor Acme Gateway indispon\u00edvel";
                    this.status[1] = "Comunica\u00e7\u00e3o com o servidor Acme Gateway indispon\u00edvel";
                    return null;
                } else if (parsed[0].length() < 1) {
                    this.message = "Retorno sem identificador";
                    this.status[1] = "Retorno sem identificador";
                    return null;
                } else {
                    this.status[0] = parsed[0];
                    // Only the exact text "0" counts as success, so "00" is treated as an error
                    // code and described.
                    if (parsed[0].compareTo("0") != 0) {
                        String msgTmp = describeReturnCode(ApplicationHelper.getContext(), parsed[0]);
                        if (msgTmp == null || msgTmp.length() <= 0) {
                            this.message = "Mensagem desconhecida";
                            this.status[1] = "Retorno desconhecido";
                        } else {
                            this.message = msgTmp;
                            this.failureMessage = msgTmp;
                            this.status[1] = msgTmp;
                        }
                        return null;
                    }
                    // The data field may be null here if the reply had no d tag; decrypting it
                    // then throws and ends in the catch below.
                    return parseDomainDetails(parsed[1], msg, favorite);
                }
            } catch (Exception e) {
                this.message = "Erro interno (" + e.getLocalizedMessage() + ")";
                return null;
            }
        } else {
            this.message = "Inicializacao recusada";
            this.status[1] = "Inicializacao recusada";
            return null;
        }
    }

    /**
     * Returns {status, data} from the r and d tags. Data may be null while status is present: a
     * reply with r=0 and no d gives {"0", null} and sets message.
     */
    public String[] parseResponse(String rawResponse) {
        if (rawResponse == null) {
            return null;
        }
        if (rawResponse.length() == 0) {
            if (this.message.length() == 0) {
                this.message = "Retorno sem conte\u00fado";
            }
            return null;
        }
        try {
            String status = ResponseParser.extractTag(rawResponse, "r");
            if (status == null) {
                // The raw reply is appended to message so the unreadable text can be seen.
                this.message += " - " + rawResponse;
                return null;
            }
            String data = ResponseParser.extractTag(rawResponse, "d");
            if (data == null) {
                this.message = "Falha ao processar os dados de retorno, status (" + status + ")";
            }
            return new String[]{status, data};
        } catch (Exception e) {
            this.message += "Erro interno (" + e.getLocalizedMessage() + ")";
            return null;
        }
    }

    public String getResult() {
        if (this.finished) {
            if (this.result == null) {
                return "@ERRO:Resultado nulo" ;
            }
            return this.result;
        }
        return null;
    }

    /**
     * Asks for the user list with only a sessionId, built from the active profile's timestamp
     * before the busy check. The reply data is decrypted with the shared registry key. It returns
     * null on failure, "" when the call succeeded with blank data or the data could not be
     * decrypted, and the plain text otherwise.
     */
    public String listUsers() {
        String payload = CryptoUtils.encodeSessionId(ProfileManager.getInstance().getActiveProfile().getTimestamp());
        this.statusCode = 2;
        this.status = new String[]{"-66", "Conex\u00e3o em uso, aguarde alguns instantes e tente novamente" };
        if (this.state != 0) {
            this.message = "Servico em uso";
            return null;
        } else if (init(3)) {
            try {
                byte[] k = AppRegistry.getInstance().getSharedKey();
                addParameter("<impl:listUsersByAdmin>", null);
                addParameter("sessionId", payload);
                addParameter("</impl:listUsersByAdmin>", null);
                String rawResponse = waitForResponse();
                String[] parsed = parseResponse(rawResponse);
                if (parsed == null || parsed[0] == null) {
                    this.message = "Comunica\u00e7\u00e3o com o servidor Acme Gateway indispon\u00edvel";
                    return null;
                } else if (parsed[0].length() < 1) {
                    this.message = "Retorno sem identificador";
                    return null;
                } else {
                    this.status[0] = parsed[0];
                    if (parsed[0].compareTo("0") != 0) {
                        String msgTmp = describeReturnCode(ApplicationHelper.getContext(), parsed[0]);
                        if (msgTmp == null || msgTmp.length() <= 0) {
                            this.message = "Mensagem desconhecida";
                            this.status[1] = "Retorno desconhecido";
                        } else {
                            this.message = msgTmp;
                            this.failureMessage = msgTmp;
                            this.status[1] = msgTmp;
                        }
                        return null;
                    } else if (StringUtils.isNotBlank(parsed[1])) {
                        String result = CryptoUtils.decryptData(parsed[1], k);
                        if (result == null) {
                            this.status[1] = "";
                            return "";
                        }
                        this.status[1] = result;
                        return result;
                    } else {
                        this.status[1] = "";
                        return "";
                    }
                }
            } catch (Exception e) {
                this.message = "Erro interno (" + e.getLocalizedMessage() + ")";
                return null;
            }
        } else {
            this.message = "Inicializacao recusada";
            return null;
        }
    }

    /**
     * Blocks the calling thread. After starting the task it polls getResult every 100 ms, up to
     * (timeout+1)/100 times (900 with 90000). It returns as soon as a result appears, returns null
     * when state drops to 0 (abort), and returns null once the polls run out, without cancelling
     * the task.
     */
    public String waitForResponse() {
        try {
            if (startRequest(AppConstants.DEFAULT_ACTION, this.endpoint) != null) {
                this.message = " N\u00e3o foi possivel iniciar a comunica\u00e7\u00e3o";
                return null;
            }
            String response = null;
            int j = (this.timeout + 1) / 100;
            int i = 0;
            while (i < j) {
                Thread.sleep(100);
                response = getResult();
                if (response != null) {
                    break;
                } else if (this.state == 2 || this.state == 1) {
                    i++;
                } else {
                    if (this.message.length() == 0) {
                        this.message = "@CANCELADO" ;
                    }
                    return response;
                }
            }
            return response;
        } catch (Exception e) {
            this.message += "Erro interno (" + e.getLocalizedMessage() + ")";
            return null;
        }
    }

    /**
     * Encrypts the caller's data with the shared registry key, sends it with the sessionId, and
     * decrypts the reply data with that same key. The return values follow listUsers: null on
     * failure, "" for blank or undecryptable data, otherwise the plain text.
     */
    public String manageUser(String data) {
        String sessionId = CryptoUtils.encodeSessionId(ProfileManager.getInstance().getActiveProfile().getTimestamp());
        this.statusCode = 2;
        this.status = new String[]{"-66", "Conex\u00e3o em uso, aguarde alguns instantes e tente novamente" };
        if (this.state != 0) {
            this.message = "Servico em uso";
            return null;
        } else if (init(4)) {
            try {
                byte[] key = AppRegistry.getInstance().getSharedKey();
                String payload = CryptoUtils.encryptData(data, key);
                addParameter("<impl:manageUserByAdmin>", null);
                addParameter("sessionId", sessionId);
                addParameter("encryptedData", payload);
                addParameter("</impl:manageUserByAdmin>", null);
                String rawResponse = waitForResponse();
                String[] parsed = parseResponse(rawResponse);
                if (parsed == null || parsed[0] == null) {
                    this.message = "Comunica\u00e7\u00e3o com o servidor Acme Gateway indispon\u00edvel";
                    return null;
                } else if (parsed[0].length() < 1) {
                    this.message = "Retorno sem identificador";
                    return null;
                } else {
                    this.status[0] = parsed[0];
                    if (parsed[0].compareTo("0") != 0) {
                        String msgTmp = describeReturnCode(ApplicationHelper.getContext(), parsed[0]);
                        if (msgTmp == null || msgTmp.length() <= 0) {
                            this.message = "Mensagem desconhecida";
                            this.status[1] = "Retorno desconhecido";
                        } else {
                            this.message = msgTmp;
                            this.failureMessage = msgTmp;
                            this.status[1] = msgTmp;
                        }
                        return null;
                    } else if (StringUtils.isNotBlank(parsed[1])) {
                        String result = CryptoUtils.decryptData(parsed[1], key);
                        if (result == null) {
                            this.status[1] = "";
                            return "";
                        }
                        this.status[1] = result;
                        return result;
                    } else {
                        this.status[1] = "";
                        return "";
                    }
                }
            } catch (Exception e) {
                this.message = "Erro interno (" + e.getLocalizedMessage() + ")";
                return null;
            }
        } else {
            this.message = "Inicializacao recusada";
            return null;
        }
    }

    /**
     * Returns true only when the server answers with status "0". The reason for any false return
     * is left in message, and mostly in status[1] too.
     */
    public boolean synchronizeDevice(String version, String osVersion, String resolution, String screenShape, String csv) {
        this.statusCode = 2;
        this.status = new String[]{"-66", "Conex\u00e3o em uso, aguarde alguns instantes e tente novamente" };
        if (this.state != 0) {
            this.message = "Servico em uso";
            return false;
        } else if (init(4)) {
            // Joins the fields with ";" and appends the device id. For example
            // ("1.0","10","1080x1920","round","a,b") gives "1.0;10;1080x1920;round;a,b;" followed
            // by the id.
            String rawPayload = (((version + ";") + osVersion + ";") + resolution + ";") + screenShape + ";";
            rawPayload = rawPayload + csv + ";";
            // Encrypted with the active profile's token before the try block, so an exception here
            // reaches the caller instead of setting message.
            String payload = CryptoUtils.encryptData(rawPayload + String.valueOf(DeviceInfo.getDeviceId(ApplicationHelper.getContext())), ProfileManager.getInstance().getActiveProfile().getToken());
            try {
                addParameter("<impl:synchronizeWithDevice>", null);
                addParameter("sessionId", CryptoUtils.encodeSessionId(ProfileManager.getInstance().getActiveProfile().getTimestamp()));
                addParameter("encryptedData", payload);
                addParameter("</impl:synchronizeWithDevice>", null);
                String rawResponse = waitForResponse();
                String[] parsed = parseResponse(rawResponse);
                if (parsed == null || parsed[0] == null) {
                    this.message = "Comunica\u00e7\u00e3o com o servidor Acme Gateway indispon\u00edvel";
                    this.status[1] = "Comunica\u00e7\u00e3o com o servidor Acme Gateway indispon\u00edvel";
                    return false;
                } else if (parsed[0].length() < 1) {
                    this.message = "Retorno sem identificador";
                    this.status[1] = "Retorno sem identificador";
                    return false;
                } else {
                    this.status[0] = parsed[0];
                    if (parsed[0].compareTo("0") != 0) {
                        String msgTmp = describeReturnCode(ApplicationHelper.getContext(), parsed[0]);
                        if (msgTmp == null || msgTmp.length() <= 0) {
                            this.message = "Mensagem desconhecida";
                            this.status[1] = "Retorno desconhecido";
                        } else {
                            this.message = msgTmp;
                            this.failureMessage = msgTmp;
                            this.status[1] = msgTmp;
                        }
                        return false;
                    }
                    return true;
                }
            } catch (Exception e) {
                this.message = "Erro interno (" + e.getLocalizedMessage() + ")";
                return false;
            }
        } else {
            this.message = "Inicializacao recusada";
            this.status[1] = "Inicializacao recusada";
            return false;
        }
    }

    /**
     * Turns a server return code into user text: empty input gives "Retorno Vazio", code -644
     * gives "Retorno inconsistente", and other codes go to CodeBuilder. A blank description
     * becomes "Retorno desconhecido", and a parse exception is appended to message.
     */
    public String describeReturnCode(Context context, String rawCode) {
        if (rawCode == null || rawCode.length() == 0) {
            return "Retorno Vazio";
        }
        try {
            int code = ResponseParser.parseIntOr(rawCode);
            if (code == -644) {
                return "Retorno inconsistente";
            }
            String message = CodeBuilder.describe(context, Integer.valueOf(code));
            if (message == null || message.length() == 0) {
                message = "Retorno desconhecido";
            }
            return message;
        } catch (Exception e) {
            this.message += " Erro ao processar o c\u00f3digo de retorno (" + e.getLocalizedMessage() + ")";
            return "Erro ao processar o c\u00f3digo de retorno";
        }
    }
}
