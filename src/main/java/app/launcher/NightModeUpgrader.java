/*
 * Sets night-mode defaults for early installs. When the first launch is less than six days back,
 * or exactly six days back before hour 20, the mode 0 row for location 0 gets control value -1 and
 * night hours 22 to 6 are stored. Later installs only get hours 0 to 6, and only when no start
 * hour is stored yet.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NightModeUpgrader {
    private Context context;
    private SharedPreferences preferences;
    private final DatabaseWrapper database;

    public NightModeUpgrader(Context context, DatabaseWrapper database) {
        this.context = context;
        this.database = database;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void upgrade() {
        long now = System.currentTimeMillis();
        int hour = DateUtil.getHourOfDay();
        long firstLaunchTime = preferences.getLong("pref_isFirstLaunchTime", now);
        int dayNum = DateUtil.daysBetween(now, firstLaunchTime);

        // Example: dayNum 6 at 19:00 takes this branch, while dayNum 6 at 20:00, or dayNum 7 at
        // any hour, takes the else branch.
        if (dayNum < 6 || (dayNum == 6 && hour < 20)) {
            Logger.i("UpgradeDb238", "Mobie has been installed for only " + dayNum + " days, so change setting now");
            setDefaultNightMode();
        } else {
            if (!preferences.contains("power_optimization_night_mode_start_hr")) {
                // Each put is committed on its own and synchronously, before the next one.
                preferences.edit().putInt("power_optimization_night_mode_start_hr", 0).commit();
                preferences.edit().putInt("power_optimization_night_mode_stop_hr", 6).commit();
            }
        }
    }

    private void setDefaultNightMode() {
        long time =  System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("control_value", -1);
        values.put("updated_time", time);
        database.update("power_optim_mode_action_details",
                values, "mode_id = 0 AND location_id = 0", null);
        preferences.edit().putInt("power_optimization_night_mode_start_hr", 22).commit();
        preferences.edit().putInt("power_optimization_night_mode_stop_hr", 6).commit();
    }
}
