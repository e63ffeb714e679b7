package app.host;

/**
 * Every setter and reader of the owner tag must share this key.
 */
public final class ViewTagKeys {

    // Resource id under which the owner is stored as a view tag
    public static final int tagKey = 2131297006;
}
