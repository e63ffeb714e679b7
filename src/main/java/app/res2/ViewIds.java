/*
 * Holds fixed integer identifiers for the title and subtitle views.
 */
package app.res2;

public final class ViewIds
{
    public static final int VIEW_TITLE    = 2131165281;
    public static final int VIEW_SUBTITLE = 2131165282;

}
