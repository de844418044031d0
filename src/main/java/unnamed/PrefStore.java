/*
 * Keeps app settings in one private SharedPreferences file named after the package. get and put
 * check the runtime type in the same order, so a value stored as an Integer must be read back with
 * an Integer default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App preferences. The type of the default (or of the value) picks how a key is read and stored:
 * Boolean, Float, Integer, Long or String.
 */
public class PrefStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * If a key was stored as a different type than the default's, SharedPreferences throws
     * ClassCastException.
     */
    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = prefs(context);
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        }
        // Any other default, such as a Double, is read as a string through toString and returned
        // as a String. A null default gives null when the key is missing.
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Writes use the same fallback, so a Double is stored as text. A null value removes
            // the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply changes memory at once and writes to disk in the background.
        editor.apply();
    }
}
