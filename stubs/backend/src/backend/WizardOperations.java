/*
 * Stand-in of the backend's profile operations that the app's profile wizard calls (part of BackendStandIn, which
 * registers them): createProfile, validateProfile, getDomainDetails, synchronizeSessionData, dalmevioRecovery and the
 * recovery-code request of MobileServlet (ParIdComm 2504). Not the real server: written from the client's calls
 * (shared/notes/network.md, J2-J4). A profile's token is built as the client builds it: an initial profile blob
 * (UpPerfil.parseInicial: a partial key of 109 bits, serial, user-id bits, kPos keys, table) plus a 6-digit activation
 * phrase, activated with the project's LegacyFacade; one-time phrases are checked with the project's UpOTP.
 * Recovery codes are kept here (no mail is sent).
 */
package backend;

import app.soap.CryptoUtils;
import br.com.dalmevio.android.legacy.ByteArrayWriter;
import br.com.dalmevio.android.legacy.LegacyFacade;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class WizardOperations {

    /** A profile as the server holds it. */
    public static class Profile {
        public String name, email, phone, recoveryCode;
        public long serial;
        public byte[] hook;
        public final List<Map<String, Object>> domains = new ArrayList<>();
    }

    public final List<Profile> profiles = new ArrayList<>();
    /** Recovery codes issued, in order (the mail the real server would send). */
    public final List<String> issuedCodes = new ArrayList<>();
    private final Map<BackendStandIn.Session, Profile> bySession = new IdentityHashMap<>();
    private final BackendStandIn backend;
    private final SecureRandom random = new SecureRandom();
    private long nextSerial = 1000000001L;

    public static WizardOperations of(BackendStandIn backend) { return backend.wizard; }

    WizardOperations(BackendStandIn b) {
        this.backend = b;
        b.soap.put("createProfile", this::createProfile);
        b.soap.put("validateProfile", this::validateProfile);
        b.soap.put("getDomainDetails", this::getDomainDetails);
        b.soap.put("synchronizeSessionData", this::synchronizeSessionData);
        b.soap.put("dalmevioRecovery", this::dalmevioRecovery);
        Function<Map<String, String>, String> servlet = b.servlets.get("MobileServlet");
        b.servlets.put("MobileServlet", p -> "2504".equals(p.get("ParIdComm")) ? recoveryCode(p)
                : servlet == null ? null : servlet.apply(p));
    }

    /** A profile known to the server (as if created earlier on another device), with its first domain. */
    public synchronized Profile addProfile(String name, String email, String phone) throws Exception {
        Profile p = new Profile();
        p.name = name; p.email = email; p.phone = phone;
        newToken(p, "perfil");
        p.domains.add(domain(1, 0, "Dalmevio"));
        profiles.add(p);
        return p;
    }

    /** A domain as synchronizeSessionData lists it (DomainModel's fields, under their JSON names). */
    public static Map<String, Object> domain(int domainId, int uniqueCode, String name) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", name); d.put("alphaCode", name.toUpperCase()); d.put("publicCode", String.valueOf(uniqueCode));
        d.put("domainId", domainId); d.put("seed", uniqueCode); d.put("formattedText", name);
        d.put("hexIcon", ""); d.put("lastUpdate", "01/01/2024"); d.put("favorite", true); d.put("blockedUser", false);
        d.put("domainConfigurations", new ArrayList<>());
        return d;
    }

    /** A new token for the profile: returns "phrase;n;HEX blob", as createProfile and dalmevioRecovery answer. */
    private String newToken(Profile p, String scopusId) throws Exception {
        String phrase = String.format("%06d", random.nextInt(1000000));
        p.serial = nextSerial++;
        byte[] blob = initialProfile(p.serial);
        p.hook = LegacyFacade.activateDalmevioToken(phrase, scopusId, blob).getTokenHook();
        return phrase + ";" + blob.length + ";" + CryptoUtils.toHex(blob);
    }

    /** UpPerfil.parseInicial's layout: partial key (109 bits present), serial, user-id bits, 15 kPos keys, table. */
    private byte[] initialProfile(long serial) {
        ByteArrayWriter w = new ByteArrayWriter();
        w.writeBoolean(false);
        w.writeShort((short) 109);
        byte[] partial = new byte[32];
        random.nextBytes(partial);
        partial[13] = partial[14] = partial[15] = 0;
        w.writeBytes(partial);
        w.writeLong(serial);
        w.writeByte((byte) 0);
        w.writeInteger(3);
        w.writeShort((short) 16);
        w.writeBytes(new byte[] {(byte) (serial >> 8), (byte) serial});
        w.writeShort((short) 15);
        w.writeShort((short) 144);
        for (int i = 0; i < 15; i++) {
            byte[] k = new byte[18];
            random.nextBytes(k);
            w.writeBytes(k);
        }
        byte[] table = new byte[3];
        random.nextBytes(table);
        w.writeBytes(table);
        return w.build();
    }

    private static String[] ok(String d) { return new String[] {"0", d}; }

    private static String[] error(int r) { return new String[] {String.valueOf(r), ""}; }

    /** createProfile: E(K, softwareId;name;phone;;email;...) -> E(K, phrase;n;HEX blob). */
    private synchronized String[] createProfile(Map<String, String> q) {
        BackendStandIn.Session s = backend.session(q.get("sessionId"));
        if (s == null) return error(-112);
        String[] f = CryptoUtils.decryptWithKeyHex(q.get("encryptedData"), s.key).split(";", -1);
        if (f.length < 5 || f[1].length() < 3) return error(-109);
        if (f[4].indexOf('@') < 1) return error(-111);
        try {
            Profile p = new Profile();
            p.name = f[1]; p.phone = f[2]; p.email = f[4];
            String token = newToken(p, p.name);
            p.domains.add(domain(1, 0, "Dalmevio"));
            profiles.add(p);
            bind(s, p);
            return ok(BackendStandIn.encrypt(s.key, token));
        } catch (Exception e) {
            return error(-1);
        }
    }

    private void bind(BackendStandIn.Session s, Profile p) {
        bySession.put(s, p);
        s.profile.put("name", p.name);
        s.profile.put("email", p.email);
        s.profile.put("phone", p.phone);
        s.profile.put("domains", p.domains);
        s.hook = p.hook;                             // its token and its domains' codes, for the phrase checks
        for (Map<String, Object> d : p.domains) if (!s.domainCodes.contains(d.get("seed"))) s.domainCodes.add((Integer) d.get("seed"));
    }

    /** validateProfile: E(K, one-time phrase of domain 0) -> r 0 if UpOTP gives it for this or a neighbouring window. */
    private synchronized String[] validateProfile(Map<String, String> q) {
        BackendStandIn.Session s = backend.session(q.get("sessionId"));
        Profile p = s == null ? null : bySession.get(s);
        byte[] hook = p != null ? p.hook : s == null ? null : s.hook; // a wizard's profile, or one the server knew before
        if (hook == null) return error(-112);
        byte[] sent = CryptoUtils.decryptBytes(CryptoUtils.fromHex(q.get("dalmevioPhrase")), s.key);
        for (int w = -1; w <= 1; w++) {
            String phrase = LegacyFacade.generateDalmevioPhrase(0, hook, 0, (int) (backend.clockOffset + w * 36000L));
            byte[] expected = phrase.matches("^[0-9a-fA-F]*$") ? CryptoUtils.fromHex(phrase) : phrase.getBytes();
            if (!phrase.isEmpty() && java.util.Arrays.equals(sent, expected)) return ok("");
        }
        return error(-4);
    }

    /** getDomainDetails: E(K, code) -> E(K, x;alphaCode;domainId;formattedText;hexIcon;lastUpdate;name;publicCode;seed). */
    private synchronized String[] getDomainDetails(Map<String, String> q) {
        BackendStandIn.Session s = backend.session(q.get("sessionId"));
        Profile p = s == null ? null : bySession.get(s);
        if (s == null || p == null) return error(-112);
        String code = CryptoUtils.decryptWithKeyHex(q.get("domainPublicCode"), s.key);
        for (Map<String, Object> d : p.domains)
            if (String.valueOf(d.get("publicCode")).equals(code))
                return ok(BackendStandIn.encrypt(s.key, String.join(";", "0", (String) d.get("alphaCode"),
                        String.valueOf(d.get("domainId")), (String) d.get("formattedText"), (String) d.get("hexIcon"),
                        (String) d.get("lastUpdate"), (String) d.get("name"), code, String.valueOf(d.get("seed")))));
        return error(-122);
    }

    /** synchronizeSessionData: E(K, "f1;f2") -> E(K, profile JSON); f2 = a recovery code, else the session's own profile. */
    private synchronized String[] synchronizeSessionData(Map<String, String> q) {
        BackendStandIn.Session s = backend.session(q.get("sessionId"));
        if (s == null) return error(-112);
        String[] f = CryptoUtils.decryptWithKeyHex(q.get("encryptedData"), s.key).split(";", -1);
        Profile p = s == null ? null : bySession.get(s);
        if (f.length > 1 && !"null".equals(f[1])) {
            p = null;
            for (Profile c : profiles) if (f[1].equals(c.recoveryCode)) p = c;
            if (p == null) return error(-116);
            bind(s, p);
        }
        if (p == null && s.hook == null) return error(-114);
        return ok(BackendStandIn.encrypt(s.key, new Gson().toJson(s.profile)));
    }

    /** dalmevioRecovery: E(K, recoveryCode;device...) -> E(K, oldSerial;phrase;n;HEX) with a new token; the code is spent. */
    private synchronized String[] dalmevioRecovery(Map<String, String> q) {
        BackendStandIn.Session s = backend.session(q.get("sessionId"));
        Profile p = s == null ? null : bySession.get(s);
        if (s == null || p == null) return error(-112);
        String code = CryptoUtils.decryptWithKeyHex(q.get("encryptedData"), s.key).split(";", -1)[0];
        if (!code.equals(p.recoveryCode)) return error(-116);
        try {
            long old = p.serial;
            String token = newToken(p, "");
            p.recoveryCode = null;
            bind(s, p);
            return ok(BackendStandIn.encrypt(s.key, old + ";" + token));
        } catch (Exception e) {
            return error(-1);
        }
    }

    /** MobileServlet, ParIdComm 2504: issues a recovery code for the profile of ParUsuario (e-mail) and keeps it. */
    private synchronized String recoveryCode(Map<String, String> q) {
        for (Profile p : profiles)
            if (p.email.equalsIgnoreCase(String.valueOf(q.get("ParUsuario")))) {
                p.recoveryCode = String.format("%08d", random.nextInt(100000000));
                issuedCodes.add(p.recoveryCode);
                return "OK;codigo enviado";
            }
        return "Usuário não encontrado";
    }
}
