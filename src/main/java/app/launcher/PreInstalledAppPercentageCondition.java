/*
 * Compares the share of cached apps not counted by countUserApps, as a whole-number percentage,
 * with the "preInstalledAppPercentage" parameter.
 */
package app.launcher;

import java.util.Map;

public class PreInstalledAppPercentageCondition implements EventCondition {
    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {

        String preInstalledPercentageStr =
          params.get(ConditionKeys.ParamKey.preInstalledAppPercentage.name());
        String optrStr = params.get(ConditionKeys.ParamKey.operator.name());
        // The threshold is parsed before the empty-cache check, so a non-numeric threshold throws
        // even when the cache is empty.
        int threshold = Integer.valueOf(preInstalledPercentageStr);

        int totalAppNum =
          (ComponentFactory.getComponent(IconLoader.class)).getCacheSize();
        // Example: a cache of 40 with 10 from countUserApps gives 30, which becomes 75 percent
        // below.
        int preInstalledAppNum =
          totalAppNum - (ComponentFactory.getComponent(IconLoader.class)).countUserApps();

        Logger.d("PreInstalledAppPercentageCondition", "preInstalledAppNum|totalAppNum|threshold:"
                + preInstalledAppNum + "|" + totalAppNum + "|" + threshold);

        if (totalAppNum == 0) {
            return false;
        }

        // Integer division truncates before rounding, so 2 of 3 apps gives 66; an empty cache
        // does not satisfy the condition.
        int preInstalledAppPercentage = Math.round(preInstalledAppNum * 100 / totalAppNum);

        return ComparisonUtils.compareInts(preInstalledAppPercentage, optrStr, threshold);
    }

}
