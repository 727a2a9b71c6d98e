package app.launcher;

import java.util.Map;

/**
 * Holds when "Wi-Fi enabled" equals the wifiStatus param (false when absent).
 */
public class WifiStatusCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        boolean expected = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.wifiStatus.name()));
        boolean enabled = NetworkUtils3.isWifiEnabled(conditionContext.getContext());
        Logger.d("WifiStatusCondition", "enabled|expected:" + enabled + "|" + expected);
        return enabled == expected;
    }
}
