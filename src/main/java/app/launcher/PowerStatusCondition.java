package app.launcher;

import java.util.Map;

/**
 * Holds when "power unplugged" equals the powerUnplugged param (false when absent).
 */
public class PowerStatusCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        // parseBoolean gives false for a missing or non-"true" value, so by default the condition
        // wants the device on the charger.
        boolean expectUnplugged = Boolean.parseBoolean(params.get(ConditionKeys.ParamKey.powerUnplugged.name()));
        boolean unplugged = !BatteryInfo.isCharging(conditionContext.getContext());
        Logger.d("PowerStatusCondition", "unplugged|expected:" + unplugged + "|" + expectUnplugged);
        return unplugged == expectUnplugged;
    }
}
