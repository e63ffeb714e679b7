/*
 * Creates an AES key in the Android keystore and prepares a shared AES/CBC/PKCS7 Cipher that
 * fingerprint authentication unlocks. initCipher decides whether to reuse the stored key or
 * replace it, then initializes the static cipher field, which callers read right after it returns.
 * Errors showing the key is unusable trigger one rebuild of the key before the call fails. The
 * remaining static methods query the API level, fingerprint hardware, enrollment and permission.
 */
package app.biometric;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

@SuppressLint({"MissingPermission"})
public class CipherHelper {

    // Written by each initCipher call and read by the caller afterwards; all users of this class
    // share it.
    public static Cipher cipher;
    public static KeyStore keyStore;

    @TargetApi(23)
    private static void createKey() {
        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            }
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // Requiring user authentication means the key works only in a Cipher that a successful
            // fingerprint check has authorized.
            keyGenerator.init(
                    new KeyGenParameterSpec.Builder("dalmevio_bio_default_key_name",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            // Failures are printed and swallowed, so the caller's second lookup finds whatever the
            // store holds.
            exc.printStackTrace();
        }
    }

    private static SecretKey getSecretKey(boolean create) throws UnrecoverableKeyException {

        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            }

            // The keystore must be loaded before entries can be read or deleted.
            keyStore.load(null);

            // With create set, an existing entry is deleted so the code below generates a fresh
            // key.
            if (create && keyStore.isKeyEntry("dalmevio_bio_default_key_name")) {
                keyStore.deleteEntry("dalmevio_bio_default_key_name");
            }

            SecretKey key = (SecretKey)keyStore.getKey("dalmevio_bio_default_key_name", null);

            if (key == null) {
                createKey();
                key = (SecretKey)keyStore.getKey("dalmevio_bio_default_key_name", null);
            }

            return key;
        }
        catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException("Falha ao recuperar a chave criptográfica", e);
        }
    }

    @TargetApi(23)
    public static boolean initCipher(int mode, byte[] iv) {
        return initCipherInternal(mode, iv, false);
    }

    @TargetApi(23)
    public static boolean initCipherInternal(int mode, byte[] iv, boolean keyRecreated) {

        try {
            // Every call replaces the shared Cipher with a new instance.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            // Encryption always replaces the key with a fresh one; decryption reuses the stored
            // key unless the retry path forces a rebuild.
            SecretKey key = getSecretKey(keyRecreated || mode == Cipher.ENCRYPT_MODE);

            if (mode == Cipher.ENCRYPT_MODE) {
                // No IV is passed, so the provider generates one; it must be read from this cipher
                // and kept for later decryption.
                cipher.init(mode, key);
            }
            else {
                // Decryption needs the IV produced when the data was encrypted.
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(mode, key, ivSpec);
            }

            // The method either returns true or throws; no path returns false.
            return true;
        }
        catch (KeyPermanentlyInvalidatedException | UnrecoverableKeyException certEx) {
            // Unusable key: retry once with a recreated key
            if (keyRecreated) {
                // KeyPermanentlyInvalidatedException subclasses InvalidKeyException, and because
                // its clause comes first it lands here, not in the generic handler below. A
                // failure after the rebuild is rethrown unchecked.
                throw new RuntimeException(certEx.getMessage(), certEx);
            }
            return initCipherInternal(mode, iv, true);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            throw new RuntimeException("Falha ao obter o Cipher", e);
        }
    }

    public static boolean isApi28OrLater() {
        // Build.VERSION_CODES.P is API level 28.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isHardwareDetected(Context context) {
        // Both hardware and enrollment queries go through FingerprintManagerCompat for the given
        // Context.
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    @TargetApi(23)
    public static boolean hasUseFingerprintPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSupported() {
        return true;
    }
}
