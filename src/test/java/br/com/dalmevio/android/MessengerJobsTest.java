package br.com.dalmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.profile.AppRegistry;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import backend.BackendStandIn;
import backend.MessengerOperations;
import backend.TestBackend;
import br.com.dalmevio.android.dialog.AddManagedUserDialogFragment;
import br.com.dalmevio.android.dialog.ComunicDelDialogFragment;
import br.com.dalmevio.android.io.firebase.PushJobsTest;
import br.com.dalmevio.android.legacy.TokenJobsTest;
import br.com.dalmevio.android.login.LoginJobsTest;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.SettingsModel;
import br.com.unipassbra.android.R;
import dialog.StartupChecker;

/** The jobs against the backend stand-in: secure messenger, managed users, the new-version screen. */
@RunWith(RobolectricTestRunner.class)
public class MessengerJobsTest {

    static final BackendStandIn backend = TestBackend.backend;
    static final MessengerOperations ops = MessengerOperations.of(backend);

    @Before
    public void pointTheAppAtTheStandIn() {
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        TestBackend.pointTheAppAtIt();
        SettingsModel settings = AppRegistry.getInstance().getSettings();
        settings.setLevel(0); // clocks in step with the stand-in (its phrase check takes no offset)
        AppRegistry.getInstance().saveSettings(settings);
    }

    static void waitFor(BooleanSupplier done) {
        LoginJobsTest.waitFor(done, 300);
    }

    /** A profile whose key is its session's key (as the wizard creates it), logged in; its session held by the stand-in. */
    static BackendStandIn.Session login(String name, String email, long sessionId) throws Exception {
        byte[] key = new byte[32];
        new java.security.SecureRandom().nextBytes(key);
        TestBackend.knowSession(sessionId, key);
        ProfileManager pm = ProfileManager.getInstance();
        byte[] hook = ReflectionHelpers.callStaticMethod(TokenJobsTest.class, "hook"); // an activated token
        backend.sessions.get(sessionId).hook = hook; // the stand-in checks the messenger's phrase with it
        SessionMessage p = pm.buildProfile(sessionId, name, email, "11999990000", "246810", 1L, hook, key);
        assertTrue(pm.saveProfile(p));
        assertTrue(pm.login(pm.findProfileByName(name).getID(), "246810"));
        AppRegistry.getInstance().setSharedKey(key);
        return backend.sessions.get(sessionId);
    }

    static ComunicadorActivity openMessenger() {
        AppConstants.requestKind = 2504; // MainActivity's biometric gate
        DomainModel d = new DomainModel();
        d.setDomainId(1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComunicadorActivity.class).putExtra("domainitem", d);
        return Robolectric.buildActivity(ComunicadorActivity.class, i).setup().get();
    }

    static String history(ComunicadorActivity a) {
        return ((TextView) a.findViewById(R.id.tvComMsgRec)).getText().toString();
    }

    static void send(ComunicadorActivity a, String to, String text) {
        ((EditText) a.findViewById(R.id.etComEmailDest)).setText(to);
        ((EditText) a.findViewById(R.id.etComMsgEnv)).setText(text);
        a.findViewById(R.id.btnComEnv).performClick();
    }

    @Test
    public void messageToAnotherUserIsReadBackOnReload() throws Exception {
        login("Maria", "maria@exemplo.com.br", 7001);
        ComunicadorActivity maria = openMessenger();
        send(maria, "joao@exemplo.com.br", "senha do cofre 4321");
        waitFor(() -> ((EditText) maria.findViewById(R.id.etComMsgEnv)).getText().length() == 0);
        assertEquals(1, ops.mailbox.get("joao@exemplo.com.br").size());
        assertFalse(ops.mailbox.get("joao@exemplo.com.br").get(0).contains("senha")); // the text travels hex-encoded

        login("Joao", "joao@exemplo.com.br", 7002);
        ComunicadorActivity joao = openMessenger();
        joao.findViewById(R.id.btnComReload).performClick();
        waitFor(() -> history(joao).contains("senha do cofre 4321"));
        assertTrue(history(joao), history(joao).contains("senha do cofre 4321"));
        assertTrue(history(joao).contains("maria@exemplo.com.br"));
        assertNull(ops.mailbox.get("joao@exemplo.com.br")); // handed over once
    }

    static void deleteDialog(ComunicadorActivity a, String number) {
        a.findViewById(R.id.btnComApagar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(ComunicDelDialogFragment.TAG)).getDialog();
        if (number == null) ((CheckBox) d.findViewById(R.id.cbFavorite)).setChecked(true);
        else ((EditText) d.findViewById(R.id.etSimpleCode)).setText(number);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ownNotesAreStoredLocallyDeletedOneOrAllAndTheScreenClosesWhenIdle() throws Exception {
        login("Maria", "maria@exemplo.com.br", 7003);
        ComunicadorActivity a = openMessenger();
        send(a, "maria@exemplo.com.br", "nota um");
        send(a, "maria@exemplo.com.br", "nota dois");
        send(a, "maria@exemplo.com.br", "nota tres");
        assertTrue(history(a).contains("nota um") && history(a).contains("nota tres"));

        deleteDialog(a, "1");
        waitFor(() -> !history(a).contains("nota um"));
        assertFalse(history(a).contains("nota um"));
        assertTrue(history(a).contains("nota dois"));

        deleteDialog(a, null); // "Deletar todos"
        waitFor(() -> !history(a).contains("nota"));
        assertFalse(history(a).contains("nota"));

        ReflectionHelpers.setField(a, "lastActivityMillis", System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
    }

    static DialogFragment addUser(ManagedUsersFragment f, AppCompatActivity host, String secret) {
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_managed_user));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment add = (DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(AddManagedUserDialogFragment.class.getSimpleName());
        AlertDialog d = (AlertDialog) add.getDialog();
        ((EditText) d.findViewById(R.id.etDalmevioPhrase)).setText(secret);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return add;
    }

    @Test
    public void managedUsersListAddBlockRemoveAndAWrongSecretIsRefused() throws Exception {
        BackendStandIn.Session admin = login("Maria", "maria@exemplo.com.br", 7004);
        DomainModel portal = new DomainModel();
        portal.setDomainId(31);
        portal.setName("Portal Exemplo");
        ProfileManager.getInstance().getActiveProfile().getExtraItems().add(portal);
        ops.addCandidate(31, "Portal Exemplo", "Ana", "ana@exemplo.com.br", "784512");

        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = screen.get();
        ManagedUsersFragment f = new ManagedUsersFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView list = host.findViewById(R.id.lvAdminUsers);
        assertNull(list.getAdapter()); // none yet

        DialogFragment add = addUser(f, host, "000000");
        waitFor(() -> "Usuário inválido".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Usuário inválido", ShadowToast.getTextOfLatestToast());
        assertTrue(ops.users(admin).isEmpty());

        DialogFragment add2 = addUser(f, host, "784512");
        waitFor(() -> !add2.isAdded());
        assertEquals("ana@exemplo.com.br", ops.users(admin).get(0).email);

        screen.pause().resume(); // the pull to refresh works again on return
        assertTrue(host.findViewById(R.id.srlRefreshUsers).isEnabled());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(host.findViewById(R.id.srlRefreshUsers), "mListener")).onRefresh();
        BaseAdapter sections = (BaseAdapter) list.getAdapter();
        assertEquals(2, sections.getCount()); // the domain's header and its user
        assertEquals("Portal Exemplo", sections.getItem(0));
        View row = sections.getView(1, null, list);
        assertEquals("Ana", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());

        row.findViewById(R.id.ivCkBlock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ops.users(admin).get(0).blocked);
        assertTrue(ops.users(admin).get(0).blocked);

        ops.addCandidate(31, "Portal Exemplo", "Bia", "bia@exemplo.com.br", "951753"); // a second user is new, not "already managed"
        addUser(f, host, "951753");
        waitFor(() -> "Usuário incluído com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Usuário incluído com sucesso", ShadowToast.getTextOfLatestToast());

        f.onCreateContextMenu(new ContextMenuBuilder(host), list, new AdapterView.AdapterContextMenuInfo(row, 1, sections.getItemId(1)));
        f.onContextItemSelected(new RoboMenuItem(R.id.action_managed_user_remove));
        waitFor(() -> ops.users(admin).size() == 1);
        assertEquals("bia@exemplo.com.br", ops.users(admin).get(0).email);
    }

    @Test
    public void mainScreenStartupCheckOpensTheNewVersionScreenOnlyBelowTheMinimum() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ops.minVersionCode = "1";
        new StartupChecker(host).check();
        waitFor(() -> false);
        assertNull(shadowOf(host).getNextStartedActivity());

        ops.minVersionCode = "9999";
        ops.minVersionName = "99.0";
        LoginJobsTest.createProfile("Maria");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PushJobsTest.loginToMain(new Intent())).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null); // its onCreate's startup check
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(NewVersionAvailableActivity.class.getName(), i.getComponent().getClassName());
        NewVersionAvailableActivity n = Robolectric.buildActivity(NewVersionAvailableActivity.class, i).setup().get();
        assertEquals("99.0", ((TextView) n.findViewById(R.id.tvNewVersionName)).getText().toString());
        ops.minVersionCode = "1";
    }
}
