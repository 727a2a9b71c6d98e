package app.launcher;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Map;

/**
 * Holds when "scanning always available" equals the wifiScanningSetting param (false when absent).
 * Before API 18 the setting does not exist and the condition fails.
 */
public class WifiScanningCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        // isScanAlwaysAvailable exists from API 18. Below that this returns false, even when false
        // is expected.
        if (Build.VERSION.SDK_INT < 18) {
            return false;
        }
        boolean expected = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.wifiScanningSetting.name()));
        // The application context is used so the service does not keep an activity alive.
        WifiManager wifi = (WifiManager) conditionContext.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        boolean scanning = wifi.isScanAlwaysAvailable();
        Logger.d("WifiScanningCondition", "scanning|expected:" + scanning + "|" + expected);
        return scanning == expected;
    }
}
