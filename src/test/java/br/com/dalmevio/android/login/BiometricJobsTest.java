package br.com.dalmevio.android.login;

import static br.com.dalmevio.android.login.LoginJobsTest.PASSWORD;
import static br.com.dalmevio.android.login.LoginJobsTest.createProfile;
import static br.com.dalmevio.android.login.LoginJobsTest.dialogMessage;
import static br.com.dalmevio.android.login.LoginJobsTest.launch;
import static br.com.dalmevio.android.login.LoginJobsTest.typeAndLogin;
import static br.com.dalmevio.android.login.LoginJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyStore;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import app.profile.AppRegistry;
import app.profile.DomainMapper;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.AppPreferences;
import br.com.dalmevio.android.ComunicadorActivity;
import br.com.dalmevio.android.MainActivity;
import br.com.dalmevio.android.model.SettingsModel;
import br.com.unipassbra.android.R;
import device.AndroidKeyStoreStandIn;

/** Biometric login's jobs, from the launcher, on a device with one enrolled fingerprint (Robolectric's shadows). */
@RunWith(RobolectricTestRunner.class)
public class BiometricJobsTest {

    static final String MAIN = "br.com.dalmevio.android.MainActivity";

    @Before
    public void device() {
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        AndroidKeyStoreStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
    }

    static void waitForPrompt() {
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
    }

    /** Password login, then "yes" to the offer: the prompt encrypts the password. */
    static LoginActivity loginAndAcceptTheOffer() {
        createProfile("Maria");
        LoginActivity a = launch(new Intent());
        typeAndLogin(a, PASSWORD);
        waitFor(() -> dialogMessage() != null);
        assertEquals(a.getString(R.string.biometric_description_offer), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForPrompt();
        return a;
    }

    static LoginActivity enabled() {
        LoginActivity a = loginAndAcceptTheOffer();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(a::isFinishing);
        return a;
    }

    static String mainOrNull(LoginActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void passwordLoginOffersBiometricsAndAcceptingStoresThePasswordEncryptedUnderTheKeystoreKey() throws Exception {
        LoginActivity a = enabled();
        assertEquals(MAIN, mainOrNull(a));
        assertTrue(new AppPreferences(a).isUseFingerprint());
        SettingsModel s = AppRegistry.getInstance().getSettings();
        assertFalse(new String(s.getToken()).contains(PASSWORD));
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey("dalmevio_bio_default_key_name", null);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(s.getKey()));
        assertEquals(PASSWORD, new String(c.doFinal(s.getToken())));
    }

    @Test
    public void nextStartLogsInByAnAcceptedFingerprint() {
        enabled();
        LoginActivity b = launch(new Intent());
        waitForPrompt();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(b::isFinishing);
        assertEquals(MAIN, mainOrNull(b));
    }

    @Test
    public void aRejectedFingerprintLeavesThePasswordRoute() {
        enabled();
        LoginActivity b = launch(new Intent());
        waitForPrompt();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        String failure = b.getString(R.string.biometric_failure);
        waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());
        typeAndLogin(b, PASSWORD); // no offer again: the next one is two days away
        waitFor(b::isFinishing);
        assertEquals(MAIN, mainOrNull(b));
    }

    @Test
    public void cancellingThePromptOfTheOfferGoesOnWithoutBiometrics() {
        LoginActivity a = loginAndAcceptTheOffer();
        Object negative = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
        ((DialogInterface.OnClickListener) ReflectionHelpers.getField(negative, "listener")).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.biometric_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(MAIN, mainOrNull(a));
        assertFalse(new AppPreferences(a).isUseFingerprint());
    }

    @Test
    public void aStoredPasswordThatCannotBeDecryptedDisablesBiometricLogin() {
        enabled();
        SettingsModel s = AppRegistry.getInstance().getSettings();
        s.setToken(new byte[] {1, 2, 3});
        AppRegistry.getInstance().saveSettings(s);
        LoginActivity b = launch(new Intent());
        waitForPrompt();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(() -> !new AppPreferences(b).isUseFingerprint());
        assertFalse(new AppPreferences(b).isUseFingerprint());
        assertFalse(b.isFinishing());

        LoginActivity c = launch(new Intent()); // disabled: no prompt, no fingerprint button, no offer
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(c.getPasswordDialog().requireView().findViewById(R.id.btnLoginBio).isEnabled());
        typeAndLogin(c, PASSWORD);
        waitFor(c::isFinishing);
        assertEquals(MAIN, mainOrNull(c));
    }

    @Test
    public void withoutAnEnrolledFingerprintAcceptingTheOfferSaysSoAndGoesOn() {
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setHasEnrolledFingerprints(false);
        createProfile("Maria");
        LoginActivity a = launch(new Intent());
        typeAndLogin(a, PASSWORD);
        waitFor(() -> dialogMessage() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(a.getString(R.string.biometric_error_fingerprint_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(MAIN, mainOrNull(a));
        assertFalse(new AppPreferences(a).isUseFingerprint());
    }

    @Test
    public void mainsMessengerEntryAsksForTheFingerprintBeforeItOpens() {
        backend.TestBackend.pointTheAppAtIt();
        LoginActivity a = enabled(); // the profile gets a domain, as a sync brings it
        new DomainMapper().toDomain(ProfileManager.getInstance().getActiveProfile(), new String[] {"", "A1", "5", "", "", "", "Banco", "BCO", "501"}, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> (int) ReflectionHelpers.getField(main, "commState") == 0); // the status sync at start
        AppConstants.requestKind = 0;
        shadowOf(main).clickMenuItem(R.id.action_data_comunic);
        waitForPrompt();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).peekNextStartedActivity());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent messenger = shadowOf(main).getNextStartedActivity();
        assertEquals(ComunicadorActivity.class.getName(), messenger.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(ComunicadorActivity.class, messenger).setup().get().isFinishing()); // requestKind 2504
    }
}
