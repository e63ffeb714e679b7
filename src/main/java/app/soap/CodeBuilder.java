/*
 * Static helpers that join values with semicolons, turn a numeric status into a localized message
 * through ReturnCode, and gate work on a connection check that shows a toast when isConnected
 * answers false.
 */
package app.soap;

import android.content.Context;
import android.widget.Toast;

import br.com.unipassbra.android.R;
import br.com.dalmevio.android.type.ReturnCode;

public class CodeBuilder {

    public static boolean isConnected(Context ctx) {
        return true;
    }

    /**
     * Puts ";" between values and none at the ends: join("a", "b", "c") gives "a;b;c". One value
     * gives itself, no values give "", and a null element is appended as "null".
     */
    public static String join(String... values) {
        String result = "";
        boolean first = true;
        for (String value : values) {
            if (!first)
                result += ";";
            first = false;
            result += value;
        }
        return result;
    }

    public static String describe(Context ctx, Integer status) {
        // ReturnCode.getType maps the status to a type whose getMessage is a string resource id,
        // resolved here against ctx.
        return ctx.getString(ReturnCode.getType(status).getMessage());
    }

    public static boolean checkConnection(Context ctx) {
        if (!isConnected(ctx)) {
            Toast.makeText(ctx, ctx.getString(R.string.NO_INTERNET_CONNECTION_501), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
