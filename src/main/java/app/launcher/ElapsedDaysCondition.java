package app.launcher;

import java.util.Map;

/**
 * Compares the days since the first launch (the learning period) with "days" through the operator.
 */
public class ElapsedDaysCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String daysStr = params.get(ConditionKeys.ParamKey.days.name());
        if (StringUtils.isEmpty(daysStr)) {
            Logger.w("ElapsedDaysCondition", "days is empty!");
            return false;
        }
        int passed = ComponentFactory.getComponent(OnBoardProgress.class).getDaysSinceFirstLaunch();
        return ComparisonUtils.compareInts(passed, params.get(ConditionKeys.ParamKey.operator.name()),
                Integer.parseInt(daysStr));
    }
}
