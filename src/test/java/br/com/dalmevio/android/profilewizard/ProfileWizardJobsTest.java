package br.com.dalmevio.android.profilewizard;

import static org.junit.Assert.*;
import static br.com.dalmevio.android.login.LoginJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.profile.AppRegistry;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import backend.BackendStandIn;
import backend.TestBackend;
import backend.WizardOperations;
import br.com.dalmevio.android.DomainDetailFragment;
import br.com.dalmevio.android.MainActivity;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.login.LoginJobsTest;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.SettingsModel;
import br.com.unipassbra.android.R;

/** The wizard's jobs through its screens, against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ProfileWizardJobsTest {

    static final String EMAIL = "maria@exemplo.com.br", PASSWORD = "135790";   // the login's keypad has digits only
    BackendStandIn backend;
    WizardOperations server;
    LoginActivity login;
    ShadowActivity.IntentForResult started;
    ProfileWizardActivity wizard;

    @Before
    public void start() throws Exception {
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);   // would keep the last test's database
        ReflectionHelpers.setStaticField(AppRegistry.class, "instance", null);      // and its settings (page 0's e-mail)
        backend = TestBackend.pointTheAppAtIt();        // the app's server-URL setting and the server's key
        server = WizardOperations.of(backend);
        ProfileWizardActivity.creationAttempts = ProfileWizardActivity.recoverAttempts = ProfileWizardActivity.recoveryCodeAttempts = 0;
        ProfileWizardActivity.lastClickTime = 0;
        ProfileWizardActivity.requestInProgress = false;
        login = LoginJobsTest.launch(new Intent());     // with no profile the login starts the wizard
        started = shadowOf(login).getNextStartedActivityForResult();
        wizard = Robolectric.buildActivity(ProfileWizardActivity.class, started.intent).setup().get();
    }

    void type(int id, String text) {
        EditText field = wizard.findViewById(id);
        field.requestFocus();
        shadowOf(wizard).setCurrentFocus(field);       // Robolectric keeps the activity's focus apart
        field.setText(text);
    }

    void click(int id) {
        wizard.findViewById(id).performClick();
        waitFor(() -> true);
    }

    int page() { return ((androidx.viewpager.widget.ViewPager) wizard.findViewById(R.id.vpProfileWizard)).getCurrentItem(); }

    /** Page 0: the e-mail and the kind of wizard. */
    void choose(String email, int radio) {
        type(R.id.etEmailChooseTypeCorporativo, email);
        click(radio);
        click(R.id.btnAction_next);
    }

    /** Finish and wait until a dialog shows the expected message. */
    void finish(String expected) {
        ShadowDialog.reset();
        ProfileWizardActivity.lastClickTime = 0;
        click(R.id.btnAction_next);
        waitFor(() -> messages().contains(expected));
        assertTrue(messages().toString(), messages().contains(expected));
    }

    static List<String> messages() {
        List<String> shown = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(android.R.id.message);
            if (t != null) shown.add(t.getText().toString());
        }
        return shown;
    }

    void fillContact(String phone) {
        type(R.id.etProfileName, "Maria Silva");
        type(R.id.etCelPhone, phone);
        type(R.id.etPassword, PASSWORD);
        type(R.id.etRepeatPassword, PASSWORD);
    }

    @Test
    public void createsAProfileThatLogsInWithItsPassword() {
        LoginJobsTest.createProfile("Ana Souza");   // a profile stored before, whose name sorts first: the new one replaces it
        choose(EMAIL, R.id.rbNewProfile);
        ((CheckBox) wizard.findViewById(R.id.cbAcceptTerms)).setChecked(true);
        click(R.id.btnAction_next);
        assertEquals(2, page());
        fillContact("11987654321");
        finish(wizard.getString(R.string.confirmation_profile_created_success));

        WizardOperations.Profile onServer = server.profiles.get(0);
        assertEquals(EMAIL, onServer.email);
        assertEquals("+5511987654321", onServer.phone);
        List<SessionMessage> stored = ProfileManager.getInstance().listProfiles();
        assertEquals(1, stored.size());
        assertEquals("Maria Silva", stored.get(0).getName());

        // OK on that message: the wizard sets RESULT_OK for the login and navigates up to a new login
        // (NavUtils.navigateUpTo, which Robolectric leaves undone: the test opens that login from the wizard's up intent)
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent up = shadowOf(wizard).getResultIntent();
        assertEquals(LoginActivity.class.getName(), up.getComponent().getClassName());
        shadowOf(login).receiveResult(started.intent, shadowOf(wizard).getResultCode(), up);
        waitFor(() -> true);
        assertFalse(login.isFinishing());   // not taken as a cancel, which with no profile closes the app
        LoginActivity next = LoginJobsTest.launch(up);
        LoginJobsTest.typeAndLogin(next, PASSWORD);
        waitFor(() -> messages().contains(next.getString(R.string.biometric_description_offer)));  // offered after a password login
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitFor(next::isFinishing);
        Intent toMain = shadowOf(next).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        SessionMessage p = ProfileManager.getInstance().getActiveProfile();
        assertEquals(EMAIL, p.getHeader().getPrimaryCode());
        assertEquals("Dalmevio", p.getExtraItems().get(0).getName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        try {   // the main screen's phrase of the new profile, which the server knows by its token; its network account is pending
            DomainDetailFragment page = (DomainDetailFragment) main.get().getSupportFragmentManager()
                    .findFragmentByTag(MainActivity.FRAGMENT_TAG).getChildFragmentManager().getFragments().get(0);
            waitFor(() -> !page.getPhrase().isEmpty() && main.get().findViewById(com.google.android.material.R.id.snackbar_text) != null);
            assertTrue(backend.checkPhrase(backend.sessions.get(p.getTimestamp()), page.getPhrase()));
            assertEquals("Maria Silva", ((TextView) main.get().findViewById(R.id.tvDrawerProfileName)).getText().toString());
            assertEquals("O domínio do email cadastrado neste dalmevio requer a validação do usuário de rede",
                    ((TextView) main.get().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void invalidEmailOrPhoneIsRefusedOnItsPage() {
        int sessions = backend.sessions.size(), profiles = server.profiles.size();
        choose("maria@", R.id.rbNewProfile);
        assertEquals(0, page());
        assertTrue(ShadowToast.showedToast(wizard.getString(R.string.validation_wrong_email_address)));

        choose(EMAIL, R.id.rbNewProfile);
        ((CheckBox) wizard.findViewById(R.id.cbAcceptTerms)).setChecked(true);
        click(R.id.btnAction_next);
        fillContact("123");
        ProfileWizardActivity.lastClickTime = 0;
        click(R.id.btnAction_next);
        assertNotNull(((EditText) wizard.findViewById(R.id.etCelPhone)).getError());
        assertEquals(sessions, backend.sessions.size());
        assertEquals(profiles, server.profiles.size());
    }

    /** Page 0 as recovery, answering the "have a code?" question. */
    void chooseRecovery(boolean haveCode) {
        choose(" maria@exemplo.com .br", R.id.rbRecoverProfile);   // EMAIL: the spaces typed in it are not part of it
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(haveCode ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> page() == 1);
    }

    void recover(String code) {
        chooseRecovery(true);
        type(R.id.etRecoveryCode, code);
        type(R.id.etRecoveryPassword, PASSWORD);
        type(R.id.etRecoveryRepeatPassword, PASSWORD);
    }

    @Test
    public void recoversAProfileWithItsDomainsByAnIssuedCode() throws Exception {
        WizardOperations.Profile p = server.addProfile("Maria Silva", EMAIL, "+5511987654321");
        p.domains.add(WizardOperations.domain(7, 70, "Banco Exemplo"));
        p.recoveryCode = "12345678";
        long oldSerial = p.serial;
        recover(p.recoveryCode);
        finish(wizard.getString(R.string.confirmation_profile_recovered_success));

        assertNotEquals(oldSerial, p.serial);
        assertNull(p.recoveryCode);
        assertTrue(ProfileManager.getInstance().login(ProfileManager.getInstance().listProfiles().get(0).getID(), PASSWORD));
        SessionMessage stored = ProfileManager.getInstance().getActiveProfile();
        assertEquals("Maria Silva", stored.getName());
        assertEquals(2, stored.getExtraItems().size());
        assertEquals("Banco Exemplo", stored.getExtraItems().get(1).getName());
        assertEquals(70, stored.getExtraItems().get(1).getUniqueCode());   // its code, for its phrase
    }

    @Test
    public void wrongRecoveryCodeIsRefused() throws Exception {
        server.addProfile("Maria Silva", EMAIL, "+5511987654321").recoveryCode = "12345678";
        recover("87654321");
        finish(wizard.getString(R.string.msg_validacao_codigo_recuperacao_invalido));
        assertFalse(messages().contains(wizard.getString(R.string.confirmation_profile_recovered_success)));
        assertTrue(ProfileManager.getInstance().listProfiles().isEmpty());
    }

    @Test
    public void asksForARecoveryCodeThatTheServerRecords() throws Exception {
        server.addProfile("Maria Silva", EMAIL, "+5511987654321");
        chooseRecovery(false);
        type(R.id.etCelPhone, "11987654321");
        click(R.id.btnAction_next);
        assertEquals(2, page());
        ((android.widget.RadioButton) wizard.findViewById(R.id.rbEmail)).setChecked(true);
        finish(wizard.getString(R.string.confirmation_profile_recovery_code_requested_with_email_success, EMAIL));
        assertEquals(1, server.issuedCodes.size());
        assertEquals(server.issuedCodes.get(0), server.profiles.get(0).recoveryCode);
    }
}
