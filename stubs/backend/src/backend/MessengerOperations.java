/*
 * Stand-in of the backend's messenger servlet and managed-user operations (part of BackendStandIn, which registers
 * them). Not the real server: written from the client's calls (shared/notes/network.md, J8 and J14).
 * - Messenger servlet, posted to the server URL itself: ParOperacao ENVIO keeps the message, sealed under the sender's
 *   profile key, for the addressee; OBTERLISTA hands the addressee's messages over once, each sealed under the
 *   addressee's key, as "rec;rec..." ("NA" when there are none). A profile's key is its session's key (the client
 *   creates a profile with the session's shared key as its token) and its session id is ParIdSession.
 * - SOAP listUsersByAdmin and manageUserByAdmin (A add with the user's secret, B block, D unblock, R remove), the users
 *   kept per admin session. Users that an admin may add are offered by addCandidate (the real server's directory).
 * - REST getMinAppVersion (the app's minimum version per technology, checked when the main screen opens).
 */
package backend;

import app.soap.CryptoUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessengerOperations {

    /** A user as an admin manages it. */
    public static class User {
        public int relationship, domainId;
        public String domainName, name, email, secret;
        public boolean blocked;
    }

    /** messages waiting per addressee e-mail: "sender;nonce;HEX text" */
    public final Map<String, List<String>> mailbox = new LinkedHashMap<>();
    public final List<User> candidates = new ArrayList<>();
    public final Map<BackendStandIn.Session, List<User>> managed = new IdentityHashMap<>();
    /** the minimum version the REST call reports */
    public volatile String minVersionCode = "1", minVersionName = "1.0";
    private final BackendStandIn backend;
    private int nextRelationship = 1;

    MessengerOperations(BackendStandIn b) {
        this.backend = b;
        b.servlets.put("", this::messenger);
        b.soap.put("listUsersByAdmin", this::listUsers);
        b.soap.put("manageUserByAdmin", this::manageUser);
        b.rest.put("getMinAppVersion", p -> Map.of("r", 0, "d", Map.of("technology", String.valueOf(p.get("technology")),
                "versionCode", minVersionCode, "versionName", minVersionName)));
    }

    public static MessengerOperations of(BackendStandIn backend) { return backend.messenger; }

    public synchronized User addCandidate(int domainId, String domainName, String name, String email, String secret) {
        User u = new User();
        u.relationship = nextRelationship++;
        u.domainId = domainId; u.domainName = domainName; u.name = name; u.email = email; u.secret = secret;
        candidates.add(u);
        return u;
    }

    public synchronized List<User> users(BackendStandIn.Session s) {
        return managed.computeIfAbsent(s, k -> new ArrayList<>());
    }

    private synchronized String messenger(Map<String, String> p) {
        BackendStandIn.Session s = backend.sessions.get(parseLong(p.get("ParIdSession")));
        if (s == null) return "Sessão inválida";
        // the client seals a phrase made only of hex digits as the bytes those digits spell
        byte[] phrase = CryptoUtils.decryptBytes(CryptoUtils.fromHex(p.get("ParFraseCript")), s.key);
        String hex = CryptoUtils.toHex(phrase);
        if (phrase.length == 0 || (!backend.checkPhrase(s, new String(phrase))
                && !backend.checkPhrase(s, hex) && !backend.checkPhrase(s, hex.toLowerCase())))
            return "Frase inválida";
        String email = p.get("ParEmailUsuario");
        if ("ENVIO".equals(p.get("ParOperacao"))) {
            String[] data = CryptoUtils.decryptWithKeyHex(p.get("ParDataToSendCript"), s.key).split(";");
            String to = CryptoUtils.decryptWithKeyHex(p.get("ParEmailDestinatario"), s.key).split(";")[0];
            if (data.length < 3 || !data[0].equalsIgnoreCase(email)) return "Dados inválidos";
            mailbox.computeIfAbsent(to.toLowerCase(), k -> new ArrayList<>()).add(data[0] + ";" + data[1] + ";" + data[2]);
            return "OK";
        }
        if ("OBTERLISTA".equals(p.get("ParOperacao"))) {
            List<String> list = mailbox.remove(email == null ? "" : email.toLowerCase());
            if (list == null || list.isEmpty()) return "NA";
            StringBuilder reply = new StringBuilder();
            for (String m : list) reply.append(reply.length() > 0 ? ";" : "").append(BackendStandIn.encrypt(s.key, m));
            return reply.toString();
        }
        return "Operação inválida";
    }

    private static String record(User u) {
        return u.relationship + ";" + u.name + ";" + u.email + ";" + (u.blocked ? "1" : "0");
    }

    private synchronized String[] listUsers(Map<String, String> p) {
        BackendStandIn.Session s = backend.session(p.get("sessionId"));
        if (s == null) return new String[]{"-112", ""};
        Map<Integer, StringBuilder> groups = new LinkedHashMap<>();
        for (User u : users(s))
            groups.computeIfAbsent(u.domainId, k -> new StringBuilder(u.domainId + ";" + u.domainName)).append("#").append(record(u));
        return new String[]{"0", BackendStandIn.encrypt(s.key, String.join("|", groups.values()))};
    }

    private synchronized String[] manageUser(Map<String, String> p) {
        BackendStandIn.Session s = backend.session(p.get("sessionId"));
        String plain = BackendStandIn.decrypt(s, p.get("encryptedData"));
        if (plain == null || plain.isEmpty()) return new String[]{"-112", ""};
        String[] f = plain.split(";", -1);
        List<User> users = users(s);
        if (f[0].equals("A") && f.length > 2) {
            for (User u : candidates)
                if (String.valueOf(u.domainId).equals(f[1]) && u.secret.equals(f[2])) {
                    if (!users.contains(u)) users.add(u);
                    String user = u.domainId + ";" + u.domainName + "#" + record(u);
                    return new String[]{"0", BackendStandIn.encrypt(s.key, BackendStandIn.encrypt(s.key, user))};
                }
            return new String[]{"-4", ""};
        }
        for (User u : users)
            if (f.length > 1 && String.valueOf(u.relationship).equals(f[1])) {
                if (f[0].equals("B")) u.blocked = true;
                else if (f[0].equals("D")) u.blocked = false;
                else if (f[0].equals("R")) users.remove(u);
                else break;
                return new String[]{"0", ""};
            }
        return new String[]{"-1", ""};
    }

    private static long parseLong(String s) {
        try { return Long.parseLong(s); } catch (Exception e) { return -1; }
    }
}
