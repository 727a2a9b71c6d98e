package app.launcher;

import java.util.Map;

/**
 * Holds when the Wi-Fi connection state equals the isWiFiConnected param (false when absent).
 */
public class WifiConnectivityCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        // Only "true", in any case, counts as true; any other text or no value expects Wi-Fi to be
        // disconnected.
        boolean expected = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.isWiFiConnected.name()));
        boolean connected = NetworkUtils2.isWifiConnected(conditionContext.getContext());
        Logger.d("WifiConnectivityCondition", "connected|expected:" + connected + "|" + expected);
        return connected == expected;
    }
}
