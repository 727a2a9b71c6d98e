/*
 * Handles storm callbacks for Wi-Fi connect events. A start broadcasts the Wi-Fi storm start
 * action and sets wifi_storm_start_flag in default shared preferences. A stop sends the stop
 * action only while that persisted flag is set, so every stop announcement follows a recorded
 * start.
 */
package app.launcher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WifiStatusChangeEventStormListener implements StormListener {
    @Override
    public void onStormStarted(EventContext eventContext) {
        Logger.d("WiFiStatusChangeEventStormListener", "send Storm Start notification. " + eventContext.getIntent().getAction());
        EventUtil.sendAction(eventContext.getContext(), "eca.WIFI_CONN_EVENT_STORM_START");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(eventContext.getContext());
        // Set on every start, so repeated starts resend the start action but leave a single flag.
        prefs.edit().putBoolean("wifi_storm_start_flag", true).commit();
    }

    @Override
    public void onStormStopped(EventContext eventContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(eventContext.getContext());
        if (prefs.getBoolean("wifi_storm_start_flag", false)) {
            Logger.d("WiFiStatusChangeEventStormListener", "send Storm Stop notification. " + eventContext.getIntent().getAction());
            EventUtil.sendAction(eventContext.getContext(), "eca.WIFI_CONN_EVENT_STORM_STOP");
        }
        // Cleared unconditionally on stop; commit() stores the change synchronously before
        // returning.
        prefs.edit().putBoolean("wifi_storm_start_flag", false).commit();
    }
}
