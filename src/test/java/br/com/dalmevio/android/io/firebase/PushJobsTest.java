package br.com.dalmevio.android.io.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;

import app.net.GcmRegistrationTask;
import app.profile.DomainMapper;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.AppPreferences;
import br.com.dalmevio.android.MainActivity;
import br.com.dalmevio.android.NotificationActivity;
import br.com.dalmevio.android.TransactionAuthorizerActivity;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.login.LoginJobsTest;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.SessionMessage;

/** Push: Firebase's delivery is handed to the service as a RemoteMessage. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void freshProfileManager() {
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        backend.TestBackend.pointTheAppAtIt();
    }

    static void receive(String... data) {
        RemoteMessage.Builder m = new RemoteMessage.Builder("123456@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) m.addData(data[i], data[i + 1]);
        Robolectric.buildService(BraFirebaseMessagingService.class).create().get().onMessageReceived(m.build());
    }

    /** A transaction message for the profile's token; returns the intent the notification opens. */
    Intent tapTransactionNotification(SessionMessage p) {
        receive("title", "transaction", "domainName", "Portal", "domainId", "7", "tokenId", "" + p.getKeyBlock().getSerial());
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BraFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Solicitação", shadowOf(n).getContentTitle().toString());
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void transactionMessagePostsTheNotification() {
        Intent tap = tapTransactionNotification(LoginJobsTest.createProfile("Maria"));
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(745, tap.getIntExtra("transact_req_key", 0));
        assertEquals(7, tap.getIntExtra("domainuid", 0));
        assertEquals(1L, tap.getLongExtra("token_ID", 0));
        receive("title", "transaction", "domainName", "Loja", "domainId", "8", "tokenId", "1"); // before the first is tapped
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BraFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals(8, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("domainuid", 0));
    }

    /** Maria with the domain Portal (id 7), not logged in. */
    static SessionMessage mariaWithPortal() {
        SessionMessage p = LoginJobsTest.createProfile("Maria");
        ProfileManager pm = ProfileManager.getInstance();
        assertTrue(pm.login(p.getID(), LoginJobsTest.PASSWORD));
        new DomainMapper().toDomain(pm.getActiveProfile(), new String[] {"", "A1", "7", "", "", "", "Portal", "PRT", "701"}, true);
        pm.clearActiveProfile();
        return p;
    }

    /** Password login from the intent, the biometric offer declined: the intent of MainActivity. */
    public static Intent loginToMain(Intent intent) {
        LoginActivity a = LoginJobsTest.launch(intent);
        LoginJobsTest.typeAndLogin(a, LoginJobsTest.PASSWORD);
        LoginJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        LoginJobsTest.waitFor(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Main's dialog for a transaction of Portal, accepted: the authorizer of Portal. */
    static void acceptingOpensThePortalsAuthorizer(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog d = ReflectionHelpers.getField(main, "confirmDialog");
        assertTrue(d.isShowing());
        assertEquals("Há uma transação aguardando sua autorização no domínio Portal", shadowOf(d).getMessage().toString());
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent auth = shadowOf(main).getNextStartedActivity();
        assertEquals(TransactionAuthorizerActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(7, ((DomainModel) auth.getParcelableExtra("domainitem")).getDomainId());
    }

    @Test
    public void tapWithASessionBroadcastsTheTransactionToMainWhichOffersTheAuthorizer() {
        SessionMessage p = mariaWithPortal();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginToMain(new Intent())).setup().get();
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class, tapTransactionNotification(p)).setup().get();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
        acceptingOpensThePortalsAuthorizer(main);
    }

    @Test
    public void tapWithoutASessionGoesThroughLoginToTheAuthorizer() {
        Intent tap = tapTransactionNotification(mariaWithPortal());
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent login = shadowOf(n).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Intent main = loginToMain(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(745, main.getIntExtra("transact_req_key", 0)); // Main's handleTransactionIntent -> authorizer
        acceptingOpensThePortalsAuthorizer(Robolectric.buildActivity(MainActivity.class, main).setup().get());
    }

    @Test
    public void tapForAnotherProfilesTokenGoesToLogin() {
        SessionMessage p = LoginJobsTest.createProfile("Maria");
        assertTrue(ProfileManager.getInstance().login(p.getID(), LoginJobsTest.PASSWORD));
        Intent tap = tapTransactionNotification(p).putExtra("token_ID", 2L);
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incompleteTransactionPostsNothingUnknownTitleIsShownAsIs() {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        receive("title", "transaction", "domainName", "Portal", "domainId", "7");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        receive("title", "promo");
        Notification n = shadowOf(nm).getNotification(BraFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Nao identificado :promo", shadowOf(n).getContentTitle().toString());
        assertEquals("br.com.dalmevio.android.MainActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void syncAndDomainConfigurationMessagesRequestASync() {
        AppPreferences prefs = new AppPreferences(ctx);
        receive("title", "sync");
        assertTrue(prefs.isSyncRequested());
        receive("title", "domain_conf", "domainId", "9");
        assertEquals("9", prefs.getDomainConfigurationId());
        assertTrue(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void registrationTaskStoresThePushToken() throws Exception {
        FirebaseApp.clearInstancesForTest(); // an earlier test's app and token cache would stay
        ReflectionHelpers.setStaticField(FirebaseMessaging.class, "store", null);
        // the token Firebase's server issued earlier, in Firebase's own cache (the server can't be had), written before
        // the app starts: its FirebaseMessaging is eager, and a cache it finds without the no-backup file it wipes
        String cached = new JSONObject().put("token", "fcm-token-1").put("appVersion", "96")
                .put("timestamp", System.currentTimeMillis()).toString();
        ctx.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|123456|*", cached).commit();
        new File(ctx.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile(); // not a restored backup
        FirebaseApp.initializeApp(ctx, new FirebaseOptions.Builder().setApplicationId("1:123456:android:0a1b")
                .setProjectId("dalmevio").setApiKey("AIzaSyStandInKeyForTheTestsOfThePush000").setGcmSenderId("123456").build());
        GcmRegistrationTask task = new GcmRegistrationTask(ctx, false, null);
        task.execute(new String[]{null, null});
        assertEquals((String) ReflectionHelpers.getField(task, "errorMessage"), Boolean.TRUE, task.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fcm-token-1", new AppPreferences(ctx).getRegistrationId());
    }
}
