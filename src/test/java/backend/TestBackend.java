package backend;

import org.robolectric.RuntimeEnvironment;

import app.profile.AppRegistry;
import app.soap.AppConstants;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.model.SettingsModel;

/** One backend stand-in for the whole test run: the app's REST client reads the server URL once per process. */
public final class TestBackend {

	public static final BackendStandIn backend = start();

	private static BackendStandIn start() {
		try {
			return new BackendStandIn(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** As the app does at start: the server URL comes from its setting, and it holds the server's key. */
	public static BackendStandIn pointTheAppAtIt() {
		ApplicationHelper.setContext(RuntimeEnvironment.getApplication());
		SettingsModel settings = AppRegistry.getInstance().getSettings();
		settings.setUrl(backend.url());
		AppRegistry.getInstance().saveSettings(settings);
		AppConstants.setServerUrl(settings.getUrl());
		AppConstants.SIGNATURE_KEY = backend.publicKey();
		return backend;
	}

	/** The session a profile holds since its creation (its timestamp is the session id, its token the shared key). */
	public static void knowSession(long sessionId, byte[] key) {
		backend.sessions.put(sessionId, new BackendStandIn.Session(key, AppConstants.DEVICE_ID));
	}
}
