/*
 * Handles storm callbacks for Bluetooth connect events. A start broadcasts the start action and
 * sets bt_storm_start_flag in default shared preferences. A stop broadcasts the stop action only
 * while that flag is set, so a stop is announced only after a recorded start, even across process
 * restarts.
 */
package app.launcher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BluetoothConnectEventStormListener implements StormListener {
    @Override
    public void onStormStarted(EventContext eventContext) {
        Logger.d("BTEventStormListener", "send Storm Start notification. " + eventContext.getIntent().getAction());
        EventUtil.sendAction(eventContext.getContext(), "eca.BT_CONN_EVENT_STORM_START");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(eventContext.getContext());
        // commit() writes synchronously, so the flag is stored before this callback returns.
        prefs.edit().putBoolean("bt_storm_start_flag", true).commit();
    }

    @Override
    public void onStormStopped(EventContext eventContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(eventContext.getContext());
        if (prefs.getBoolean("bt_storm_start_flag", false)) {
            Logger.d("BTEventStormListener", "send Storm Stop notification. " + eventContext.getIntent().getAction());
            EventUtil.sendAction(eventContext.getContext(), "eca.BT_CONN_EVENT_STORM_STOP");
        }
        // Cleared on every stop, so repeated stops after one start send only one stop action.
        prefs.edit().putBoolean("bt_storm_start_flag", false).commit();
    }
}
