package app.launcher;

import app.launcher.ConditionKeys.ParamKey;

import java.util.Map;

/**
 * check whether the current battery level lies within (or outside, depending on
 * the "within" parameter) the given lower and upper bounds
 **/
public class BatteryLevelBetweenCondition implements EventCondition {
    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        int level = BatteryDrainForecaster.getAdjustedBatteryLevel(context.getContext());
        // Both bounds are required; a missing or non-numeric value throws from parseInt.
        int upperBound = Integer.parseInt(params.get(ParamKey.batteryReceiverStartUpperBound.toString()));
        int lowerBound = Integer.parseInt(params.get(ParamKey.batteryReceiverStartLowerBound.toString()));
        boolean within = Boolean.parseBoolean(params.get(ParamKey.within.toString()));

        // Both bounds are inclusive: with bounds 20 and 40, levels 20 and 40 count as within.
        boolean withinResult = (level <= upperBound && level >= lowerBound) ? true : false;
        Logger.d("BatteryLevelBetweenCondition", "level: " + level + " upperBound: " + upperBound
                + " lowerBound: " + lowerBound + " within: " + within);
        // within=false inverts the test, so the condition holds when the level is outside the
        // range.
        return withinResult == within;
    }
}
