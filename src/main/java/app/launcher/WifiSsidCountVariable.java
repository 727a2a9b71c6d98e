/*
 * Counts the Wi-Fi networks saved on the device through WifiManager.getConfiguredNetworks and
 * returns the number as a string. The count stays "0" when the list is null, empty or unavailable.
 */
package app.launcher;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiSsidCountVariable implements ValueProvider {
    private final Context context;

    public WifiSsidCountVariable(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        int count = 0;
        try {
            // Uses the application context's Wi-Fi service. Any exception, such as a
            // SecurityException from the configured-networks call, is logged at info level and
            // leaves the count at 0.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> userConfigs = manager.getConfiguredNetworks();
            if (userConfigs != null && userConfigs.size() > 0) {
                count = userConfigs.size();
            }
        } catch (Exception e) {
            Logger.i("WifiSSIDCountVariableImpl", "Cannot get user's wifi usage history");
        }
        return count + "";
    }
}
