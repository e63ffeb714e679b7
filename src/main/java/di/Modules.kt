package di

import android.content.Context
import app.logging.EventTracker
import app.logging.LoggingBridge
import app.profile.AppRegistry
import app.profile.ProfileManager
import app.soap.AppPreferences
import app.sync.MobileWsApi
import app.sync.MobileWsClient
import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS
import retrofit2.Response
import data.MessageHelper
import data.SessionStore
import helper.BiometryHelper
import helper.DeveloperModeHelper
import helper.EmulatorDetectorHelper
import helper.RootDetectorHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

// The providers the component (DalmevioComponents) calls.

object BinderModule { @JvmStatic fun provide(): ProfileManager = ProfileManager.getInstance() }

object BiometricModule { @JvmStatic fun provide(): AppRegistry = AppRegistry.getInstance() }

object CommonModule { @JvmStatic fun provide(): EventTracker = LoggingBridge() }

object ConnectionManagerModule { @JvmStatic fun provide(context: Context) = AppPreferences(context) }

object MessageHelperModule { @JvmStatic fun provide(context: Context) = MessageHelper(context) }

object SecurityCheckModule { @JvmStatic fun provide() = EmulatorDetectorHelper() }

object SecurityModule { @JvmStatic fun provide() = RootDetectorHelper() }

object SessionCheckModule {
    // built at the call: MobileWsClient reads the server-URL setting when it is first used
    @JvmStatic fun provide(): MobileWsApi = object : MobileWsApi {
        override suspend fun synchronizeSessionData(sessionId: String, encryptedData: String): Response<ResponseMobileWS> =
            MobileWsClient.instance.createApi().synchronizeSessionData(sessionId, encryptedData)
        override fun getMinAppVersion(technology: String): retrofit2.Call<br.com.dalmevio.android.rest.mobilews.MinAppVersionResponseWS> =
            MobileWsClient.instance.createApi().getMinAppVersion(technology)
    }
}

object SessionStoreModule { @JvmStatic fun provide(context: Context) = SessionStore(context) }

object SettingsStoreModule { @JvmStatic fun provide(context: Context) = BiometryHelper(context) }

object TokenStoreModule { @JvmStatic fun provide(context: Context) = DeveloperModeHelper(context) }

object UseCaseModule { @JvmStatic fun provide(): CoroutineDispatcher = Dispatchers.IO }
