package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class to manage shared preferences for Data capture
 */
public final class PrefsUtil {

    /**
     * Sets the boolean.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        // apply() writes asynchronously, so a read right after sees the value in memory but it may
        // not be on disk yet.
        editor.putBoolean(key, value).apply();
    }

    /**
     * Gets the boolean.
     *
     * @param context  the context
     * @param key      the key
     * @param defValue the def value
     * @return boolean boolean
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * Sets the int.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value).apply();
    }

    /**
     * Gets the int.
     *
     * @param context  the context
     * @param key      the key
     * @param defValue the def value
     * @return int int
     */
    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    /**
     * Sets the string.
     * 
     * @param context
     *            the context
     * @param key
     *            the key
     * @param value
     *            the value
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value).apply();
    }

    /**
     * Gets the string.
     *
     * @param context  the context
     * @param key      the key
     * @param defValue the def value
     * @return java.lang.String string
     */
    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }
    

    /**
     * Sets the long.
     * 
     * @param context
     *            the context
     * @param key
     *            the key
     * @param value
     *            the value
     */
    public static void setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value).apply();
    }

    /**
     * Gets the long.
     *
     * @param context  the context
     * @param key      the key
     * @param defValue the def value
     * @return long long
     */
    public static long getLong(Context context, String key, long defValue) {
         return getPrefs(context).getLong(key, defValue);
    }
    
    /**
     * Gets the prefs.
     *
     * @param context  the context
     * @return shared preferences
     */
    public static SharedPreferences getPrefs(Context context) {
        // The file name is shared by every accessor here; changing it orphans stored values.
        return context.getSharedPreferences("datacapture_state_store", Context.MODE_PRIVATE);
    }

    /**
     * Gets the editor.
     *
     * @param context the context
     * @return editor
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    /**
     * Checks for key.
     *
     * @param context the context
     * @param key     the key
     * @return true, if successful
     */
    public static boolean hasKey(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    /**
     * Separate from getPrefs so callers can use a file other than the data capture store.
     */
    public static SharedPreferences getNamedPrefs(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
