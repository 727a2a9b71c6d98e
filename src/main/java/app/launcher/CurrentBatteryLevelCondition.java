/*
 * Compares the device's current battery level against the numeric "currentBatteryLevel" parameter,
 * using the operator parameter.
 */
package app.launcher;

import android.content.Context;

import java.util.Map;

/**
 * This class is used for comparing current battery level with specified one in condition
 */
public class CurrentBatteryLevelCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {

        String currentBatteryLevelStr = params.get(ConditionKeys.ParamKey.currentBatteryLevel.name());
        String operatorStr = params.get(ConditionKeys.ParamKey.operator.name());

        // Integer.valueOf throws NumberFormatException if the parameter is missing or not numeric,
        // and nothing here catches it.
        int expected = Integer.valueOf(currentBatteryLevelStr);
        Context context = conditionContext.getContext();
        int threshold = BatteryInfo.getBatteryLevel(context);

        Logger.d("CurrentBatteryLevelCondition", "currentBatteryLevel|threshold" + threshold + "|"
                + expected);

        // The live level is the left operand: with a level of 15 and a configured 20, the operator
        // is applied as 15 against 20.
        return ComparisonUtils.compareInts(threshold, operatorStr, expected);
    }

}
