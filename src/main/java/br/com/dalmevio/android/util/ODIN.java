package br.com.dalmevio.android.util;

import android.content.Context;
import android.provider.Settings;

import br.com.quatelio.dalmevio.secure.UpSec;

/** ODIN-1 (Open Device Identification Number): SHA-1, em hexadecimal, do ANDROID_ID; null se nao houver. */
public class ODIN {

    public static String getODIN1(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0)
            return null;
        return AshUtil.getHexStringFromBytes(UpSec.getSha1HashArray(androidId.getBytes()));
    }
}
