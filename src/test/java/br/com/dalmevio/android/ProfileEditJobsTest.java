package br.com.dalmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.profile.ProfileManager;
import app.soap.AppPreferences;
import br.com.dalmevio.android.dialog.ChangePasswordDialog;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.login.LoginJobsTest;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.type.ReturnCode;
import br.com.unipassbra.android.R;

/** The profile jobs from the main screen: the drawer's profiles -> ProfileEditFragment and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobsTest {

    final MainScreenJobsTest mainScreen = new MainScreenJobsTest();
    MainActivity main;

    @Before
    public void profileScreen() throws Exception {
        mainScreen.start();
        main = MainScreenJobsTest.enterMain().get();
        MainScreenJobsTest.drawer(main, R.id.drawer_item_profiles);
    }

    @After
    public void end() { mainScreen.end(); }

    void menu(int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(int id, String text) { ((EditText) main.findViewById(id)).setText(text); }

    SessionMessage stored(String password) {   // as after a restart: from the database
        int id = ProfileManager.getInstance().getActiveProfile().getID();
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        assertTrue(ProfileManager.getInstance().login(id, password));
        return ProfileManager.getInstance().getActiveProfile();
    }

    @Test
    public void editedFieldsAreSentAndStoredABadEmailIsRefused() {
        assertFalse(main.findViewById(R.id.etEmailProfile).isEnabled());
        menu(R.id.action_profile_edit);   // edit: the fields open, the item turns into "send"
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals(main.getString(R.string.send_button_text), menu.findItem(R.id.action_profile_edit).getTitle().toString());
        assertTrue(main.findViewById(R.id.etEmailProfile).isEnabled());
        type(R.id.etEmailProfile, "maria.exemplo.com.br");
        menu(R.id.action_profile_edit);   // send
        String refused = main.getString(ReturnCode.getType(-111).getMessage());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(refused));
        assertEquals("maria@exemplo.com.br", ProfileManager.getInstance().getActiveProfile().getHeader().getPrimaryCode());

        type(R.id.etNameProfile, "Maria Souza");
        type(R.id.etEmailProfile, "maria.souza@exemplo.com.br");
        type(R.id.etCelPhoneProfile, "11988887777");
        menu(R.id.action_profile_edit);
        assertEquals(main.getString(R.string.change_profile_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> server = mainScreen.session.profile;
        assertEquals("Maria Souza", server.get("name"));
        assertEquals("maria.souza@exemplo.com.br", server.get("email"));
        assertEquals("11988887777", server.get("phone"));
        assertEquals("Maria Souza", ((TextView) main.findViewById(R.id.tvDrawerProfileName)).getText().toString());
        SessionMessage p = stored(LoginJobsTest.PASSWORD);
        assertEquals("Maria Souza", p.getName());
        assertEquals("maria.souza@exemplo.com.br", p.getHeader().getPrimaryCode());
        assertEquals("11988887777", p.getHeader().getSecondaryCode());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndAfterwardsOnlyTheNewOneLogsIn() {
        menu(R.id.action_profile_change_password);
        ChangePasswordDialog f = (ChangePasswordDialog) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAG)
                .getChildFragmentManager().findFragmentByTag(ChangePasswordDialog.TAG);
        SettingsJobsTest.type(f.getDialog(), R.id.etCurrentPassword, "999999");
        SettingsJobsTest.type(f.getDialog(), R.id.etNewPassword, "135790");
        SettingsJobsTest.type(f.getDialog(), R.id.etRepeatNewPassword, "135790");
        SettingsJobsTest.ok(f);
        assertNotNull(((EditText) f.getDialog().findViewById(R.id.etCurrentPassword)).getError());
        assertTrue(f.getDialog().isShowing());

        SettingsJobsTest.type(f.getDialog(), R.id.etCurrentPassword, LoginJobsTest.PASSWORD);
        new AppPreferences(main).setUseFingerprint(true);   // biometric login on: it holds the old password
        SettingsJobsTest.ok(f);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.change_password_success_message), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // on to the login
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.biometric_key_user_not_authenticated), ShadowToast.getTextOfLatestToast());
        assertFalse(new AppPreferences(main).isUseFingerprint());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        int id = ProfileManager.getInstance().getActiveProfile().getID();
        stored("135790");
        assertFalse(ProfileManager.getInstance().login(id, LoginJobsTest.PASSWORD));
    }
}
