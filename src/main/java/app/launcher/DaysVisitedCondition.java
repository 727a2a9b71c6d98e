/*
 * Compares the low-battery count from DailyOverallAggDataAccess over roughly the last ten days,
 * keyed by day number, with the numeric "days" parameter.
 */
package app.launcher;

import java.util.Date;
import java.util.Map;

public class DaysVisitedCondition implements EventCondition {
    @Override
    public boolean evaluate(EventContext conditionContext, Map<String, String> params) {
        String daysStr =  params.get(ConditionKeys.ParamKey.days.name());
        String optrStr = params.get(ConditionKeys.ParamKey.operator.name());

        int days = Integer.valueOf(daysStr);

        //10天之前
        long past = System.currentTimeMillis() - 10 * 24 * 3600 * 1000;

        //10天的电池事件总数
        DailyOverallAggDataAccess dailyData =
                DailyOverallAggDataAccess.getInstance(conditionContext.getContext());

        // The window runs from the day number of now minus 864,000,000 ms to today's day number;
        // 10*24*3600*1000 fits within int range.
        int currentDayNumber = DateUtil.getDay(new Date());
        int firstDayNumber = DateUtil.getDay(new Date(past));

        int total = dailyData.getLowBatteryTimes(firstDayNumber, currentDayNumber);

        return ComparisonUtils.compareInts(total, optrStr, days);
    }
}
