package app.launcher;

import java.util.Date;
import java.util.Map;

/**
 * Holds when the mobile data used over the last durationAsDays whole days (1 when absent) is above
 * maxDataUsageThreshold, in MB. Days without aggregated data count as no usage.
 */
public class DataUsageCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String thresholdStr = params.get(ConditionKeys.ParamKey.maxDataUsageThreshold.name());
        if (StringUtils.isEmpty(thresholdStr)) {
            Logger.w("DataUsageCondition", "maxDataUsageThreshold is empty!");
            return false;
        }
        String daysStr = params.get(ConditionKeys.ParamKey.durationAsDays.name());
        // A non-numeric day count throws instead of falling back to 1.
        int days = StringUtils.isEmpty(daysStr) ? 1 : Integer.parseInt(daysStr);
        // MB to bytes: 100 gives 104857600.
        long threshold = Long.parseLong(thresholdStr) * 1024L * 1024L;

        Date today = DateUtil.today();
        Long[] totals = DailyOverallAggDataAccess.getInstance(conditionContext.getContext())
                .getDataUsageTotals(DateUtil.daysBefore(today, days), today);
        // Index 1 holds the mobile total. No aggregated rows count as 0.
        long mobile = totals[1] == null ? 0 : totals[1];

        Logger.d("DataUsageCondition", "mobile|threshold:" + mobile + "|" + threshold);
        // Strictly above: usage equal to the threshold does not hold.
        return mobile > threshold;
    }
}
