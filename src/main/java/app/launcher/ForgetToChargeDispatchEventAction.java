package app.launcher;

import android.content.Intent;

import java.util.Map;

/**
 * Sends eventName with the charge reminder state "chargeType=null;batteryLevel=..;remainingHours=.."
 * built from the values GetRemainingHoursAction left in the context params; the receiving rule
 * gets them through needContext.
 */
public class ForgetToChargeDispatchEventAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        String eventName = params.get(ConditionKeys.ParamKey.eventName.name());
        if (StringUtils.isEmpty(eventName)) {
            Logger.w("ForgetToChargeDispatchEventAction", "eventName is empty!");
            return;
        }
        String level = ctx.getParams().get(ResultVariable.currentBatteryLevel.name());
        // Read live when no earlier action left a level in the context params.
        if (level == null) {
            level = String.valueOf(BatteryInfo.getBatteryLevel(ctx.getContext()));
        }
        // There is no fallback here: when absent, the concatenation writes the text "null" as
        // remainingHours.
        String hours = ctx.getParams().get(ResultVariable.remainDurationAsHours.name());

        Intent intent = new Intent(eventName);
        // Makes the receiving rule take the state below through its context.
        intent.putExtra("needContext", "true");
        intent.putExtra(ConditionKeys.StateKey.state.name(),
                "chargeType=null;batteryLevel=" + level + ";remainingHours=" + hours);
        EventUtil.sendEvent(ctx.getContext(), intent);
    }
}
