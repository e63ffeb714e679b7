package br.com.dalmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;
import java.util.function.BooleanSupplier;

import app.profile.AppRegistry;
import app.profile.DomainMapper;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.AppPreferences;
import app.soap.DeviceInfo;
import backend.TestBackend;
import br.com.dalmevio.android.dialog.DomainCreateDialogFragment;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.login.LoginJobsTest;
import br.com.unipassbra.android.R;

/** The drawer screens' jobs, each screen started as MainActivity starts it, on a logged-in profile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    static final String PASSWORD = "135790";
    SessionMessage profile;
    AppCompatActivity host;

    @Before
    public void loggedInProfileWithASession() {
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        TestBackend.pointTheAppAtIt();
        AppConstants.DEVICE_ID = DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication());
        long sessionId = 1 + new SecureRandom().nextInt(Integer.MAX_VALUE);
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        TestBackend.knowSession(sessionId, key);   // the profile's timestamp is its session, its token the key
        ProfileManager pm = ProfileManager.getInstance();
        profile = pm.buildProfile(sessionId, "Maria", "maria@exemplo.com.br", "11999990000", PASSWORD, 1L, new byte[32], key);
        assertTrue(pm.saveProfile(profile) && pm.login(profile.getID(), PASSWORD));
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    static void waitFor(BooleanSupplier done) {
        LoginJobsTest.waitFor(done, 500);
    }

    <T extends Fragment> T show(T f) {
        if (f instanceof DialogFragment) ((DialogFragment) f).show(host.getSupportFragmentManager(), "t");
        else host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    static void type(android.app.Dialog d, int id, String text) { ((EditText) d.findViewById(id)).setText(text); }

    static void ok(DialogFragment f) {
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDomainCodeTheServerKnowsAddsTheDomainAnUnknownOneIsRefused() {
        DomainCreateDialogFragment f = show(new DomainCreateDialogFragment());
        type(f.getDialog(), R.id.etSimpleCode, "1111");
        ok(f);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(host.getString(br.com.dalmevio.android.type.ReturnCode.getType(-122).getMessage()), ShadowToast.getTextOfLatestToast());
        assertNull(new DomainMapper().loadDomain(7));

        ShadowToast.reset();
        f = show(new DomainCreateDialogFragment());
        type(f.getDialog(), R.id.etSimpleCode, "4321");
        ok(f);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(host.getString(R.string.domain_add_success, "Banco Exemplo"), ShadowToast.getTextOfLatestToast());
        assertEquals("Banco Exemplo", new DomainMapper().loadDomain(7).getName());
    }

    @Test
    public void eachSettingsEntryReturnsWhatMainActivityHandles() {
        int[][] entries = {{R.id.btnSettingsRelogin, 100}, {R.id.btnSettingsClockSync, 461}, {R.id.btnSettingsPhraseValidation, 462},
                {R.id.btnSettingsFullSync, 463}, {R.id.btnSettingsReinstallCode, 464}, {R.id.btnSettingsCancelReinstallCode, 465}};
        for (int[] e : entries) {
            SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            a.findViewById(e[0]).performClick();
            assertTrue(a.isFinishing());
            assertEquals(e[1], shadowOf(a).getResultCode());
            if (e[1] == 100) assertEquals(profile.getID(), shadowOf(a).getResultIntent().getIntExtra("profileid", -1));
        }

        // push integration: the preference MainActivity reads, and "settings changed"
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.cbPushIntegration).performClick();
        assertFalse(new AppPreferences(a).getBooleanPref("pref_key_push_Integration", true));
        assertEquals(150, shadowOf(a).getResultCode());

        // the server URL: the app's own setting, and the addresses derived from it
        a.findViewById(R.id.btnSettingsServerUrl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment url = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("url");
        assertEquals(TestBackend.backend.url(), ((EditText) url.getDialog().findViewById(R.id.etBackendUrl)).getText().toString());
        type(url.getDialog(), R.id.etBackendUrl, "http://127.0.0.1:9");
        ((AlertDialog) url.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://127.0.0.1:9", AppRegistry.getInstance().getSettings().getUrl());
        assertEquals("http://127.0.0.1:9/MobileWS", AppConstants.mobileWebService);
    }

    static String termsText(View acceptBox) {   // the terms layout's text, beside its accept box
        return ((TextView) ((ViewGroup) acceptBox.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void aboutAndTermsShow() {
        AboutUsFragment about = show(new AboutUsFragment());
        String version = ((TextView) about.requireView().findViewById(R.id.tvVersionCompile)).getText().toString();
        assertTrue(version, version.contains(DeviceInfo.getVersionName(host)) && version.endsWith("127.0.0.1"));
        about.requireView().findViewById(R.id.tvTermsOfUseDalmevio).performClick();   // the terms, as the main screen shows them
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(host.getString(R.string.terms_of_use_text), termsText(ShadowDialog.getLatestDialog().findViewById(R.id.cbAcceptTerms)));
        about.requireView().findViewById(R.id.tvLicenceOpenSource).performClick();
        TextView guava = ShadowDialog.getLatestDialog().findViewById(R.id.tvTermOfUseGuava);
        assertTrue(guava.getText().toString().contains("Guava"));

        TermsOfUseFragment terms = show(new TermsOfUseFragment());   // the wizard's page (SkippableFragment) adds the accept box
        assertTrue(terms.requireView().isShown());
        CheckBox accept = terms.requireView().findViewById(R.id.cbAcceptTerms);
        assertEquals(host.getString(R.string.terms_of_use_text), termsText(accept));
        assertFalse(accept.isShown());
    }

    @Test
    public void helpValidatesTheNetworkAccount() {
        ActivationFragment help = show(new ActivationFragment());
        EditText password = help.requireView().findViewById(R.id.etCodeActivation);
        password.setText("senhaErrada");
        help.requireView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuário ou senha de rede inválidos", ShadowToast.getTextOfLatestToast());
        assertEquals("senhaErrada", password.getText().toString());

        ShadowToast.reset();
        password.setText("RedeMaria1");
        help.requireView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Email, dalmevio e usuário validados com sucesso no domínio", ShadowToast.getTextOfLatestToast());
        assertEquals("", password.getText().toString());
    }
}
