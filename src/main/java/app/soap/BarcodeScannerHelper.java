/*
 * Checks and requests the CAMERA runtime permission. Callers check hasCameraPermission first and
 * call requestCameraPermission when it is false.
 */
package app.soap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class BarcodeScannerHelper {
    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        // The activity receives the outcome in onRequestPermissionsResult with request code 208,
        // and its handler must match that code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 208);
    }
}
