/*
 * Loads typefaces from assets under "fonts/" and keeps each one behind a SoftReference keyed by
 * file name. A font is read once and reloaded only after the garbage collector clears it. The
 * lookup and load both run under a lock on the shared table.
 */
package app.soap;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * Caches typefaces loaded from the assets' fonts folder.
 */
public class FontCache {

    private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();
    public static String defaultFontName = "BradescoSans-Bold.ttf";

    public static Typeface getTypeface(Context context, String fontname) {
        Typeface tf = null;
        synchronized (fontCache) {

            if (fontCache.get(fontname) != null) {
                SoftReference<Typeface> ref = fontCache.get(fontname);
                if (ref.get() != null) {
                    tf = ref.get();
                    return tf;
                }
            }

            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontname);
            fontCache.put(fontname, new SoftReference<Typeface>(tf));
        }
        return tf;
    }
}
