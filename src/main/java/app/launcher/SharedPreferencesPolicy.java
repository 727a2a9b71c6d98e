/*
 * Policy store over the global_policy shared preferences, the file that PolicyManager2.applyPolicy
 * writes. Each lookup joins type and key with an underscore, so getBoolean("clientManager",
 * "blocklocationdata", true) reads clientManager_blocklocationdata. Every read and write catches
 * all exceptions and logs them: getters return the default, and setters drop the write.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPreferencesPolicy implements PreferenceStore {

    private SharedPreferences prefs;

    SharedPreferencesPolicy(Context context) {
        prefs = context.getSharedPreferences("global_policy", Context.MODE_PRIVATE);
    }

    /**
     * A value stored under this key with another type, such as a String, makes SharedPreferences
     * throw ClassCastException, which is caught here and answered with defaultValue.
     */
    @Override
    public int getInt(String type, Object key, int defaultValue) {
        try {
            return prefs.getInt(buildKey(type, key), defaultValue);
        } catch (Exception e) {
            Logger.e("PolicyImpl", "Exception in getting policy as an int value."
                    + buildKey(type, key), e);
            return defaultValue;
        }
    }

    @Override
    public boolean getBoolean(String type, Object key, boolean defaultValue) {
        try {
            return prefs.getBoolean(buildKey(type, key), defaultValue);
        } catch (Exception e) {
            Logger.e("PolicyImpl", "Exception in getting policy as a boolean value."
                    + buildKey(type, key), e);
            return defaultValue;
        }
    }

    @Override
    public String getString(String type, Object key, String defaultValue) {
        try {
            return prefs.getString(buildKey(type, key), defaultValue);
        } catch (Exception e) {
            Logger.e("PolicyImpl", "Exception in getting policy as a string value."
                    + buildKey(type, key), e);
            return defaultValue;
        }

    }

    @Override
    public void putInt(String type, String key, int value) {
        try {
            // commit writes to disk synchronously on the calling thread before returning.
            prefs.edit().putInt(buildKey(type, key), value).commit();
        } catch (Exception e) {
            Logger.e("PolicyImpl", "Exception in setting policy as an int value."
                    + buildKey(type, key), e);
        }
    }

    @Override
    public void putBoolean(String type, String key, boolean value) {
        try {
            prefs.edit().putBoolean(buildKey(type, key), value).commit();
        } catch (Exception e) {
            Logger.e("PolicyImpl", "Exception in setting policy as a boolean value."
                    + buildKey(type, key), e);
        }
    }

    /**
     * The key is turned into text by concatenation, so a null type or key becomes the text "null"
     * in the joined name.
     */
    private String buildKey(String type, Object key) {
        return type + "_" + key;
    }
}
