/*
 * Stand-in of the app's backend (the Dalmevio sign-in service: SOAP MobileWS, its servlets and the REST call), which
 * cannot be had. It is not the real server: it is written from the client's calls (shared/notes/network.md, section 2)
 * and answers them as the client expects. It listens on 127.0.0.1 only, computes each answer from the request with
 * the project's own crypto classes (CommunicationKeys, CryptoUtils/UpSec) and keeps its state in memory.
 * It signs with its own DSA key pair (SHA1withDSA, 1024 bits); the app must hold publicKey() as AppConstants.SIGNATURE_KEY.
 * Operations are looked up by name: SOAP by its operation element, servlets and REST calls by the last path segment;
 * other GETs: the server URL itself (the client's probe) answers OK, /faq the FAQ page, any other address 404.
 * Run alone: see the README ("Backend stand-in").
 */
package backend;

import app.soap.CryptoUtils;
import br.com.dalmevio.android.legacy.LegacyFacade;
import br.com.quatelio.dalmevio.structure.CommunicationKeys;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    /** A communication session: the key agreed with the device, and what the server holds for it. */
    public static class Session {
        public final byte[] key;
        public final String deviceId;
        public final Map<String, Object> profile = new HashMap<>();
        public final List<String> pending = new ArrayList<>();
        public volatile String lastMessage;
        /** the profile's token hook (LegacyFacade's profile bytes) and its domains' unique codes, for the phrase check */
        public volatile byte[] hook;
        public final List<Integer> domainCodes = new ArrayList<>(List.of(0));
        /** status servlet tags sent as they are (MSGPERS, MSGTOALL, ALERTA, TIMEOUTMIN, TIMEOUTMAX, OPONSRV ...) */
        public final Map<String, String> status = new java.util.LinkedHashMap<>();
        /** the activation data a token renewal hands out: "phrase;n;HEX" as createProfile's */
        public volatile String activation;
        /** the network account (e-mail) validated in this session: until then an account of ACCOUNTS is pending */
        public volatile String validatedAccount;

        Session(byte[] key, String deviceId) { this.key = key; this.deviceId = deviceId; }
    }

    /** SOAP handlers answer {r, d}; servlet handlers the reply body; REST handlers an object sent as JSON. */
    public final Map<String, Function<Map<String, String>, String[]>> soap = new HashMap<>();
    public final Map<String, Function<Map<String, String>, String>> servlets = new HashMap<>();
    public final Map<String, Function<Map<String, String>, Object>> rest = new HashMap<>();
    public final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    /** How far the server's clock is ahead of the host's, in ms. */
    public volatile long clockOffset;

    /** the operations of the later screens, registered by their own classes */
    public final AuthOperations auth;
    public final WizardOperations wizard;
    public final MessengerOperations messenger;

    /** the FAQ page (AppConstants.getFaqUrl) */
    static final String FAQ = "<html><head><meta charset=\"UTF-8\"><title>Perguntas frequentes</title></head><body>"
            + "<h1>Perguntas frequentes</h1><h2>Como recupero meu perfil?</h2><p>Em \"Dificuldade para entrar?\", escolha "
            + "recuperar o perfil e informe o código recebido por e-mail.</p></body></html>";

    private final KeyPair dsa;
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public BackendStandIn(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024, random);
        dsa = generator.generateKeyPair();
        auth = new AuthOperations(this);

        soap.put("synchronizeWithServer", p -> {
            String unsigned = (System.currentTimeMillis() + clockOffset) + "-" + p.get("deviceId");
            return ok(unsigned + ";" + sign(unsigned));
        });
        soap.put("registerCommunicationSession", p -> {
            CommunicationKeys keys = new CommunicationKeys(CryptoUtils.fromHex(p.get("devicePublicKey")));
            if (keys.getSharedKey() == null) return new String[]{"-205", ""};
            long id = 1 + random.nextInt(Integer.MAX_VALUE);
            sessions.put(id, new Session(keys.getSharedKey(), CryptoUtils.fromHexToString(p.get("deviceId"))));
            String d = CryptoUtils.toHex(keys.getPublicKey()) + ";" + encrypt(keys.getSharedKey(), Long.toString(id));
            return ok(CryptoUtils.hashStringToHex(d));
        });
        servlets.put("MobileServlet", p -> {
            if (!p.containsKey("ParIdRequest")) return null;   // status; the servlet's other requests are added by the operations classes
            Session s = sessions.get(parseLong(p.get("ParIdSession")));
            List<String> pending = s == null ? new ArrayList<>() : s.pending;
            String email = s == null ? "" : String.valueOf(s.profile.get("email")).toLowerCase();
            String account = SettingsOperations.ACCOUNTS.containsKey(email) && !email.equals(s.validatedAccount) ? "PEND" : "OK";
            String body = "<IDSESSAO>" + p.get("ParIdSession") + "</IDSESSAO><CKADSTS>" + account + "</CKADSTS><QTDAUTP>"
                    + pending.size() + "</QTDAUTP>" + (pending.isEmpty() ? "" : "<TXTAUT>" + pending.get(0) + "</TXTAUT>");
            if (s != null) {
                if ("3".equals(p.get("ParData")))       // phrase check: E(Kp, phrase of the domain)
                    body += "<VALIDAFRASE>" + (checkPhrase(s, CryptoUtils.decryptWithKeyHex(p.get("ParDataAdic"), s.key))
                            ? "OK" : "Frase inválida") + "</VALIDAFRASE>";
                if ("6".equals(p.get("ParData")))       // reinstall code, recorded for the session
                    body += "<CODREINSTALACAO>" + (s.status.computeIfAbsent("reinstallCode",
                            k -> String.valueOf(10000000 + random.nextInt(90000000)))) + "</CODREINSTALACAO>";
                for (Map.Entry<String, String> e : s.status.entrySet())
                    if (!e.getKey().equals("reinstallCode")) body += "<" + e.getKey() + ">" + e.getValue() + "</" + e.getKey() + ">";
            }
            return body + "<TAIL>" + sign(body) + "</TAIL>";
        });
        soap.put("synchronizeWithDevice", p -> {
            Session s = session(p.get("sessionId"));
            String plain = decrypt(s, p.get("encryptedData"));
            if (plain == null || plain.isEmpty()) return new String[]{"-112", ""};
            s.profile.put("device", plain);
            return ok("");
        });
        soap.put("dalmevioTokenRenewal", p -> {
            Session s = session(p.get("sessionId"));
            String tokenId = decrypt(s, p.get("encryptedData"));
            if (tokenId == null || tokenId.isEmpty()) return new String[]{"-112", ""};
            if (s.activation == null) return new String[]{"-125", ""};
            return ok(encrypt(s.key, s.activation));
        });
        rest.put("synchronizeSessionData", p -> {
            Session s = session(p.get("sessionId"));
            String plain = decrypt(s, p.get("encryptedData"));
            if (plain == null || plain.isEmpty()) return Map.of("r", -112, "d", "");
            s.lastMessage = plain;
            return Map.of("r", 0, "d", encrypt(s.key, new Gson().toJson(s.profile)));
        });

        wizard = new WizardOperations(this);
        SettingsOperations.register(this);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        messenger = new MessengerOperations(this);
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    /** X.509 encoding of the key that signs time and status replies (the app's AppConstants.SIGNATURE_KEY). */
    public byte[] publicKey() { return dsa.getPublic().getEncoded(); }

    public void stop() { server.stop(0); }

    /** The session named by a hex-encoded decimal id, as the client sends it. */
    public Session session(String hexId) {
        try { return sessions.get(Long.parseLong(CryptoUtils.fromHexToString(hexId))); } catch (Exception e) { return null; }
    }

    /** A field the client sent encrypted under the session's key: its text, or null without a session. */
    public static String decrypt(Session s, String hex) {
        return s == null ? null : CryptoUtils.decryptWithKeyHex(hex, s.key);
    }

    /** E(K, text) as the client decrypts it: hex of UpCifra(K, UTF-8 bytes). */
    public static String encrypt(byte[] key, String text) {
        return CryptoUtils.encryptWithKeyHex(CryptoUtils.hashStringToHex(text), key);
    }

    /** UpOTP check of a one-time phrase: alphanumeric or numeric, for one of the profile's domains, this window of the server's clock or a next one. */
    public boolean checkPhrase(Session s, String phrase) {
        if (s.hook == null || phrase == null || phrase.isEmpty()) return false;
        for (int code : s.domainCodes)
            for (long w = -1; w <= 1; w++)
                if (phrase.equals(LegacyFacade.generateDalmevioPhraseL(code, s.hook, 0, clockOffset + w * 36000L))
                        || phrase.equals(LegacyFacade.generateDalmevioNumericPhraseL(code, s.hook, 0, clockOffset + w * 36000L)))
                    return true;
        return false;
    }

    public String sign(String text) {
        try {
            Signature s = Signature.getInstance("SHA1withDSA");
            s.initSign(dsa.getPrivate());
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return CryptoUtils.toHex(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] ok(String d) { return new String[]{"0", d}; }

    private static long parseLong(String s) {
        try { return Long.parseLong(s); } catch (Exception e) { return -1; }
    }

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        String reply, type = "text/plain;charset=UTF-8";
        try {
            String path = x.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher op = Pattern.compile("<impl:(\\w+)>(.*)</impl:\\1>", Pattern.DOTALL).matcher(body);
            if ("GET".equals(x.getRequestMethod())) {
                Function<Map<String, String>, Object> h = rest.get(name);
                reply = h != null ? new Gson().toJson(h.apply(form(x.getRequestURI().getRawQuery())))
                        : name.equals("faq") ? FAQ : name.isEmpty() ? "OK" : null;   // "": the client's probe of the server URL
                if (h != null) type = "application/json";
                if (name.equals("faq")) type = "text/html;charset=UTF-8";
                if (reply == null) { status = 404; reply = "no page " + name; }
            } else if (op.find()) {
                Map<String, String> params = new HashMap<>();
                Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(op.group(2));
                while (m.find()) params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
                Function<Map<String, String>, String[]> h = soap.get(op.group(1));
                String[] rd = h == null ? new String[]{"-1", ""} : h.apply(params);
                type = "text/xml;charset=UTF-8";
                reply = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><"
                        + op.group(1) + "Response><return><r>" + rd[0] + "</r><d>" + rd[1] + "</d></return></"
                        + op.group(1) + "Response></soapenv:Body></soapenv:Envelope>";
            } else {
                reply = servlets.containsKey(name) ? servlets.get(name).apply(form(body)) : null;
                if (reply == null) { status = 404; reply = "no operation " + name; }
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return params;
    }

    public static void main(String[] args) throws Exception {
        BackendStandIn backend = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + backend.url());
        System.out.println("SIGNATURE_KEY (X.509, hex): " + CryptoUtils.toHex(backend.publicKey()));
    }
}
