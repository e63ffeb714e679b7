package helper

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.biometric.BiometricManager
import app.core.RootDetector
import app.profile.ProfileManager
import br.com.dalmevio.android.model.SessionMessage

class RootDetectorHelper {
    fun isRooted(): Boolean = RootDetector.isRooted()
}

class DeveloperModeHelper(private val context: Context) {
    fun isDeveloperModeEnabled(): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
}

class EmulatorDetectorHelper {
    fun isEmulator(): Boolean = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
            || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.PRODUCT.startsWith("sdk")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
}

class BiometryHelper(private val context: Context) {
    fun isBiometricAvailable(): Boolean =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
}

/** The installation's profile (one per installation) on ProfileManager. */
class ProfileHelper(private val profileManager: ProfileManager) {
    fun getProfile(): SessionMessage? = profileManager.listProfiles().firstOrNull()

    fun login(id: Int, password: String): SessionMessage? =
        if (profileManager.login(id, password)) profileManager.activeProfile else null

    fun save(profile: SessionMessage) {
        profileManager.upsertProfile(profile)
    }

    fun delete(profile: SessionMessage) {
        profileManager.deleteProfile(profile)
    }

    fun clear() {
        profileManager.clearActiveProfile()
    }
}
