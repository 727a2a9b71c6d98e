package app.launcher;

import java.util.List;
import java.util.Map;

/**
 * Holds when no FORGET_TO_CHARGE alert was logged within the last durationAsHours hours (3 when
 * absent).
 */
public class ForgetToChargeCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        String hoursStr = params.get(ConditionKeys.ParamKey.durationAsHours.name());
        // A value that is not a number throws NumberFormatException; only null or empty falls back
        // to 3 hours.
        int hours = StringUtils.isEmpty(hoursStr) ? 3 : Integer.parseInt(hoursStr);
        // The long literal keeps the product in long arithmetic, e.g. 3 hours gives now minus
        // 10,800,000 ms.
        long since = System.currentTimeMillis() - hours * 3600000L;

        List<Alert> alerts = ComponentFactory.getComponent(AlertManager.class)
                .getAlertsByCategory(Alert.AlertCategory.FORGET_TO_CHARGE);
        if (alerts != null) {
            for (Alert alert : alerts) {
                // Alerts without a log time never block, and an alert logged exactly at the bound
                // still counts.
                if (alert.getLogTime() != null && alert.getLogTime().getTime() >= since) {
                    Logger.d("ForgetToChargeCondition", "notification sent within " + hours + " hours");
                    return false;
                }
            }
        }
        return true;
    }
}
