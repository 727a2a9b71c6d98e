package app.launcher;

import java.util.List;
import java.util.Map;

/**
 * Adds the low battery alert (FORGET_TO_CHARGE, LOW_BATTERY) with the state
 * "batteryLevel=..;remainingHours=.." from the context params, or the state param (for example
 * LOW_BATTERY_REBOOTED); an existing low battery alert is updated instead.
 */
public class LowBatteryNotificationAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        String state = params.get(ConditionKeys.StateKey.state.name());
        if (state == null) {
            // Level stored by a preceding condition; read live when none stored it.
            String level = ctx.getParams().get(ResultVariable.currentBatteryLevel.name());
            if (level == null) {
                level = String.valueOf(BatteryInfo.getBatteryLevel(ctx.getContext()));
            }
            // remainingHours becomes "null" when no value was stored, e.g.
            // "batteryLevel=15;remainingHours=null".
            state = "batteryLevel=" + level + ";remainingHours="
                    + ctx.getParams().get(ResultVariable.remainDurationAsHours.name());
        }
        String priority = params.get(ConditionKeys.StateKey.priority.name());

        AlertManager alertManager = ComponentFactory.getComponent(AlertManager.class);
        List<Alert> alerts = alertManager.getAlertsByCategory(Alert.AlertCategory.FORGET_TO_CHARGE);
        if (alerts != null) {
            for (Alert old : alerts) {
                // Only the first LOW_BATTERY alert is updated; its priority and trigger event stay
                // as they were.
                if (old.getSubCategory() == Alert.AlertSubCategory.LOW_BATTERY) {
                    old.setState(state);
                    alertManager.updateAlert(Alert.AlertChannel.BACKEND, old);
                    return;
                }
            }
        }
        Alert alert = new Alert();
        alert.setCategory(Alert.AlertCategory.FORGET_TO_CHARGE);
        alert.setSubCategory(Alert.AlertSubCategory.LOW_BATTERY);
        alert.setState(state);
        // Priority defaults to 2; a non-numeric param throws.
        alert.setPriority(StringUtils.isEmpty(priority) ? 2 : Integer.parseInt(priority));
        alert.setTriggerEvent(ctx.getIntent().getAction());
        alertManager.addAlert(Alert.AlertChannel.BACKEND, alert);
    }
}
