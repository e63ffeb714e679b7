/*
 * Holds fixed integer identifiers for list, detail and main layouts.
 */
package app.res2;

public final class AttrIds
{
    public static final int LAYOUT_LIST    = 2130968628;
    public static final int LAYOUT_DETAIL  = 2130969221;
    public static final int LAYOUT_MAIN    = 2130969470;
}
