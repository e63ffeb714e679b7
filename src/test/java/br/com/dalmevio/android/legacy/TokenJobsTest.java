package br.com.dalmevio.android.legacy;

import static org.junit.Assert.*;

import br.com.dalmevio.android.dto.ActivatedTokenDTO;
import br.com.quatelio.dalmevio.CipherDefaults;
import br.com.quatelio.dalmevio.crypto.ChaveBuilder;
import br.com.quatelio.dalmevio.secure.UpSec;
import br.com.quatelio.dalmevio.structure.CommunicationKeys;
import br.com.quatelio.dalmevio.structure.UpPerfil;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.KeyAgreement;

import org.junit.Test;

/** The token's jobs through LegacyFacade, UpSec, CommunicationKeys and LegacyUtil. */
public class TokenJobsTest {

    static final long SERIAL = 1000004242L;

    /** A server's initial profile: partial key of 109 bits, a 16-bit user id, 15 kPos keys, a table. */
    static byte[] initialProfile() {
        ByteArrayWriter w = new ByteArrayWriter();
        w.writeBoolean(false);
        w.writeShort((short) 109);
        byte[] partial = new byte[32];
        Arrays.fill(partial, 0, 13, (byte) 0x5A);
        w.writeBytes(partial);
        w.writeLong(SERIAL);
        w.writeByte((byte) 0);
        w.writeInteger(3);
        w.writeShort((short) 16);
        w.writeBytes(new byte[] {0x12, 0x34});
        w.writeShort((short) 15);
        w.writeShort((short) 144);
        for (int i = 0; i < 15; i++) {
            byte[] k = new byte[18];
            Arrays.fill(k, (byte) (i + 1));
            w.writeBytes(k);
        }
        w.writeBytes(new byte[] {9, 8, 7});
        return w.build();
    }

    public static byte[] hook() throws Exception {
        return LegacyFacade.activateDalmevioToken("123456", "perfil", initialProfile()).getTokenHook();
    }

    /** An offset that puts "now" 5 s into a window. */
    static long offset() {
        long step = 36000L, start = CipherDefaults.getDefaultParams().start;
        return 5000L - (System.currentTimeMillis() - start) % step;
    }

    @Test
    public void activationPlacesTheCodeAndTheProfileRoundTrips() throws Exception {
        ActivatedTokenDTO dto = LegacyFacade.activateDalmevioToken("123456", "perfil", initialProfile());
        assertEquals(SERIAL, dto.getTokenId());
        UpPerfil p = new UpPerfil();
        p.parsePersistida(dto.getTokenHook());
        byte[] key = p.getChave().getBytes();
        assertArrayEquals(new byte[] {0x01, (byte) 0xE2, 0x40}, Arrays.copyOfRange(key, 13, 16)); // 123456
        assertEquals(0x5A, key[0]);
        assertEquals(15, p.getkPos().length);
        assertArrayEquals(dto.getTokenHook(), p.byteData());
    }

    /** No check of the phrase is possible on the device: another code gives another key; a bad blob throws. */
    @Test
    public void activationWithAWrongPhraseOrBadBlob() throws Exception {
        byte[] other = LegacyFacade.activateDalmevioToken("654321", "perfil", initialProfile()).getTokenHook();
        UpPerfil p = new UpPerfil();
        p.parsePersistida(other);
        assertArrayEquals(new byte[] {0x09, (byte) 0xFB, (byte) 0xF1}, Arrays.copyOfRange(p.getChave().getBytes(), 13, 16));
        long o = offset();
        assertNotEquals(LegacyFacade.generateDalmevioPhraseL(7, hook(), SERIAL, o),
                LegacyFacade.generateDalmevioPhraseL(7, other, SERIAL, o));
        try {
            LegacyFacade.activateDalmevioToken("12a456", "perfil", initialProfile());
            fail();
        } catch (NumberFormatException expected) { }
        try {
            LegacyFacade.activateDalmevioToken("123456", "perfil", Arrays.copyOf(initialProfile(), 35));
            fail();
        } catch (IOException expected) { }
        // a partial key missing more than one 19-bit block: the profile is saved without a key, and gives no phrase
        byte[] fewBits = initialProfile();
        fewBits[2] = 100;
        byte[] keyless = LegacyFacade.activateDalmevioToken("123456", "perfil", fewBits).getTokenHook();
        p = new UpPerfil();
        p.parsePersistida(keyless);
        assertNull(p.getChave());
        assertEquals("", LegacyFacade.generateDalmevioPhraseL(7, keyless, SERIAL, o));
    }

    @Test
    public void oneTimePhraseChangesWithTheWindow() throws Exception {
        byte[] hook = hook();
        long o = offset();
        String phrase = LegacyFacade.generateDalmevioPhraseL(7, hook, SERIAL, o);
        assertFalse(phrase.isEmpty());
        assertTrue(phrase.matches("[0-9ACDEFGHJKLMNPQRTUVWXYZ]+"));
        assertEquals(phrase, LegacyFacade.generateDalmevioPhraseL(7, hook, SERIAL, o + 1000));
        assertNotEquals(phrase, LegacyFacade.generateDalmevioPhraseL(7, hook, SERIAL, o + 36000));
        assertNotEquals(phrase, LegacyFacade.generateDalmevioPhraseL(8, hook, SERIAL, o));
        String numeric = LegacyFacade.generateDalmevioNumericPhraseL(7, hook, SERIAL, o);
        assertTrue(numeric, numeric.matches("[0-9]+"));
        assertEquals(numeric, LegacyFacade.generateDalmevioNumericPhrase(7, hook, SERIAL, (int) o));
        long left = LegacyFacade.timeToTheNextWindow(o);
        assertTrue(String.valueOf(left), left > 30000 && left <= 31000);
    }

    @Test
    public void signaturePhraseDependsOnTheMessage() throws Exception {
        byte[] hook = hook();
        int o = (int) offset();
        String a = LegacyFacade.generateDigitalSignatureDalmevioPhrase(7, hook, SERIAL, o, "transferir 100");
        assertFalse(a.isEmpty());
        assertEquals(a, LegacyFacade.generateDigitalSignatureDalmevioPhrase(7, hook, SERIAL, o, "transferir 100"));
        assertNotEquals(a, LegacyFacade.generateDigitalSignatureDalmevioPhrase(7, hook, SERIAL, o, "transferir 900"));
        assertTrue(LegacyFacade.generateDigitalSignatureDalmevioNumericPhrase(7, hook, SERIAL, o, "transferir 100")
                .matches("[0-9]+"));
    }

    @Test
    public void keyExchangeGivesBothSidesTheSameKey() throws Exception {
        CommunicationKeys device = new CommunicationKeys(null), server = new CommunicationKeys(null);
        device.generateSharedKey(server.getPublicKey());
        server.generateSharedKey(device.getPublicKey());
        assertEquals(32, device.getSharedKey().length);
        assertArrayEquals(device.getSharedKey(), server.getSharedKey());
        assertArrayEquals(xdh(device.getPrivateKey(), new byte[] {9}), device.getPublicKey());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(xdh(device.getPrivateKey(), server.getPublicKey())),
                device.getSharedKey());
        assertFalse(Arrays.equals(device.getSharedKey(), new CommunicationKeys(device.getPublicKey()).getSharedKey()));
    }

    /** X25519 by the JDK's XDH, on raw little-endian keys. */
    static byte[] xdh(byte[] priv, byte[] peer) throws Exception {
        byte[] u = new byte[32];
        for (int i = 0; i < peer.length; i++) u[31 - i] = peer[i];
        KeyFactory f = KeyFactory.getInstance("XDH");
        KeyAgreement ka = KeyAgreement.getInstance("XDH");
        ka.init(f.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, priv)));
        ka.doPhase(f.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, u))), true);
        return ka.generateSecret();
    }

    @Test
    public void hashesAndRandomBytes() {
        HexFormat h = HexFormat.of();
        byte[] abc = "abc".getBytes();
        byte[] sha1 = UpSec.getSha1HashArray(abc); // FIPS 180 examples
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", h.formatHex(sha1));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                h.formatHex(UpSec.getSha256HashArray(abc)));
        assertNull(UpSec.getSha1HashArray(new byte[0]));
        // Long = the first 8 bytes of SHA-1; Int = the first 4 bytes of SHA-1 of the long's 8 big-endian bytes
        long l = UpSec.getSha1HashLong(abc);
        assertEquals(0xa9993e364706816aL, l);
        assertEquals(ByteBuffer.wrap(UpSec.getSha1HashArray(ByteBuffer.allocate(8).putLong(l).array())).getInt(),
                UpSec.getSha1HashInt(l));
        assertEquals(0, UpSec.getSha1HashInt(0));
        // the 32-byte private keys and session keys: asked length, new bytes on each call
        byte[] a = UpSec.makeRandom(32), b = ChaveBuilder.random(32);
        assertEquals(32, a.length);
        assertEquals(32, b.length);
        assertFalse(Arrays.equals(a, b));
        assertFalse(Arrays.equals(a, UpSec.makeRandom(32)));
        assertEquals(16, ChaveBuilder.random(16).length);
    }

    @Test
    public void envelopeRoundTripsAndRefusesTamperingAndWrongKey() {
        byte[] key = UpSec.makeRandom(32), data = "mensagem secreta".getBytes();
        byte[] sealed = UpSec.UpCifra(key, data);
        assertEquals(data.length + 128, sealed.length);
        assertArrayEquals(data, UpSec.UpDecifra(key, sealed));
        for (int i : new int[] {0, 100, 115, sealed.length - 1}) {
            byte[] bad = sealed.clone();
            bad[i] ^= 1;
            assertNull(UpSec.UpDecifra(key, bad));
        }
        byte[] other = key.clone();
        other[0] ^= 1;
        assertNull(UpSec.UpDecifra(other, sealed));
    }

    @Test
    public void serverSignatureIsCheckedWithSha1WithDsa() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        byte[] msg = "20240101120000".getBytes();
        Signature s = Signature.getInstance("SHA1withDSA");
        s.initSign(kp.getPrivate());
        s.update(msg);
        byte[] sig = s.sign(), pub = kp.getPublic().getEncoded();
        assertTrue(LegacyUtil.verifySignature(msg, sig, pub));
        assertFalse(LegacyUtil.verifySignature("20240101120001".getBytes(), sig, pub));
        assertFalse(LegacyUtil.verifySignature(msg, sig, new byte[] {1, 2}));
    }
}
