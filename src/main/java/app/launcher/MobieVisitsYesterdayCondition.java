/*
 * Counts Analytics ON_START entries between yesterday and today for the activity type at the
 * default home page, and compares that count with the "mobieVisits" parameter. The count is also
 * published in the context params under the mobieVisits result variable.
 */
package app.launcher;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MobieVisitsYesterdayCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        final String tag = "MobieVisitsYesterdayCondition";

        boolean b = false;

        final String mobieVisits = ConditionKeys.ParamKey.mobieVisits.name();
        final String opKey = ConditionKeys.ParamKey.operator.name();
        final String expectedVisits = params.get(mobieVisits);
        final String ops = params.get(opKey);

        if (expectedVisits == null) {
            Logger.w(tag, "parameters is not valid!");
            return false;
        }

        // Integer.valueOf throws NumberFormatException on a non-numeric target.
        int expected = Integer.valueOf(expectedVisits);

        final OnBoardProgress onboardProgress =
                ComponentFactory.getComponent(OnBoardProgress.class);

        long installTime = onboardProgress.getInstallTime();

        Date now = DateUtil.today();
        Date yesterday = DateUtil.daysBefore(now, 1);

        // An install newer than yesterday's time skips the query and returns false, so no count is
        // published.
        if (installTime <= yesterday.getTime()) {
            int current = LauncherUtils.getDefaultHomePage();
            // The default home page position picks the activity type through
            // LauncherUtils.homeScreenByPosition.
            Analytics.ActivityType activityType =
                    LauncherUtils.homeScreenByPosition.get(current);

            List<Analytics.UsageLogEntry> logEntries = Analytics.getInstance()
                    .queryLogs(yesterday, now, activityType, Analytics.ActionType.ON_START);

            int visited = 0;

            if (logEntries != null) {
                // A null log list counts as zero visits.
                visited = logEntries.size();
            }

            conditionContext.getParams().put(ResultVariable.mobieVisits.name(), "" + visited);
            b = ComparisonUtils.compareInts(visited, ops, expected);

            Logger.d(tag, "Expected Visits=" + expected + "Visited = " + visited);
        }

        return b;
    }

}
