/*
 * Handles storm callbacks for the power-connected event. A start broadcasts the power storm start
 * action and sets power_storm_start_flag in default shared preferences. A stop sends the end
 * action only if that persisted flag is set, so a stop is announced only after a recorded start.
 */
package app.launcher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PowerEventStormListener implements StormListener {
    @Override
    public void onStormStarted(EventContext eventContext) {
        Logger.d("PowerEventStormListener", "send Storm Start notification. " + eventContext.getIntent().getAction());
        EventUtil.sendAction(eventContext.getContext(), "eca.POWER_PLUG_EVENT_STORM_START");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(eventContext.getContext());
        // Written with commit(), so the flag is stored synchronously before the callback returns.
        prefs.edit().putBoolean("power_storm_start_flag", true).commit();
    }

    @Override
    public void onStormStopped(EventContext eventContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(eventContext.getContext());
        if (prefs.getBoolean("power_storm_start_flag", false)) {
            Logger.d("PowerEventStormListener", "send Storm End notification. " + eventContext.getIntent().getAction());
            EventUtil.sendAction(eventContext.getContext(), "eca.POWER_PLUG_EVENT_STORM_STOP");
        }
        // Reset on every stop, whether or not the stop action was sent, so a later stop without a
        // new start stays silent.
        prefs.edit().putBoolean("power_storm_start_flag", false).commit();
    }
}
