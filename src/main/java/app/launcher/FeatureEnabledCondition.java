package app.launcher;

import java.util.Map;

/**
 * Holds when "address based locations can be used" (API 18 or later with location service on)
 * equals the isEnabled param (false when absent).
 */
public class FeatureEnabledCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        boolean expected = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.isEnabled.name()));
        boolean enabled = LocationSetupUtil.isJellyBeanMr2OrLater() && LocationSetupUtil.isLocationEnabled();
        Logger.d("FeatureEnabledCondition", "enabled|expected:" + enabled + "|" + expected);
        return enabled == expected;
    }
}
