/*
 * Reads the "TurnOnWiFiConnectedTo" string from default shared preferences, which are resolved
 * once at construction, and returns an empty string when it is unset.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WifiConnectedPrefs {

    private SharedPreferences prefs;

    public WifiConnectedPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getWifiConnectedTo() {
        return prefs.getString("TurnOnWiFiConnectedTo", "");
    }
}
