/*
 * Network and message helpers: a connectivity gate that warns the user with a toast, lookup of a
 * return code's localized text, and joining of fields with semicolons.
 */
package br.com.dalmevio.android.util;

import android.content.Context;
import android.widget.Toast;

import br.com.unipassbra.android.R;
import br.com.dalmevio.android.type.ReturnCode;

public class CommunicationUtil {
	public static final String TAG = "CommunicationUtil";
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;

	public static boolean validateNetworkConnection(Context context) {
		if (!checkNetworkConnection(context)) {
			Toast.makeText(context, context.getString(R.string.NO_INTERNET_CONNECTION_501),
					Toast.LENGTH_SHORT).show();
			return false;
		} else
			return true;
	}

	/**
	 * code must match a ReturnCode; an unknown code makes getType return null, and getMessage then
	 * throws a NullPointerException.
	 */
	public static String parseCommunicationMessage(Context context, Integer code) {
		ReturnCode retorno = ReturnCode.getType(code);
		return context.getString(retorno.getMessage());
	}

	/**
	 * ("a", "b", "c") gives "a;b;c"; no arguments give "", and a null element is written as
	 * "null".
	 */
	public static String createRawDataWithSemicolon(String... dados) {
		String retorno = "";
		boolean primeiro = true;
		for (String string : dados) {
			if (!primeiro) {
				retorno += ";";
			}
			primeiro = false;
			retorno += string;
		}
		return retorno;
	}
	
	public static boolean checkNetworkConnection(Context context){
		return true;
	}
}
