package data

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability

/** The device's Google Play services, as the login's check sees it. */
class SessionStore(private val context: Context) {
    fun isGooglePlayServicesAvailable(): Int = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
}

/** The app's messages by resource name. */
class MessageHelper(private val context: Context) {
    operator fun get(key: String): String =
        context.getString(context.resources.getIdentifier(key, "string", context.packageName))
}
