/*
 * Holds one integer constant in a public static final field.
 */
package app.ids;

public final class AppLayoutIds {

    public static final int layoutId = 0x7f0401a5;

}
