package app.profile;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.soap.AppConstants;
import app.soap.AppPreferences;
import app.soap.DeviceInfo;
import br.com.dalmevio.android.business.ApplicationBLL;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.KeyBlock;
import br.com.dalmevio.android.model.RecordEntry;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.SettingsModel;

/** Local data jobs through the program's own classes, on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ApplicationHelper.setContext(ctx);
        ProfileManager.instance = null;
        AppRegistry.instance = null;
        java.lang.reflect.Field f = ApplicationBLL.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private SessionMessage newProfile(String password) {
        ProfileManager pm = ProfileManager.getInstance();
        SessionMessage p = pm.buildProfile(77L, "Ana", "ana@example.com", "11999990000", password, 12345L, new byte[] {1, 2, 3}, new byte[32]);
        assertTrue(pm.saveProfile(p));
        return pm.findProfileByName("ana");
    }

    @Test
    public void newProfileLogsInWithItsPassword() {
        SessionMessage saved = newProfile("segredo1");
        assertTrue(ProfileManager.getInstance().login(saved.getID(), "segredo1"));
        SessionMessage active = ProfileManager.getInstance().getActiveProfile();
        assertEquals("ana@example.com", active.getHeader().getPrimaryCode());
        assertEquals(Long.valueOf(12345L), active.getKeyBlock().getSerial());
        assertTrue(ProfileManager.getInstance().setPassword(saved.getID(), "segredo1"));
    }

    @Test
    public void wrongPasswordFailsCountsAndLocksAtTheMaximum() {
        ProfileManager pm = ProfileManager.getInstance();
        int id = newProfile("segredo1").getID();
        short max = new AppPreferences(ctx).getAutodestroyTimeout();
        for (int i = 1; i <= max; i++) {
            assertFalse(pm.login(id, "errada" + i));
            SessionMessage p = pm.findProfile(id);
            p.getTags().add("errada" + i);
            p.setMode((short) (p.getMode() + 1));
            assertTrue(pm.upsertProfile(p));
            assertEquals(i, pm.findProfile(id).getMode());
            if (pm.findProfile(id).getMode() >= max) assertTrue(pm.deleteProfile(p));
        }
        assertNull(pm.findProfile(id));
        assertNull(pm.getActiveProfile());
    }

    @Test
    public void keyRowReadWithAnotherProfilesKeyGivesNothing() {
        SessionMessage saved = newProfile("segredo1");
        assertTrue(ProfileManager.getInstance().login(saved.getID(), "segredo1"));
        SessionMessage other = ProfileManager.getInstance().getActiveProfile();
        other.getCertificate().setData(new byte[32]);
        KeyBlock key = new ProfileKeyStore().findKeyForProfile(other);
        assertNull(key.getSerial());
    }

    @Test
    public void domainsAreStoredListedAndMarkedFavourite() {
        int id = newProfile("segredo1").getID();
        ProfileManager pm = ProfileManager.getInstance();
        assertTrue(pm.login(id, "segredo1"));
        DomainMapper mapper = new DomainMapper();
        SessionMessage p = pm.getActiveProfile();
        assertNotNull(mapper.toDomain(p, new String[] {"", "A1", "5", "txt", "", "", "Banco", "BCO", "501"}, false));
        assertNotNull(mapper.toDomain(p, new String[] {"", "A2", "6", "txt", "", "", "Loja", "LJA", "601"}, false));
        DomainModel loja = mapper.findDomain(p, 6);
        loja.setFavorite(true);
        assertTrue(mapper.saveDomain(p, loja, true));

        assertTrue(pm.login(id, "segredo1"));
        p = pm.getActiveProfile();
        assertEquals(2, p.getExtraItems().size());
        List<DomainModel> favourites = p.getItems();
        assertEquals(1, favourites.size());
        assertEquals("Loja", favourites.get(0).getName());
        assertEquals(501, mapper.loadDomain(501).getUniqueCode());
    }

    @Test
    public void settingsRowKeepsUrlSharedKeyAndClockOffset() throws Exception {
        AppRegistry registry = AppRegistry.getInstance();
        SettingsModel s = registry.getSettings();
        s.setUrl("http://127.0.0.1:8099/app");
        assertTrue(registry.saveSettings(s));
        registry.setSharedKey(new byte[] {7, 7});
        long now = System.currentTimeMillis();
        registry.saveSyncTS(now, now + 5000);
        assertFalse(registry.getDeviceId().isEmpty());

        setUp();
        SettingsModel loaded = AppRegistry.getInstance().getSettings();
        assertEquals("http://127.0.0.1:8099/app", loaded.getUrl());
        assertArrayEquals(new byte[] {7, 7}, loaded.getPayload());
        assertTrue(Math.abs(loaded.getLevel() - 5000) < 1000);
        assertEquals(96, loaded.getVersionCode());
        AppConstants.setServerUrl(loaded.getUrl());
        assertEquals(1, AppConstants.connectionType);
        assertEquals("http://127.0.0.1:8099/app/MobileWS", AppConstants.mobileWebService);
    }

    @Test
    public void messageStoreAddsListsAndClears() {
        int id = newProfile("segredo1").getID();
        assertTrue(ProfileManager.getInstance().login(id, "segredo1"));
        SessionMessage p = ProfileManager.getInstance().getActiveProfile();
        LocalStore store = new LocalStore();
        store.countRecords(p);
        assertTrue(store.addEntry(1, "LISTCONTATOS", "bia@example.com", "", "", "", "", ""));
        assertFalse(store.addEntry(1, "LISTCONTATOS", "bia@example.com", "", "", "", "", ""));
        assertTrue(store.addRecord("COMUNICSEG", "bia@example.com", "1", "oi", "NA", "NA", "NA"));

        LocalStore again = new LocalStore();
        assertEquals(2, again.countRecords(p));
        RecordEntry msg = again.getRecords("COMUNICSEG").get(0);
        assertEquals("oi", msg.getOwner());
        assertEquals(1, again.getRecords("LISTCONTATOS").size());
        assertTrue(again.clearRecords("COMUNICSEG"));
        assertNull(again.getRecords("COMUNICSEG"));
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = DeviceInfo.getDeviceId(ctx);
        assertFalse(id == null || id.isEmpty());
        assertEquals(id, DeviceInfo.getDeviceId(ctx));
    }
}
