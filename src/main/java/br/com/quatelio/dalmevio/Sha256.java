package br.com.quatelio.dalmevio;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** SHA-256 and HMAC-SHA256 into the caller's 32-byte buffer. */
public final class Sha256 {

    /** out = SHA-256(prefix || data); prefix may be null */
    public static void sha256(byte[] out, byte[] prefix, byte[] data) {
        Sha256Digest digest = new Sha256Digest();
        if (prefix != null) digest.update(prefix, 0, prefix.length);
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
    }

    public static void hmacSha256(byte[] out, byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            System.arraycopy(mac.doFinal(message), 0, out, 0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
