/*
 * Replaces the typeface of text widgets with font files bundled in the assets "fonts/" folder,
 * keeping the bold or italic style each widget already had. applyFont(View) walks a view tree,
 * getFontForStyle picks a file name for the widget's current style, getFont loads that file once
 * into a shared cache, and applyFont(View, Typeface) sets the result on the widget.
 */
package br.com.dalmevio.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class FontUtil
{

  public static String GOTHAM_ROUND_BOOK = "gotham_round_book.ttf";
  public static String GOTHAM_ROUND_BOOK_BOLD = "GothamRnd_Bold.ttf";
  public static String GOTHAM_ROUND_BOOK_BOLD_ITA = "GothamRnd_Bold.ttf";
  /**
   * These names are public and mutable; getFont caches by name, so reassigning one loads the new
   * file on the next lookup.
   */
  public static String GOTHAM_ROUND_BOOK_ITA = "gotham_round_book.ttf";

  /**
   * Soft references let the runtime reclaim fonts under memory pressure; getFont reloads an entry
   * that was cleared.
   */
  private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();
  private static String TAG = "FontUtil";

  public static void applyFont(View view)
  {
    try
    {
      // Groups recurse into each child, and each recursive call has its own catch, so a failing
      // child does not stop its siblings.
      if (view instanceof ViewGroup)
      {
        ViewGroup viewGroup = (ViewGroup)view;

        for (int i = 0; i < viewGroup.getChildCount(); ++i)
        {
          applyFont(viewGroup.getChildAt(i));
        }
      }
      else
        if (view instanceof EditText)
        {
          // A widget with no typeface is treated as style 0, the normal style.
          applyFont(
              view,
              getFontForStyle(
                  view.getContext(),
                  ((EditText) view).getTypeface() == null ? 0 : ((EditText) view)
                      .getTypeface()
                      .getStyle()));
    }
      else
        if (view instanceof CheckBox)
        {
          applyFont(
              view,
              getFontForStyle(
                  view.getContext(),
                  ((CheckBox) view).getTypeface() == null ? 0 : ((CheckBox) view).getTypeface()
                      .getStyle()));
        }
        else
          if (view instanceof Button)
          {
            applyFont(
                view,
                getFontForStyle(
                    view.getContext(),
                    ((Button) view).getTypeface() == null ? 0 : ((Button) view).getTypeface()
                        .getStyle()));
          }
          else
            if (view instanceof TextView)
            {
              applyFont(
                  view,
                  getFontForStyle(
                      view.getContext(),
                      ((TextView) view).getTypeface() == null ? 0 : ((TextView) view)
                          .getTypeface()
                          .getStyle()));
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public static void applyFont(View view, Typeface glyph)
  {
    // A null typeface, as returned for unknown styles, leaves the view unchanged, and views
    // outside the TextView family are ignored.
    if (glyph != null)
    {
      try
      {
        if (view instanceof EditText)
        {
          ((EditText) view).setTypeface(glyph);
        }
        else
          if (view instanceof CheckBox)
          {
            ((CheckBox) view).setTypeface(glyph);
          }
          else
            if (view instanceof Button)
            {
              ((Button) view).setTypeface(glyph);
            }
            else
              if (view instanceof EditText)
              {
                ((EditText) view).setTypeface(glyph);
              }
              else
                if (view instanceof TextView)
                  ((TextView) view).setTypeface(glyph);
      }
      catch (Exception localException)
      {
        Log.e(
            TAG,
            String.format("Error occured when trying to apply %s font for %s view",
                new Object[] { glyph.toString(), view }));

        localException.printStackTrace();
      }
    }
  }

  public static Typeface getFontForStyle(Context context, int style)
  {
    // Values 0 to 3 match Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC; any other style returns
    // null.
    if (style == 0)
      return getFont(context, GOTHAM_ROUND_BOOK);
    if (style == 1)
      return getFont(context, GOTHAM_ROUND_BOOK_BOLD);
    if (style == 2)
      return getFont(context, GOTHAM_ROUND_BOOK_ITA);
    if (style == 3)
      return getFont(context, GOTHAM_ROUND_BOOK_BOLD_ITA);

    return null;
  }

  public static Typeface getFont(Context context, String name)
  {
    // Locking the whole lookup keeps two threads from both loading and storing the same font.
    synchronized (fontCache)
    {
      if (fontCache.get(name) != null)
      {
        SoftReference<Typeface> reference = fontCache.get(name);

        if (reference.get() != null)
        {
          return reference.get();
        }
      }

      // Throws if the asset is missing; applyFont(View) catches and prints the error, so the view
      // keeps its old font.
      Typeface tf = Typeface.createFromAsset(context.getAssets(), new StringBuilder().append(
          "fonts/")
          .append(name).toString());

      fontCache.put(name, new SoftReference<Typeface>(tf));

      return tf;
    }
  }
}
