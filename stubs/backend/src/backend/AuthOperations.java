/*
 * Stand-in of the backend's authorization operations (part of BackendStandIn, which registers them): the pending
 * transactions of a session (SOAP downloadDataToDevice / uploadDataToDomain: authorized or rejected with a phrase
 * signed over the transaction's text), the signature servlet (MobileServletSign: data to sign, signed text sent) and
 * the secure-data session servlet (MobileServletDataSec: IR 1 open, IR 3 open for a signed identifier, IR 2 signed
 * request). Not the real server: written from the client's calls (shared/notes/network.md, J7, J12, J13); signed
 * phrases are checked with the project's LegacyFacade against the hooks of the stand-in's sessions.
 */
package backend;

import app.soap.CryptoUtils;
import br.com.dalmevio.android.legacy.LegacyFacade;
import br.com.quatelio.dalmevio.structure.UpPerfil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthOperations {

    /** Decisions received for pending transactions, "true;text" (authorized) or "false;text" (rejected). */
    public final List<String> decisions = new ArrayList<>();
    /** Texts signed and sent through the signature servlet. */
    public final List<String> signedTexts = new ArrayList<>();
    /** Secure-data requests waiting for the user (their descriptions), and the data received for them. */
    public final List<String> dataRequests = new ArrayList<>();
    public final List<String> dataReceived = new ArrayList<>();

    private final BackendStandIn backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> toSign = new HashMap<>();
    /** open secure-data sessions by IS: {code, HEX session key} */
    private final Map<String, String[]> dataSessions = new HashMap<>();

    AuthOperations(BackendStandIn backend) {
        this.backend = backend;
        backend.soap.put("downloadDataToDevice", this::download);
        backend.soap.put("uploadDataToDomain", this::upload);
        backend.servlets.put("MobileServletSign", this::signature);
        backend.servlets.put("MobileServletDataSec", this::dataSecure);
    }

    public static AuthOperations of(BackendStandIn backend) { return backend.auth; }

    /** A phrase signed over the text (alphanumeric or numeric) by the session's token, for one of its domains, this window or a next one of the server's clock. */
    public boolean signs(BackendStandIn.Session s, String phrase, String text) {
        if (s == null || s.hook == null || phrase == null || phrase.isEmpty() || text == null || text.length() < 3) return false;
        for (int code : s.domainCodes)
            for (int w = -1; w <= 1; w++)
                if (phrase.equals(LegacyFacade.generateDigitalSignatureDalmevioPhrase(code, s.hook, 0, (int) backend.clockOffset + w * 36000, text))
                        || phrase.equals(LegacyFacade.generateDigitalSignatureDalmevioNumericPhrase(code, s.hook, 0, (int) backend.clockOffset + w * 36000, text)))
                    return true;
        return false;
    }

    private static long serial(byte[] hook) {
        try {
            UpPerfil p = new UpPerfil();
            p.parsePersistida(hook);
            return p.getNumSerie();
        } catch (Exception e) {
            return -1;
        }
    }

    /** downloadDataToDevice: E(Kp, domainId;tokenId) -> E(K, the session's first pending transaction), none: -127. */
    private synchronized String[] download(Map<String, String> q) {
        BackendStandIn.Session s = backend.session(q.get("sessionId"));
        String plain = BackendStandIn.decrypt(s, q.get("encryptedData"));
        if (plain == null || plain.isEmpty()) return new String[] {"-112", ""};
        if (s.pending.isEmpty()) return new String[] {"-127", ""};
        return new String[] {"0", BackendStandIn.encrypt(s.key, s.pending.get(0))};
    }

    /** uploadDataToDomain: E(Kp, domainId;tokenId;phrase;text;true|false); the phrase must sign the pending text. */
    private synchronized String[] upload(Map<String, String> q) {
        BackendStandIn.Session s = backend.session(q.get("sessionId"));
        String plain = BackendStandIn.decrypt(s, q.get("encryptedData"));
        if (plain == null || plain.isEmpty()) return new String[] {"-112", ""};
        String[] f = plain.split(";", 4);
        int last = f.length < 4 ? -1 : f[3].lastIndexOf(';');
        if (last < 0) return new String[] {"-106", ""};
        String text = f[3].substring(0, last), yes = f[3].substring(last + 1);
        if (!s.pending.contains(text)) return new String[] {"-127", ""};
        if (!signs(s, f[2], text)) return new String[] {"-4", ""};
        s.pending.remove(text);
        decisions.add(yes + ";" + text);
        return new String[] {"0", ""};
    }

    /** ParIdRequest 1: a data to sign for the identifier; 2: the phrase signed over it (or over the text itself) is sent. */
    private synchronized String signature(Map<String, String> q) {
        String id = q.get("ParIdentifier"), phrase = q.get("ParFraseSign");
        BackendStandIn.Session s = null;    // the session of the token named
        for (BackendStandIn.Session t : backend.sessions.values())
            if (t.hook != null && String.valueOf(q.get("ParIdToken")).equals(String.valueOf(serial(t.hook)))) s = t;
        if ("1".equals(q.get("ParIdRequest"))) {
            if (!signs(s, phrase, id)) return "<DATATOSIGN>Frase inválida</DATATOSIGN>";
            String data = ".Acesso " + id + " " + (1000 + random.nextInt(9000)) + ".";
            toSign.put(id, data);
            return "<DATATOSIGN>" + data + "</DATATOSIGN>";
        }
        String signed = toSign.getOrDefault(id, id);
        if (!signs(s, phrase, signed)) return "<IDSESSAO>0</IDSESSAO><STATUS_RET>Frase inválida</STATUS_RET>";
        toSign.remove(id);
        signedTexts.add(signed);
        return "<IDSESSAO>" + (1 + random.nextInt(99999)) + "</IDSESSAO><STATUS_RET>OK</STATUS_RET>";
    }

    /** IR 1 / IR 3 (a phrase signed over a typed identifier) open a session: OK;code;HEX session key;description. IR 2: the signed request. */
    private synchronized String dataSecure(Map<String, String> q) {
        String is = q.get("IS"), plain = null;
        BackendStandIn.Session s = null;
        for (BackendStandIn.Session t : backend.sessions.values()) {    // the profile key that opens DT
            String p = CryptoUtils.decryptWithKeyHex(q.get("DT"), t.key);
            if (p != null && p.startsWith(is + ";")) { plain = p; s = t; break; }
        }
        if (plain == null) return "ERRO;Dados inválidos";
        String[] f = plain.split(";", 4);
        if ("2".equals(q.get("IR"))) {
            String[] open = dataSessions.get(is);
            if (open == null || f.length < 4 || !f[2].equals(open[0])) return "NO;Sessão não encontrada";
            if (!signs(s, f[1], open[0])) return "NO;Frase inválida";
            dataSessions.remove(is);
            dataReceived.add(CryptoUtils.decryptWithKeyHex(f[3], CryptoUtils.fromHex(open[1])));
            return "OK;Dados recebidos";
        }
        if ("3".equals(q.get("IR")) && (f.length < 3 || !signs(s, f[1], f[2]))) return "NO;Frase inválida";
        if (dataRequests.isEmpty()) return "NO;Nenhuma solicitação pendente";
        byte[] sessionKey = new byte[32];
        random.nextBytes(sessionKey);
        String code = String.valueOf(100000 + random.nextInt(900000));
        dataSessions.put(is, new String[] {code, CryptoUtils.toHex(sessionKey)});
        return "OK;" + code + ";" + CryptoUtils.toHex(sessionKey) + ";" + dataRequests.remove(0);
    }
}
