/*
 * Holds one integer constant in a public static final field.
 */
package app.ids;

public final class AppResourceIds {

    public static final int resourceId = 0x7f070063;

}
