/*
 * Compares the hours elapsed since the launcher set time stored in the "Install" preferences with
 * the "durationAsHours" parameter, using the operator parameter.
 */
package app.launcher;

import android.content.SharedPreferences;

import java.util.Map;

public class HomeScreenKeptDurationCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        final String tag = "HomeScreenKeptDurationCondition";
        final String durationAsHours = ConditionKeys.ParamKey.durationAsHours.name();
        final String opKey = ConditionKeys.ParamKey.operator.name();
        final String expectedHour = params.get(durationAsHours);
        final String ops = params.get(opKey);

        // Only the duration is checked for null; the operator string is passed to ComparisonUtils
        // as it is.
        if (expectedHour == null) {
            Logger.w(tag, "parameters is not valid!");
            return false;
        }

        final OnBoardManager onBoardManager =
          ComponentFactory.getComponent(OnBoardManager.class);

        // time at which Mobie was set as the default launcher
        long setTimestamp = getLauncherSetTime();

        // A stored time of 0 is the getLong default, so the key was never written and the
        // condition fails.
        if (setTimestamp == 0) {
            Logger.w(tag, "Has not set Mobie as default launcher!");
            return false;
        }

        int expectedHours = Integer.valueOf(expectedHour);

        long now = System.currentTimeMillis();

        // Elapsed hours come from DateUtil.hoursBetween with now passed first, and they are the
        // left operand of the comparison.
        int kept = DateUtil.hoursBetween(now, setTimestamp);

        Logger.d(tag, "ExpectedHours=" + expectedHours + " PassedHours=" + kept);

        return ComparisonUtils.compareInts(kept, ops, expectedHours);
    }

    private long getLauncherSetTime() {
        final PreferencesManager prefsManager =
                ComponentFactory.getComponent(PreferencesManager.class);
        final SharedPreferences prefs = prefsManager.getPreferences("Install");
        final long setTime = prefs.getLong("MobieLauncherSetTime", 0);
        return setTime;
    }
}
