package br.com.dalmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import app.profile.AppRegistry;
import app.profile.DomainMapper;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import backend.BackendStandIn;
import backend.TestBackend;
import backend.WizardOperations;
import br.com.dalmevio.android.dialog.DomainCreateDialogFragment;
import br.com.dalmevio.android.legacy.TokenJobsTest;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.login.LoginJobsTest;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.SettingsModel;
import br.com.quatelio.dalmevio.CipherDefaults;
import br.com.unipassbra.android.R;

/** The main screen's jobs, each from the start through the password login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	BackendStandIn.Session session;
	static ActivityController<MainActivity> controller;

	/** A profile with an activated token and two domains (Banco the favourite), its session known to the stand-in. */
	@Before
	public void start() throws Exception {
		new LoginJobsTest().freshProfileManager();
		ProfileManager pm = ProfileManager.getInstance();
		byte[] key = new byte[32], hook = TokenJobsTest.hook();
		new SecureRandom().nextBytes(key);
		SessionMessage p = pm.buildProfile(System.currentTimeMillis(), "Maria", "maria@exemplo.com.br", "11999990000",
				LoginJobsTest.PASSWORD, 1000004242L, hook, key);
		assertTrue(pm.saveProfile(p) && pm.login(p.getID(), LoginJobsTest.PASSWORD));
		new DomainMapper().toDomain(pm.getActiveProfile(), new String[] {"", "A1", "5", "", "", "", "Banco", "BCO", "501"}, true);
		new DomainMapper().toDomain(pm.getActiveProfile(), new String[] {"", "A2", "6", "", "", "", "Loja", "LJA", "601"}, false);
		pm.clearActiveProfile();
		TestBackend.backend.sessions.values().removeIf(s -> Arrays.equals(s.hook, hook)); // found by its token
		TestBackend.knowSession(p.getTimestamp(), key);
		session = TestBackend.backend.sessions.get(p.getTimestamp());
		session.hook = hook;
		session.domainCodes.addAll(Arrays.asList(501, 601));
	}

	@After
	public void end() { // its phrase threads end with it
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
	}

	/** Login -> the biometric offer declined -> MainActivity from the login's next intent, its sync at start done. */
	static ActivityController<MainActivity> enterMain() {
		LoginActivity login = LoginJobsTest.launch(new Intent());
		LoginJobsTest.typeAndLogin(login, LoginJobsTest.PASSWORD);
		LoginJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		LoginJobsTest.waitFor(login::isFinishing);
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		LoginJobsTest.waitFor(() -> (int) ReflectionHelpers.getField(controller.get(), "commState") == 0);
		assertNull(controller.get().lastError); // the sync began: a reply faster than the client's start check is no failure
		return controller;
	}

	static void drawer(MainActivity main, int item) {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void sleep() {
		try { Thread.sleep(1000); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAG);
	}

	/** The phrase of the main screen's first page (its favourite domain). */
	static DomainDetailFragment page(MainActivity main) {
		return (DomainDetailFragment) content(main).getChildFragmentManager().getFragments().get(0);
	}

	static String shown(DomainDetailFragment f) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the text is set as its animation ends
		View v = f.requireView();
		return (((TextView) v.findViewById(R.id.tvDalmevio1)).getText() + "" + ((TextView) v.findViewById(R.id.tvDalmevio2)).getText()).replace(" ", "");
	}

	@Test
	public void theDrawerShowsTheLoggedInProfile() {
		MainActivity main = enterMain().get();
		assertEquals("Maria", ((TextView) main.findViewById(R.id.tvDrawerProfileName)).getText().toString());
		assertEquals("maria@exemplo.com.br", ((TextView) main.findViewById(R.id.tvDrawerEmailAddress)).getText().toString());
	}

	@Test
	public void theDrawerShowsTheTokenIdTheDomainsAreListedAndAFavouriteMovesToTheMainScreen() {
		MainActivity main = enterMain().get();
		assertEquals("4242", ((TextView) main.findViewById(R.id.tvTokenID)).getText().toString());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vpDomainDalmevioNavigation)).getAdapter().getCount());
		drawer(main, R.id.drawer_item_domains);
		ListView list = main.findViewById(R.id.ilvDomains);
		assertEquals(4, list.getAdapter().getCount()); // B: Banco, L: Loja
		View loja = list.getAdapter().getView(3, null, list);
		assertEquals("Loja", ((TextView) loja.findViewById(R.id.tvDomainNameList)).getText().toString());
		loja.findViewById(R.id.imgFavorite).performClick();
		assertEquals(main.getString(R.string.domain_set_favorite), ShadowToast.getTextOfLatestToast());
		drawer(main, R.id.drawer_item_dalmevio);
		ViewPager pages = main.findViewById(R.id.vpDomainDalmevioNavigation);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("Loja", pages.getAdapter().getPageTitle(1).toString());
	}

	@Test
	public void anOpenedDomainShowsItsPhraseWhichTurnsWithTheWindowAndTheStandInAcceptsIt() {
		MainActivity main = enterMain().get();
		drawer(main, R.id.drawer_item_domains);
		SettingsModel settings = AppRegistry.getInstance().getSettings(); // as a clock sync leaves it: the window turns in 3 s
		settings.setLevel((int) (33000 - (System.currentTimeMillis() - CipherDefaults.getDefaultParams().start) % 36000));
		AppRegistry.getInstance().saveSettings(settings);
		ListView list = main.findViewById(R.id.ilvDomains);
		list.performItemClick(null, 3, list.getAdapter().getItemId(3));
		shadowOf(Looper.getMainLooper()).idle();
		DomainDetailFragment f = (DomainDetailFragment) content(main).getChildFragmentManager().findFragmentByTag(DomainDetailFragment.TAG);
		LoginJobsTest.waitFor(() -> !f.getPhrase().isEmpty());
		String first = f.getPhrase();
		assertEquals(first, shown(f));
		assertTrue(TestBackend.backend.checkPhrase(session, first));
		controller.pause().resume(); // the screen comes back while the phrase's thread sleeps: the phrase goes on turning
		LoginJobsTest.waitFor(() -> !f.getPhrase().isEmpty() && !f.getPhrase().equals(first));
		assertNotEquals(first, f.getPhrase());
		assertEquals(f.getPhrase(), shown(f));
		assertTrue(TestBackend.backend.checkPhrase(session, f.getPhrase()));
	}

	@Test
	public void thePhraseTogglesBetweenQrAndNumeric() {
		DomainDetailFragment f = page(enterMain().get());
		LoginJobsTest.waitFor(() -> !f.getPhrase().isEmpty());
		View type = f.requireView().findViewById(R.id.bt_action_set_frase_type_view);
		type.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(f.isQrVisible());
		assertNotNull(((ImageView) f.requireView().findViewById(R.id.ivQRCode)).getDrawable());
		type.performClick();
		LoginJobsTest.waitFor(() -> f.getPhrase().matches("[0-9]+"));
		assertTrue(!f.isQrVisible() && f.getPhrase().matches("[0-9]+"));
		assertTrue(TestBackend.backend.checkPhrase(session, f.getPhrase()));
	}

	@Test
	public void theDrawersEntriesOpenTheirScreens() {
		MainActivity main = enterMain().get();
		Object[][] entries = {{R.id.drawer_item_profiles, ProfileEditFragment.class}, {R.id.drawer_item_domains, DomainsFragment.class},
				{R.id.drawer_item_manage_users, ManagedUsersFragment.class}, {R.id.drawer_item_about_us, AboutUsFragment.class},
				{R.id.drawer_item_dalmevio, DomainNavigationFragment.class}};
		for (Object[] e : entries) {
			drawer(main, (Integer) e[0]);
			assertEquals(e[1], content(main).getClass());
		}
		drawer(main, R.id.drawer_item_hist);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("O serviço de controle de acesso histórico"));
		drawer(main, R.id.drawer_item_preferences);
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(90, settings.requestCode);
	}

	@Test
	public void theSyncAtStartShowsThePendingAuthorizationAndTheMessageOfTheStandIn() {
		session.pending.add("Pagamento de R$ 100,00 a Loja Exemplo");
		session.status.put("MSGPERS", "Mensagem do servidor para Maria");
		Function<Map<String, String>, String> status = TestBackend.backend.servlets.get("MobileServlet");
		// the reply after the screen's first layout, as on a device (Robolectric runs it between the start's steps)
		TestBackend.backend.servlets.put("MobileServlet", p -> { sleep(); return status.apply(p); });
		MainActivity main;
		try {
			main = enterMain().get();
		} finally {
			TestBackend.backend.servlets.put("MobileServlet", status);
		}
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TransactionAuthorizerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Banco", next.<DomainModel>getParcelableExtra("domainitem").getName());
		assertEquals("Pagamento de R$ 100,00 a Loja Exemplo", AppConstants.getStoredData(1));
		TextView tip = page(main).requireView().findViewById(R.id.tvBlockedDomainMessage);
		LoginJobsTest.waitFor(() -> tip.getText().toString().equals("Mensagem do servidor para Maria"));
		assertEquals("Mensagem do servidor para Maria", tip.getText().toString());
	}

	@Test
	public void theMenusEntriesOpenTheirScreensForTheDomainShown() {
		MainActivity main = enterMain().get();
		Object[][] entries = {{R.id.action_domain_digital_signature, DigitalSignatureActivity.class},
				{R.id.action_data_secure, DataSecureActivity.class}, {R.id.action_data_decode, AcessoCodActivity.class},
				{R.id.action_domain_transaction_authorizer, TransactionAuthorizerActivity.class}};
		for (Object[] e : entries) {
			shadowOf(main).clickMenuItem((Integer) e[0]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			assertEquals("Banco", next.<DomainModel>getParcelableExtra("domainitem").getName());
		}
		shadowOf(main).clickMenuItem(R.id.action_domain_add);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(DomainCreateDialogFragment.TAG));
	}

	/** The drawer's preferences -> SettingsActivity -> the entry clicked -> its result handed back to MainActivity. */
	static void settingsEntry(MainActivity main, int button) {
		drawer(main, R.id.drawer_item_preferences);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
		settings.findViewById(button).performClick();
		shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
	}

	static void waitForAlert(String message) {
		LoginJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void eachSettingsEntryDoesWhatMainActivitysResultHandlerSays() {
		session.status.put("OPONSRV", "1;1;1;1;1;1;1"); // the server's options: phrase validation and reinstall code on
		MainActivity main = enterMain().get();
		TestBackend.backend.clockOffset = 5000; // the server's clock 5 s ahead
		try {
			AppConstants.lastClockSyncMillis = 0; // the last ones long ago
			settingsEntry(main, R.id.btnSettingsClockSync);
			waitForAlert("Sincronismo de horário efetuado");
			assertEquals(5000, AppRegistry.getInstance().getSettings().getLevel(), 1000);

			AppConstants.lastSyncMillis = 0;
			settingsEntry(main, R.id.btnSettingsPhraseValidation);
			waitForAlert("A frase gerada foi verificada e identificada como válida, por favor aguarde uma nova frase antes de efetuar qualquer operação");

			AppConstants.lastSyncMillis = 0;
			session.profile.put("name", "Maria Souza"); // the server's data changed: a new name, a new domain
			session.profile.put("domains", List.of(WizardOperations.domain(5, 501, "Banco"), WizardOperations.domain(8, 801, "Mercado")));
			settingsEntry(main, R.id.btnSettingsFullSync);
			waitForAlert("Sincronização efetuada com sucesso! Frase verificada, aguarde uma nova frase antes de utilizar seu Keypass.");
			ViewPager pages = main.findViewById(R.id.vpDomainDalmevioNavigation);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1); // a swipe to the last page: the domain the sync brought
			assertEquals("Mercado", pages.getAdapter().getPageTitle(pages.getCurrentItem()).toString());
			assertEquals("Maria Souza", ((TextView) main.findViewById(R.id.tvDrawerProfileName)).getText().toString());
		} finally {
			TestBackend.backend.clockOffset = 0;
		}
		settingsEntry(main, R.id.btnSettingsReinstallCode); // biometric login is off
		assertEquals("Esta funcionalidade requer o uso da autenticação biométrica", ShadowToast.getTextOfLatestToast());

		settingsEntry(main, R.id.btnSettingsRelogin);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(ProfileManager.getInstance().getActiveProfile().getID(), login.getIntExtra("profileid", -1));
	}

	@Test
	public void exitAsksAndCloses() {
		MainActivity main = enterMain().get();
		drawer(main, R.id.drawer_item_exit);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.application_quit_confirmation_message), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals(main.getString(R.string.goodbye_quit_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterTheBackgroundTimeoutTheAppReturnsToLogin() {
		ActivityController<MainActivity> main = enterMain().pause().stop();
		// LockTimeoutActivity reads the wall clock: the pause is put 61 s back
		ReflectionHelpers.setField(LockTimeoutActivity.class, main.get(), "lastPauseTime", System.currentTimeMillis() - 61_000);
		main.restart().resume();
		assertTrue(main.get().isFinishing());
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("profileid"));
	}
}
