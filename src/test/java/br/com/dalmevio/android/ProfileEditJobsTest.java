package br.com.dalmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;
import java.util.Map;

import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.DeviceInfo;
import backend.TestBackend;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.type.ReturnCode;
import br.com.unipassbra.android.R;

/** Issue 9's profile job: edit and save (ProfileEditFragment, which waits for MainActivity to be in the build). */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobsTest {

    long sessionId;
    SessionMessage profile;
    ProfileEditFragment edit;

    @Before
    public void profileScreenOfALoggedInProfile() {
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        TestBackend.pointTheAppAtIt();
        AppConstants.DEVICE_ID = DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication());
        sessionId = 1 + new SecureRandom().nextInt(Integer.MAX_VALUE);
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        TestBackend.knowSession(sessionId, key);
        ProfileManager pm = ProfileManager.getInstance();
        profile = pm.buildProfile(sessionId, "Maria", "maria@exemplo.com.br", "11999990000", "135790", 1L, new byte[32], key);
        assertTrue(pm.saveProfile(profile) && pm.login(profile.getID(), "135790"));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        edit = new ProfileEditFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, edit).commitNow();
    }

    void save(String name, String email, String phone) {
        edit.enableFields();
        ((EditText) edit.requireView().findViewById(R.id.etNameProfile)).setText(name);
        ((EditText) edit.requireView().findViewById(R.id.etEmailProfile)).setText(email);
        ((EditText) edit.requireView().findViewById(R.id.etCelPhoneProfile)).setText(phone);
        edit.saveChanges();
        shadowOf(Looper.getMainLooper()).idle();
    }

    SessionMessage stored() {   // as after a restart: from the database
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        assertTrue(ProfileManager.getInstance().login(profile.getID(), "135790"));
        return ProfileManager.getInstance().getActiveProfile();
    }

    @Test
    public void editedFieldsAreSentAndStoredABadEmailIsRefused() {
        save("Maria", "maria.exemplo.com.br", "11999990000");
        String refused = edit.getString(ReturnCode.getType(-111).getMessage());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(refused));
        assertEquals("maria@exemplo.com.br", stored().getHeader().getPrimaryCode());

        save("Maria Souza", "maria.souza@exemplo.com.br", "11988887777");
        assertEquals(edit.getString(R.string.change_profile_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> server = TestBackend.backend.sessions.get(sessionId).profile;
        assertEquals("Maria Souza", server.get("name"));
        assertEquals("maria.souza@exemplo.com.br", server.get("email"));
        assertEquals("11988887777", server.get("phone"));
        SessionMessage p = stored();
        assertEquals("Maria Souza", p.getName());
        assertEquals("maria.souza@exemplo.com.br", p.getHeader().getPrimaryCode());
        assertEquals("11988887777", p.getHeader().getSecondaryCode());
    }
}
