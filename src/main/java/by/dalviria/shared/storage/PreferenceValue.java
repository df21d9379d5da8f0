/*
 * Holds one value in the private "persistence.preferences" file, reading it on the first get and
 * caching it after that. Subclasses supply only how to load and save under a key. A revision
 * stored under "revision_" plus the key guards the format: when it differs from the constructor's
 * revision, the stored value is overwritten with the default. set writes through immediately and
 * marks the cache loaded.
 */
package by.dalviria.shared.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lazily loaded value stored in shared preferences; a changed revision resets it to the default
 *
 */
abstract class PreferenceValue<ValueType> {
    private Context context;
    private String key;
    private int revision;
    private ValueType value;
    private boolean loaded;

    PreferenceValue(final Context context, final String key, final int revision, final ValueType defaultValue) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.revision = revision;
        value = defaultValue;
    }

    protected abstract ValueType load(final SharedPreferences preferences, final String key, final ValueType defaultValue);
    protected abstract void save(final SharedPreferences.Editor editor, final String key, final ValueType value);

    public ValueType get() {
        if (!loaded) {
            final SharedPreferences preferences = context.getSharedPreferences("persistence.preferences", Context.MODE_PRIVATE);

            // A missing revision reads as 0, so any nonzero revision resets the value on first
            // use.
            final int revisionValue = preferences.getInt("revision_" + key, 0);
            if (revision == revisionValue) {
                value = load(preferences, key, value);
            } else {
                set(value);
                // The revision is recorded after set, so the reset happens only once per revision
                // change.
                preferences.edit().putInt("revision_" + key, revision).apply();
            }
            loaded = true;
        }
        return value;
    }

    public void set(final ValueType value) {
        loaded  = true;
        this.value = value;
        final SharedPreferences.Editor editor = context.getSharedPreferences("persistence.preferences", Context.MODE_PRIVATE).edit();
        try {
            save(editor, key, value);
        } finally {
            editor.apply();
        }
    }
}
