/*
 * Keeps each alert switch as a boolean in the default SharedPreferences, named by
 * AlertRegistry.keyFor, so it shares key strings with the registry.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Shared Preference implementation for notification settings store operations.
 */
class SharedPrefAlertSettingsStore extends AlertSettingsStore {
    private Context context;

    public SharedPrefAlertSettingsStore(Context ctx) {
        context = ctx;
    }

    @Override
    public void setAlertEnabled(Alert.AlertCategory category, Alert.AlertSubCategory subcategory, boolean enabled) {
        String key = AlertRegistry.keyFor(category, subcategory);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, enabled);
        // apply writes asynchronously, so the change is visible in memory at once while the disk
        // write finishes later.
        editor.apply();
    }

    @Override
    public boolean isAlertEnabled(Alert.AlertCategory category, Alert.AlertSubCategory subcategory) {
        String key = AlertRegistry.keyFor(category, subcategory);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A pair that was never set reads as false, so every alert counts as disabled until it is
        // switched on.
        boolean retval = prefs.getBoolean(key, false);
        Logger.v("SharedPrefStore", "category [" + category.name() + "] is " + retval);
        return retval;
    }
}
