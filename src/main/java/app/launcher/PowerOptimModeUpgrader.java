/*
 * Uses the same first-launch window check as the night-mode upgrade. Inside the window it writes
 * control value -1 and the current time to the mode 3, location 0 row of
 * power_optim_mode_action_details; outside it, nothing changes.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Resets the control value of power optimisation mode 3 when the app was installed
 * less than six days (plus up to 20 hours) ago.
 */
public class PowerOptimModeUpgrader {
    private Context context;
    private SharedPreferences preferences;
    private final DatabaseWrapper database;

    public PowerOptimModeUpgrader(Context context, DatabaseWrapper database) {
        this.context = context;
        this.database = database;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void upgrade() {
        long now = System.currentTimeMillis();
        int hour = DateUtil.getHourOfDay();
        long firstLaunchTime = preferences.getLong("pref_isFirstLaunchTime", now);
        int dayNum = DateUtil.daysBetween(now, firstLaunchTime);

        // Example: six days after the first launch, the row is reset at hour 19 but left as is at
        // hour 20.
        if (dayNum < 6 || (dayNum == 6 && hour < 20)) {
            Logger.i("UpgradeDb236", "Mobie has been installed for only " + dayNum + " days, so change setting now");
            setDefaultPowerOptimMode();
        }
    }

    private void setDefaultPowerOptimMode() {
        long time =  System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("control_value", -1);
        values.put("updated_time", time);
        // The update goes through the wrapper, so a corruption error ends the process.
        database.update("power_optim_mode_action_details",
                values, "mode_id = 3 AND location_id = 0", null);
    }
}
