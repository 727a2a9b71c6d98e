package app.launcher;

import java.util.Map;

/**
 * Holds when Mobie is not the default launcher and at least onBoardDay days (0 when absent) have
 * passed since the first launch.
 */
public class HomeScreenOnBoardCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String dayStr = params.get(ConditionKeys.ParamKey.onBoardDay.name());
        // A value that is not a number throws; when absent, 0 makes the condition hold from the
        // first day.
        int day = StringUtils.isEmpty(dayStr) ? 0 : Integer.parseInt(dayStr);
        // While Mobie is the default launcher this never holds, whatever the day count.
        if (LauncherUtils.isDefaultLauncher(conditionContext.getContext())) {
            return false;
        }
        int passed = ComponentFactory.getComponent(OnBoardProgress.class).getDaysSinceFirstLaunch();
        Logger.d("HomeScreenOnBoardCondition", "days passed|onBoardDay:" + passed + "|" + day);
        return passed >= day;
    }
}
