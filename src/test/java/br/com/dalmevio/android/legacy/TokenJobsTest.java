package br.com.dalmevio.android.legacy;

import static org.junit.Assert.*;

import br.com.dalmevio.android.dto.ActivatedTokenDTO;
import br.com.quatelio.dalmevio.CipherDefaults;
import br.com.quatelio.dalmevio.secure.UpSec;
import br.com.quatelio.dalmevio.structure.CommunicationKeys;
import br.com.quatelio.dalmevio.structure.UpPerfil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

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
    public void keyExchangeGivesBothSidesTheSameKey() {
        CommunicationKeys device = new CommunicationKeys(null), server = new CommunicationKeys(null);
        device.generateSharedKey(server.getPublicKey());
        server.generateSharedKey(device.getPublicKey());
        assertEquals(32, device.getSharedKey().length);
        assertArrayEquals(device.getSharedKey(), server.getSharedKey());
        assertFalse(Arrays.equals(device.getSharedKey(), new CommunicationKeys(device.getPublicKey()).getSharedKey()));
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
