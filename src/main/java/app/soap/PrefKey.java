/*
 * Names three preferences, each with a numeric id and a storage key string. fromId turns a stored
 * id back into its constant.
 */
package app.soap;

public enum PrefKey {
    APP_LANGUAGE(0L, "pref_key_application_Language"),
    DEFAULT_PHRASE_TYPE(1L, "pref_key_default_phrase_type"),
    AUTO_DESTROY(2L, "pref_key_application_autodestroy");

    private String key;
    private Long id;

    PrefKey(long id, String key) {
        this.key = key;
        this.id = id;
    }

    public static PrefKey fromId(long id) {
        for (PrefKey prefKey : PrefKey.values()) {
            if (prefKey.getId() == id) {
                return prefKey;
            }
        }

        // An id with no constant, e.g. 3, gives null.
        return null;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
