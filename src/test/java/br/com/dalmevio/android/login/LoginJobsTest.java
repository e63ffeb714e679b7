package br.com.dalmevio.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Before;

import backend.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.profile.AppRegistry;
import app.profile.ProfileManager;
import app.soap.CryptoUtils;
import br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioActivity;
import br.com.dalmevio.android.dialog.SecurePasswordDialogFragment;
import br.com.dalmevio.android.faq.FaqActivity;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.unipassbra.android.R;
import device.PlayServicesShadow;

/** The login's jobs, each from the launcher as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    public static final String PASSWORD = "246810";

    @Before
    public void freshProfileManager() { // the data layer's singleton would keep the previous test's database
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        TestBackend.pointTheAppAtIt();
    }

    /** the login screens a test launched: they end with it (their state collectors ran on into the next test) */
    static final List<ActivityController<LoginActivity>> launched = new ArrayList<>();

    @After
    public void reset() {
        PlayServicesShadow.status = ConnectionResult.SUCCESS;
        for (ActivityController<LoginActivity> c : launched) c.pause().stop().destroy();
        launched.clear();
    }

    public static void waitFor(BooleanSupplier done) {
        waitFor(done, 1500);
    }

    /** Runs the main looper until done, at most tries x 10 ms. */
    public static void waitFor(BooleanSupplier done, int tries) {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SessionMessage createProfile(String name) {
        ProfileManager pm = ProfileManager.getInstance();
        SessionMessage p = pm.buildProfile(System.currentTimeMillis(), name, "maria@exemplo.com.br", "11999990000",
                PASSWORD, 1L, new byte[32], new byte[32]);
        assertTrue(pm.saveProfile(p));
        AppRegistry.getInstance().setSharedKey(p.getToken()); // as the wizard keeps it
        TestBackend.knowSession(p.getTimestamp(), p.getToken());
        return p;
    }

    static LoginViewModel vm(LoginActivity a) {
        return new ViewModelProvider(a).get(LoginViewModel.class);
    }

    public static LoginActivity launch(Intent intent) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        launched.add(c);
        LoginActivity a = c.get();
        waitFor(() -> a.isFinishing() || !vm(a).getUiState().getValue().getValidating());
        return a;
    }

    /** Taps the keypad's keys: digits, and 'x' for backspace. */
    public static View type(LoginActivity a, String keys) {
        View root = a.getPasswordDialog().requireView();
        for (char c : keys.toCharArray()) {
            int id = c == 'x' ? R.id.btnBackSpace
                    : a.getResources().getIdentifier("btnSecurePasswordKey" + c, "id", a.getPackageName());
            root.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // butterknife's click debounce
        }
        return root.findViewById(R.id.btnLogin);
    }

    public static void typeAndLogin(LoginActivity a, String pw) {
        type(a, pw).performClick();
    }

    static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginScreenShowsForTheProfile() {
        SessionMessage p = createProfile("Maria");
        LoginActivity a = launch(new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.flPasswordKeyboard).getVisibility());
        assertEquals(Boolean.TRUE, vm(a).getUiState().getValue().getHasProfile());
        assertEquals("Maria", ProfileManager.getInstance().listProfiles().get(0).getName());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensMainWithTheExtras() {
        SessionMessage p = createProfile("Maria");
        launch(new Intent().putExtra("transact_req_key", 745));
        LoginActivity a = launched.get(0).recreate().get(); // a rotation: the kept state reaches the new screen at once
        typeAndLogin(a, PASSWORD);
        waitFor(() -> dialogMessage() != null); // after a password login the app offers biometric login
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(a::isFinishing);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals("br.com.dalmevio.android.MainActivity", main.getComponent().getClassName());
        assertEquals(745, main.getIntExtra("transact_req_key", 0));
        assertEquals(CryptoUtils.toHex(p.getToken()) + ";null", TestBackend.backend.sessions.get(p.getTimestamp()).lastMessage); // checked with the shared key
    }

    @Test
    public void aSessionTheServerDoesNotHoldEndsInTheExpiredSessionScreen() {
        SessionMessage p = createProfile("Maria");
        TestBackend.backend.sessions.remove(p.getTimestamp());
        LoginActivity a = launch(new Intent());
        typeAndLogin(a, PASSWORD);
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CriticalErrorDalmevioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(603, next.getIntExtra("ERROR_CODE", 0));
        assertEquals(null, ProfileManager.getInstance().getActiveProfile()); // logged off
    }

    @Test
    public void wrongPasswordsCountRepeatIsRefusedMaximumExcludes() {
        createProfile("Maria");
        LoginActivity a = launch(new Intent());
        typeAndLogin(a, "111111");
        waitFor(() -> dialogMessage() != null);
        assertTrue(dialogMessage(), dialogMessage().contains("1 de"));
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) a.getPasswordDialog().requireView().findViewById(R.id.etSecurePassword)).setText("");
        typeAndLogin(a, "111111");
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.dialog_wrong_pawword_already_used_sequence), dialogMessage());
        int max = new app.soap.AppPreferences(a).getAutodestroyTimeout();
        for (int i = 2; i <= max; i++) {
            ((TextView) a.getPasswordDialog().requireView().findViewById(R.id.etSecurePassword)).setText("");
            typeAndLogin(a, "22222" + i);
            int n = i;
            waitFor(() -> a.isFinishing() || (dialogMessage() != null && dialogMessage().contains(n + " de")));
        }
        assertTrue(a.isFinishing());
        assertTrue(ProfileManager.getInstance().listProfiles().isEmpty());
    }

    @Test
    public void emptyOrShortPasswordIsRefused() {
        createProfile("Maria");
        LoginActivity a = launch(new Intent());
        assertFalse(type(a, "").isEnabled()); // empty: the keypad's login key is off
        assertFalse(type(a, "123").isEnabled()); // short: still off
        View login = type(a, "456xxx"); // on at 6 digits, off again after the backspaces
        assertFalse(login.isEnabled());
        login.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("password is blank", ShadowToast.getTextOfLatestToast()); // the login's own refusal
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withoutProfileTheWizardIsLaunched() {
        LoginActivity a = launch(new Intent());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wizard = shadowOf(a).getNextStartedActivity();
        assertEquals("br.com.dalmevio.android.profilewizard.ProfileWizardActivity", wizard.getComponent().getClassName());
        assertEquals(11, wizard.getIntExtra("callId", 0));
    }

    static Intent criticalErrorFromLaunch(int code) {
        LoginActivity a = launch(new Intent());
        waitFor(a::isFinishing);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CriticalErrorDalmevioActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(code, i.getIntExtra("ERROR_CODE", 0));
        return i;
    }

    @Test
    public void securityFailuresOpenTheCriticalErrorScreenWithTheirCode() {
        ShadowBuild.setTags("test-keys");
        CriticalErrorDalmevioActivity e = Robolectric.buildActivity(CriticalErrorDalmevioActivity.class, criticalErrorFromLaunch(600)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(e.getString(R.string.error_device_rooted), e.getTxtErrorMessage().getText().toString());
        ShadowBuild.setTags("release-keys");

        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        criticalErrorFromLaunch(601);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);

        ShadowBuild.setFingerprint("generic/sdk_gphone/generic:15");
        criticalErrorFromLaunch(602);
        ShadowBuild.setFingerprint("robolectric");

        PlayServicesShadow.status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        Intent play = criticalErrorFromLaunch(604);
        assertEquals(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, play.getIntExtra("ERROR_EXTRA_CODE", 0));
    }

    @Test
    public void criticalErrorButtonsAct() {
        PlayServicesShadow.status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        CriticalErrorDalmevioActivity e = Robolectric.buildActivity(CriticalErrorDalmevioActivity.class, criticalErrorFromLaunch(604)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(e.getString(R.string.error_play_services_recoverable_update), e.getTxtErrorMessage().getText().toString());
        e.getBtnAction().performClick(); // Play services' resolution: its page in the store
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=com.google.android.gms"));
        e.findViewById(R.id.tvFaq).performClick();
        assertEquals(FaqActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        e.getBtnClose().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        assertTrue(e.isFinishing());
    }

    @Test
    public void faqLinkOpensTheFaqScreen() {
        app.soap.AppConstants.setServerUrl(null); // a cold start: only the app's URL setting is there
        RuntimeEnvironment.getApplication().onCreate();
        LoginActivity a = launch(new Intent());
        a.findViewById(R.id.tvFAQ).performClick();
        Intent faq = shadowOf(a).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        Activity f = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        WebView page = f.findViewById(R.id.webView);
        assertEquals(TestBackend.backend.url() + "/faq", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUserAgentString().endsWith(" DalmevioBRA/1.10.12"));
    }
}
