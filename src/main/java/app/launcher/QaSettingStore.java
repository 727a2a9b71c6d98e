/*
 * Reads and sets the "qa_setting_enabled" flag in the default shared preferences, where it is
 * false until set.
 */
package app.launcher;

import android.content.Context;
import android.preference.PreferenceManager;

public class QaSettingStore {
    private Context context;
    private boolean enabled = true;

    public QaSettingStore(Context context) {
        this.context = context;
        enabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("qa_setting_enabled", false);
    }

    public void enableQaSetting() {
        // Writes only when the flag read at construction was false; commit saves the change
        // synchronously.
        if (!enabled) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("qa_setting_enabled", true).commit();
        }
    }
}
