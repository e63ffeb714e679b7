/*
 * Gathers device and app facts: manufacturer, model and carrier for a Bundle, package version
 * data, and a persistent device id kept in AppPreferences. It also switches the app locale and
 * shows or hides the soft keyboard. Several lookups fall back to the R.string.unkonwn_constant
 * text or to a sentinel value instead of throwing.
 */
package app.soap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import br.com.dalmevio.android.util.ODIN;
import br.com.unipassbra.android.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Device, package, locale and soft keyboard helpers.
 */
@SuppressLint("DefaultLocale")
public abstract class DeviceInfo {

    public static void addDeviceInfo(Context context, Bundle bExtra) {
        // The four keys DeviceTechnology, DeviceManufacturer, DeviceName and DeviceOperator
        // overwrite any values already present in bExtra.
        bExtra.putString("DeviceTechnology", "Android");
        bExtra.putString("DeviceManufacturer", getManufacturer(context));
        bExtra.putString("DeviceName", getDeviceModel(context));
        bExtra.putString("DeviceOperator", getOperatorName(context));
    }

    public static String generateId(Context context) {
        long timestamp = System.currentTimeMillis();
        String id;
        try {
            String part = String.valueOf(getVersionCode(context));
            String second = String.valueOf(Build.VERSION.SDK_INT);
            // Concatenates millis, version code and SDK level with no separator: millis 1000,
            // version 12 and SDK 33 give "10001233". getVersionCode reports a missing package as
            // Integer.MIN_VALUE, so that case puts "-2147483648" inside the id rather than
            // reaching the catch.
            id = Long.toString(timestamp) + part + second;
        } catch (Exception e) {
            e.printStackTrace();
            id = Long.toString(timestamp);
        }
        return id;
    }

    private static String legacyId(Context ctx) {
        return ODIN.getODIN1(ctx);
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException excp) {
            excp.printStackTrace();
            // Integer.MIN_VALUE marks "no package info", and callers must treat it as a sentinel.
            return Integer.MIN_VALUE;
        }
    }

    public static String getOperatorName(Context context) {
        String result;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // check network provider
            result = manager.getNetworkOperatorName();
            // Tries the network operator first, then the SIM operator, then the unknown text. The
            // literal "null" counts as blank, and any exception also yields the unknown text.
            if (StringUtils.isBlank(result) || StringUtils.equalsIgnoreCase(result, "null"))
                result = manager.getSimOperatorName();
            if (StringUtils.isBlank(result) || StringUtils.equalsIgnoreCase(result, "null"))
                result = context.getString(R.string.unkonwn_constant);

        } catch (Exception e) {
            result = context.getString(R.string.unkonwn_constant);
        }
        return result;
    }

    public static String getDeviceModel(Context context) {
        String model = Build.MODEL;
        // Falls back from MODEL to DEVICE to the unknown text.
        if (StringUtils.isBlank(model)) model = Build.DEVICE;
        if (StringUtils.isBlank(model)) model = context.getString(R.string.unkonwn_constant);
        return model;
    }

    public static String getDeviceId(Context context) {
        String result;
        AppPreferences pref = new AppPreferences(context);

        int source = pref.getAndroidIdType();
        // An id type of Integer.MIN_VALUE is taken as "no id chosen yet". Type 0 records an id
        // from ODIN.getODIN1 and type 2 a random one; either way the id itself is stored under the
        // random-id preference.
        if (source == Integer.MIN_VALUE) {
            // first run: take the legacy id, or a random one when there is none
            result = legacyId(context);
            if (result != null) {
                source = 0;
            } else {
                source = 2;
                result = randomId(context);
            }

            pref.setAndroidIdType(source);
            pref.setAndroidRandomId(result);
        } else {
            // reuse the stored id; start over when it was lost
            result = pref.getAndroidRandomId();
            // A blank stored id resets the type and recurses. The nested call then takes the
            // first-run branch, provided AppPreferences returns the value just set, so each call
            // recurses at most once.
            if (StringUtils.isBlank(result)) {
                pref.setAndroidIdType(Integer.MIN_VALUE);
                result = getDeviceId(context);
            }
        }

        return result;
    }

    public static String getManufacturer(Context context) {
        String manuf = Build.BRAND;
        if (StringUtils.isBlank(manuf)) manuf = Build.MANUFACTURER;
        if (StringUtils.isBlank(manuf)) manuf = context.getString(R.string.unkonwn_constant);
        // Tries BRAND first, then MANUFACTURER, then the unknown text. Only the first letter is
        // capitalized, so "xyz" gives "Xyz".
        return StringUtils.capitalize(manuf);
    }

    private static String randomId(Context context) {
        String uuid = UUID.randomUUID().toString();
        // Yields 32 uppercase hex characters: a random UUID with its four dashes removed.
        return StringUtils.replace(uuid, "-", "").toUpperCase();
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Missing package info yields "", unlike the sentinel that getVersionCode returns.
            return "";
        }

        return pi.versionName;
    }

    public static void setSoftInputAdjust(Window win) {
        // Asks for the soft keyboard to be hidden whenever the window gains focus; no resize or
        // pan mode is set.
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static boolean hideKeyboard(View input) {
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED. The return
        // value tells whether it was hidden.
        return imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean applyLocale(Context baseContext, String idioma) {
        try {
            // A blank language, or one equal to the default-setting value, leaves the
            // configuration alone yet still returns true; false comes only from an exception.
            // Otherwise the new Locale is written into this context's Resources configuration.
            if (StringUtils.isNotBlank(idioma) && !StringUtils.equals(idioma, baseContext.getString(R.string.setting_language_default_value))) {
                Resources res = baseContext.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = new Locale(idioma);
                res.updateConfiguration(conf, dm);

            }
            return true;
        } catch (Exception excp) {
        }
        return false;
    }

    public static boolean showKeyboard(View input) {
        // The keyboard is requested only when the view accepts focus; otherwise false is returned
        // without calling the input method manager.
        boolean ret = input.requestFocus();
        if (ret) {
            InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
        return ret;
    }
}
