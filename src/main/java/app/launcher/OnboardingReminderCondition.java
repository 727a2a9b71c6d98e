package app.launcher;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds when no screen start was logged over the last "days" days (1 when absent), i.e. Mobie was
 * not launched; the install must be at least that old.
 */
public class OnboardingReminderCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String daysStr = params.get(ConditionKeys.ParamKey.days.name());
        int days = StringUtils.isEmpty(daysStr) ? 1 : Integer.parseInt(daysStr);

        OnBoardProgress progress = ComponentFactory.getComponent(OnBoardProgress.class);
        // A younger install never holds, so new users are not reminded before a full window has
        // passed.
        if (progress.getDaysSinceFirstLaunch() < days) {
            return false;
        }
        Date now = new Date();
        // The window is [now - days, now], e.g. days=2 looks back 48 hours.
        List<Analytics.UsageLogEntry> starts = Analytics.getInstance()
                .queryLogsForAction(new Date(now.getTime() - days * DateUtil.MS_PER_DAY), now, Analytics.ActionType.ON_START);
        boolean notLaunched = starts == null || starts.isEmpty();
        Logger.d("OnboardingReminderCondition", "not launched in " + days + " days: " + notLaunched);
        return notLaunched;
    }
}
