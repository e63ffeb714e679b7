/*
 * Stand-in of the backend's operations that the app's drawer screens call (part of BackendStandIn, which registers
 * them): synchronizeWithDevice with a profile's edited fields (name;email;password;phone;extra;device, as
 * SoapClient.synchronizeDevice sends them), getDomainDetails for the domain codes it knows, and MobileServlet's
 * network-account check (ServerRequest.sendAccountInfo), which the session keeps as validated. Not the real server:
 * written from the client's calls. It wraps the handlers registered before it (the main screen's synchronizeWithDevice,
 * the wizard's getDomainDetails, the status servlet) and hands them whatever is not its own. A domain's icon is a
 * one-byte placeholder ("00"): the client splits the reply with StringUtils.split, which drops empty fields.
 */
package backend;

import app.soap.CryptoUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class SettingsOperations {

    /** Domains a code opens: simple code -> {domainId, uniqueCode, name}. */
    public static final Map<String, Object[]> DOMAINS = new LinkedHashMap<>(Map.of("4321", new Object[] {7, 7, "Banco Exemplo"}));
    /** Network accounts: e-mail -> password. */
    public static final Map<String, String> ACCOUNTS = new LinkedHashMap<>(Map.of("maria@exemplo.com.br", "RedeMaria1"));

    public static void register(BackendStandIn b) {
        Function<Map<String, String>, String[]> device = b.soap.get("synchronizeWithDevice");
        b.soap.put("synchronizeWithDevice", q -> {
            BackendStandIn.Session s = b.session(q.get("sessionId"));
            String plain = BackendStandIn.decrypt(s, q.get("encryptedData"));
            String[] f = plain == null ? new String[0] : plain.split(";", -1);
            if (f.length > 3 && !f[1].isEmpty() && !f[1].matches("^[^@\\s;]+@[^@\\s;]+\\.[^@\\s;]+$"))
                return new String[] {"-111", ""};                  // VAL_INVALID_EMAIL
            String[] r = device.apply(q);
            if ("0".equals(r[0]) && f.length > 3) {                 // a field sent is a field changed
                if (!f[0].isEmpty()) s.profile.put("name", f[0]);
                if (!f[1].isEmpty()) s.profile.put("email", f[1]);
                if (!f[3].isEmpty()) s.profile.put("phone", f[3]);
            }
            return r;
        });

        Function<Map<String, String>, String[]> details = b.soap.get("getDomainDetails");
        b.soap.put("getDomainDetails", q -> {
            BackendStandIn.Session s = b.session(q.get("sessionId"));
            String code = BackendStandIn.decrypt(s, q.get("domainPublicCode"));
            Object[] d = code == null ? null : DOMAINS.get(code);
            if (s == null) return new String[] {"-112", ""};
            if (d == null) {                                         // the wizard's: the profile's own domains
                String[] r = details == null ? null : details.apply(q);
                return r != null && "0".equals(r[0]) ? r : new String[] {"-122", ""};
            }
            synchronized (s.domainCodes) { if (!s.domainCodes.contains(d[1])) s.domainCodes.add((Integer) d[1]); }
            String name = (String) d[2];
            return new String[] {"0", BackendStandIn.encrypt(s.key, String.join(";", "0", name.toUpperCase(),
                    String.valueOf(d[0]), name, "00", "01/01/2024", name, code, String.valueOf(d[1])))};
        });

        Function<Map<String, String>, String> servlet = b.servlets.get("MobileServlet");
        b.servlets.put("MobileServlet", q -> {
            if (!q.containsKey("ParInformacao")) return servlet == null ? null : servlet.apply(q);
            BackendStandIn.Session s = b.sessions.get(parseLong(q.get("ParIdComm")));
            if (s == null) return "Sessão inválida";
            String account = String.valueOf(q.get("ParUsuario")).toLowerCase(), password = ACCOUNTS.get(account);
            byte[] sent = CryptoUtils.decryptBytes(CryptoUtils.fromHex(q.get("ParInformacao")), s.key);
            byte[] expected = password == null ? null
                    : password.matches("^[0-9a-fA-F]*$") ? CryptoUtils.fromHex(password) : password.getBytes();
            if (expected == null || !Arrays.equals(sent, expected)) return "Usuário ou senha de rede inválidos";
            s.validatedAccount = account;                            // the status servlet's CKADSTS answers from it
            return "OK";
        });
    }

    private static long parseLong(String s) {
        try { return Long.parseLong(s); } catch (Exception e) { return -1; }
    }
}
