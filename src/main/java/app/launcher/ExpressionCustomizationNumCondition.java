/*
 * Compares the count of recent collection events from DataUsageUtils with the
 * "expressionCustomizedNum" parameter, using the operator parameter.
 */
package app.launcher;

import java.util.Map;

public class ExpressionCustomizationNumCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {

        String expectedNumStr =  params.get(ConditionKeys.ParamKey.expressionCustomizedNum.name());
        String optrStr = params.get(ConditionKeys.ParamKey.operator.name());

        // An absent or empty target fails the condition before parsing; a non-numeric one still
        // throws NumberFormatException.
        if (StringUtils.isEmpty(expectedNumStr)) {
            return false;
        }

        int expectedNum = Integer.valueOf(expectedNumStr);

        int usageCount = DataUsageUtils.countRecentCollectionEvents();

        Logger.d("ExpressionCustomizationNumCondition", "usageCount is " + usageCount
                + ", but expectedNum is " + expectedNum);

        return ComparisonUtils.compareInts(usageCount, optrStr, expectedNum);
    }
}
