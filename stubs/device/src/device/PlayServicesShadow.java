package device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services, which Robolectric's device lacks (the library would answer
 * SERVICE_MISSING): a Robolectric shadow of GoogleApiAvailability whose answer is {@link #status}
 * (SUCCESS by default; a test sets another ConnectionResult code). Registered in robolectric.properties.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {

    public static int status = ConnectionResult.SUCCESS;

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
