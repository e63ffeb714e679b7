package br.com.quatelio.dalmevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import br.com.quatelio.dalmevio.structure.UpChave;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The crypto core against published vectors: RFC 4493 (AES-CMAC), SP 800-38D (GCM), RFC 7748 (X25519). */
public class CryptoVectorsTest {

    static byte[] hex(String s) {
        byte[] b = new BigInteger("10" + s, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    /** MacGenerator.generate keeps the low 24 bits of AES-CMAC(frame || type || id || extra). */
    @Test
    public void macGeneratorIsAesCmacOfRfc4493() {
        UpChave key = new UpChave(hex("2b7e151628aed2a6abf7158809cf4f3c"));
        String m = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
                + "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710";
        int[] lengths = {16, 40, 64};
        String[] tails = {"4a287c", "97c827", "363cfe"};
        for (int i = 0; i < 3; i++) {
            byte[] msg = hex(m.substring(0, lengths[i] * 2));
            MacGenerator mac = new MacGenerator(msg[8], new BigInteger(1, Arrays.copyOfRange(msg, 9, 13)).intValue(),
                    Arrays.copyOfRange(msg, 13, msg.length), key, 24);
            BitVector out = mac.generate(new BigInteger(1, Arrays.copyOf(msg, 8)).longValue());
            assertArrayEquals(hex(tails[i]), out.toByteArray());
        }
    }

    private static byte[] gcm(byte[] key, byte[] iv, byte[] aad, byte[] pt) {
        GcmEngine gcm = new GcmEngine();
        gcm.init(key, new AesEngine());
        gcm.setIv(iv, iv.length);
        gcm.updateAad(aad, aad.length);
        byte[] out = new byte[pt.length + 16];
        byte[] ct = new byte[pt.length], tag = new byte[16];
        gcm.process(pt, pt.length, ct);
        gcm.finish(tag);
        System.arraycopy(ct, 0, out, 0, ct.length);
        System.arraycopy(tag, 0, out, ct.length, 16);
        return out;
    }

    @Test
    public void gcmEngineMatchesSp80038dAndJca() throws Exception {
        // SP 800-38D / McGrew-Viega test case 4
        byte[] k = hex("feffe9928665731c6d6a8f9467308308"), iv = hex("cafebabefacedbaddecaf888");
        byte[] p = hex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
                + "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
        byte[] a = hex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
        assertArrayEquals(hex("42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e"
                + "21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091"
                + "5bc94fbc3221a5db94fae95ae7121a47"), gcm(k, iv, a, p));
        // 16-byte IV (the envelope's), odd lengths, against the JDK
        Random r = new Random(7);
        byte[] iv16 = new byte[16], aad = new byte[33], pt = new byte[37];
        r.nextBytes(iv16); r.nextBytes(aad); r.nextBytes(pt);
        Cipher jca = Cipher.getInstance("AES/GCM/NoPadding");
        jca.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv16));
        jca.updateAAD(aad);
        byte[] expected = jca.doFinal(pt);
        assertArrayEquals(expected, gcm(k, iv16, aad, pt));
        // and the decrypt path verifies the same tag
        GcmEngine dec = new GcmEngine();
        dec.init(k, new AesEngine());
        dec.setIv(iv16, 16);
        dec.updateAad(aad, aad.length);
        byte[] back = new byte[pt.length];
        dec.decrypt(Arrays.copyOf(expected, pt.length), pt.length, back);
        dec.processBlock(new byte[16]);
        assertTrue(dec.verifyTag(Arrays.copyOfRange(expected, pt.length, expected.length)));
        assertArrayEquals(pt, back);
    }

    @Test
    public void x25519MatchesRfc7748() {
        byte[] alice = hex("77076d0a7318a57d3c16c17251b26645df4c2f87ebc0992ab177fba51db92c2a");
        byte[] bob = hex("5dab087e624a8a4b79e17f8b83800ee66f3bb1292618b6fd1c2f8b27ff88e0eb");
        X25519KeyPair a = new X25519KeyPair(alice);
        assertArrayEquals(hex("8520f0098930a754748b7ddcb43ef75a0dbf3a0d26381af4eba4a98eaa9b4e6a"), a.publicKey);
        byte[] shared = new byte[32];
        ArrayOps.scalarMult(shared, alice, new X25519KeyPair(bob).publicKey);
        assertArrayEquals(hex("4a5d9d5ba4ce2de1728e3bf480350f25e07e21c947d19e3376f09b3c1e161742"), shared);
    }
}
