/*
 * Gathers device and app facts for the rest of the app: a persisted device identifier, build,
 * carrier and phone data, locale-derived country lists, app version values, keyboard show and hide
 * helpers, and locale switching. getHardwareID keeps its result in SharedPreferenceUtil so later
 * calls return the same id. fillDeviceInformation bundles the manufacturer, model and carrier
 * lookups under the FIELD_ keys. Lookups that can fail fall back to the unkonwn_constant string
 * resource, an empty string or Integer.MIN_VALUE instead of throwing.
 */
package br.com.dalmevio.android.util;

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

import br.com.unipassbra.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("DefaultLocale")
public abstract class EnvironmentUtil {

	private final static String TAG = "EnvironmentUtil";
	/**
	 * Formats a display name and a calling code, so "Brazil" and 55 give "Brazil (+55)".
	 */
	private static final String DISPLAY_COUNTRY_CODE = "%s (+%d)";

	private static final int ID_ANDROID =0;
	private static final int ID_RANDOM = 2;

	public static final String FIELD_DEVICE_TECHNOLOGY = "DeviceTechnology";
	public static final String FIELD_DEVICE_MANUFACTURER = "DeviceManufacturer";
	public static final String FIELD_DEVICE_NAME = "DeviceName";
	public static final String FIELD_DEVICE_OPERATOR = "DeviceOperator";

	public static String getHardwareID(Context context)	{

		SharedPreferenceUtil sharedPreferenceUtil =	new SharedPreferenceUtil(context);

		int idType = sharedPreferenceUtil.getPropertyIdType();
		String uniqueId = null;

		// Integer.MIN_VALUE marks that no id type has been stored yet, so an id is created and
		// both the type and the id are persisted.
		if (idType == Integer.MIN_VALUE)
		{

			uniqueId = getAndroidID(context);

			if (uniqueId != null)
			{

				idType = ID_ANDROID;
			} else
			{
				// Used only when getAndroidID yields null; ID_RANDOM records that the id came from
				// a UUID.
				uniqueId = getRandomID(context);
				idType = ID_RANDOM;
			}

			sharedPreferenceUtil.setPropertyIdType(idType);
			sharedPreferenceUtil.setPropertyAndroidId(uniqueId);
		} else {
			uniqueId = sharedPreferenceUtil.getPropertyAndroidId();
			// A stored type with no stored id resets the type to the sentinel and recurses, which
			// regenerates and stores a fresh id.
			if (StringUtils.isBlank(uniqueId)){
				sharedPreferenceUtil.setPropertyIdType(Integer.MIN_VALUE);
				uniqueId = getHardwareID(context);
			}
		}

		return uniqueId;
	}

	private static String getAndroidID(Context context) {
		String uniqueId = ODIN.getODIN1(context);

		return uniqueId;
	}

	private static String getRandomID(Context context) {
		String generatedId = UUID.randomUUID().toString();
		// A 36-character UUID such as "123e4567-e89b-12d3-a456-426614174000" becomes the 32
		// characters "123E4567E89B12D3A456426614174000".
		generatedId = StringUtils.replace(generatedId, Constants.HYPHEN, Constants.EMPTY).toUpperCase();
		return generatedId;
	}

	/**
	 * Joins the current milliseconds, the version code and the SDK level with no separators, so
	 * version 42 on SDK 33 appends "4233". A failed version lookup appends "-2147483648", and any
	 * exception falls back to the milliseconds alone.
	 */
	public static String generateUniqueSoftwareID(Context context) {
		long currenttime_ms = System.currentTimeMillis();
		String generatedId = null;
		try {
			generatedId = Long.toString(currenttime_ms);
			generatedId = generatedId + String.valueOf(getAppVersion(context));
			generatedId = generatedId+ 
					String.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (Exception e) {
			e.printStackTrace();
			generatedId = Long.toString(currenttime_ms);
		}
		
		return generatedId;
	}

	public static String getManufacturer(Context context) {
		String manufacturer = Build.BRAND;
		if (StringUtils.isBlank(manufacturer)) {
			manufacturer = Build.MANUFACTURER;
		}
		// capitalize only upper-cases the first character, so "acme" becomes "Acme".
		return StringUtils.capitalize((StringUtils.isBlank(manufacturer)? context.getString(R.string.unkonwn_constant) : manufacturer));
	}

	public static String getDeviceName(Context context) {
		String deviceName = Build.MODEL;
		if (StringUtils.isBlank(deviceName)) {
			deviceName = Build.DEVICE;
		}
		return ((StringUtils.isBlank(deviceName)) ? context.getString(R.string.unkonwn_constant) : deviceName);
	}

	public static String getCarrierName(Context context) {
		String carrierName = "";
		
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			carrierName = manager.getNetworkOperatorName();
			// Operator names that are blank or contain "null" in any case count as missing, and
			// fall back first to the SIM operator and then to the unknown label; any exception,
			// such as no telephony service, also gives the label.
			if (StringUtils.isBlank(carrierName) || StringUtils.containsIgnoreCase(carrierName, "null")){
				carrierName = manager.getSimOperatorName();
			}

			if (StringUtils.isBlank(carrierName) || StringUtils.containsIgnoreCase(carrierName, "null")){
				carrierName = context.getString(R.string.unkonwn_constant);
			}
		} catch(Exception exc) {
			carrierName = context.getString(R.string.unkonwn_constant);

		}
		return carrierName;
	}

	@SuppressLint("MissingPermission")
	public static String getSimPhoneNumber(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String number = tm.getLine1Number();
			// A blank number and any exception, such as a missing phone-state permission, both
			// give the empty string.
			return StringUtils.isBlank(number) ? Constants.EMPTY : number;

		} catch (Exception exc) {
			return Constants.EMPTY;
		}
	}

	public static String getDisplayCountryDefault() {
		return Locale.getDefault().getCountry();
	}

	public static List<HashMap<String, String>> getDisplayCountries() {
		List<HashMap<String, String>> countries = new ArrayList<HashMap<String, String>>();

		for (final Locale locale : Locale.getAvailableLocales()) {

			final String displayCountry = locale.getDisplayCountry();
			final int countryCode = PhoneUtil.getCountryCodeForRegion(locale.getCountry());

			// Keeps only locales with a two-letter country, a display name and a positive calling
			// code; locales sharing a country, such as en_US and es_US, produce equal maps, which
			// the contains check drops.
			if (StringUtils.isNotBlank(locale.getCountry()) 
					&& StringUtils.isNotBlank(displayCountry) 
					&& locale.getCountry().length() == 2 
					&& countryCode > 0) {
				final HashMap<String, String> country = new HashMap<String, String>();

				country.put(Constants.CODE_REGION, locale.getCountry());
				country.put(Constants.COUNTRY, String.format(DISPLAY_COUNTRY_CODE, displayCountry, countryCode));
				country.put(Constants.NUMBER_EXAMPLE, PhoneUtil.getExampleNumber(locale.getCountry()));

				if (!countries.contains(country)) {
					countries.add(country);
				}
			}
		}

		return countries; 
	}

	/**
	 * Unlike getDisplayCountries, uses the default locale without filtering, so a blank country or
	 * a non-positive code is passed through as is.
	 */
	public static HashMap<String, String> getLocateDefault() {
		final HashMap<String, String> countryInfo = new HashMap<String, String>();

		final int countryCode = PhoneUtil.getCountryCodeForRegion(Locale.getDefault().getCountry() );

		countryInfo.put(Constants.CODE_REGION, Locale.getDefault().getCountry() );
		countryInfo.put(Constants.COUNTRY, String.format(DISPLAY_COUNTRY_CODE, Locale.getDefault().getDisplayCountry(), countryCode));
		countryInfo.put(Constants.NUMBER_EXAMPLE, PhoneUtil.getExampleNumber(Locale.getDefault().getCountry() ));

		return countryInfo;
	}

	public static boolean hideSoftKeyboard(View fromView) {
		InputMethodManager imm = (InputMethodManager) fromView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the return
		// value reports whether the request was handled.
		return imm.hideSoftInputFromWindow(fromView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void hideSoftKeyboard(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static boolean showSoftKeyboard(final View formView) {
		// The keyboard is requested only when the view takes focus; otherwise false is returned
		// without asking the input method manager.
		if (formView.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) formView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			return imm.showSoftInput(formView, InputMethodManager.SHOW_IMPLICIT);
		}

		return false;
	}

	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			// Integer.MIN_VALUE signals that the package could not be found.
			return Integer.MIN_VALUE;
		}
	}

    public static String getVersionName(Context context) {
        PackageInfo pInfo = null;
        String version = "";

        PackageManager manager = context.getPackageManager();

        try {
            pInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }

        if (pInfo != null){
            version = pInfo.versionName;
        }

        return version;
    }

	public static boolean setApplicationLocale(Context context, String localeLanguage) {
		try {
			// Blank input or the default-value resource leaves the configuration untouched but
			// still returns true; false means an exception occurred while applying the locale.
			if (StringUtils.isNotBlank(localeLanguage)
					&& !StringUtils.equalsIgnoreCase(localeLanguage, context.getString(R.string.setting_language_default_value))) {
				Resources resources = context.getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				Configuration conf = resources.getConfiguration();
				conf.locale = new Locale(localeLanguage);
				resources.updateConfiguration(conf, dm);
			}
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	public static void fillDeviceInformation(Context context, Bundle bundle) {
		bundle.putString(EnvironmentUtil.FIELD_DEVICE_TECHNOLOGY, Constants.TECHNOLOGY);
		bundle.putString(EnvironmentUtil.FIELD_DEVICE_MANUFACTURER, EnvironmentUtil.getManufacturer(context));
		bundle.putString(EnvironmentUtil.FIELD_DEVICE_NAME, 	EnvironmentUtil.getDeviceName(context));
		bundle.putString(EnvironmentUtil.FIELD_DEVICE_OPERATOR, EnvironmentUtil.getCarrierName(context));
	}
	
}
