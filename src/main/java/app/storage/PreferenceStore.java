/*
 * Reads and writes strings in one private SharedPreferences file, looked up again from the given
 * context on every call.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's shared preferences. read gives null for a key never written.
 */
public class PreferenceStore {
    private static final String NAME = "preference_store";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String read(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void write(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }
}
