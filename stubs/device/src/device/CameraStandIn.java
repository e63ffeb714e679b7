/*
 * Stand-in of the device's camera app (compiled with the tests): answers the QR reader's picture request
 * (MediaStore.ACTION_IMAGE_CAPTURE, the picture in the "data" extra) with the picture a test or the start hands it,
 * e.g. picture(text), a QR code of the text as the camera would see it.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowActivity;

public class CameraStandIn {

    /** A picture of a QR code holding the text (white margin around it). */
    public static Bitmap picture(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++)
                    b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            return b;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the picture the reader asked for and hands it back to it. */
    public static void shoot(Activity reader, Bitmap picture) {
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        if (asked == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction()))
            throw new IllegalStateException("the reader asked for no picture");
        shadowOf(reader).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }
}
