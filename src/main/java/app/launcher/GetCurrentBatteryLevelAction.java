package app.launcher;

import android.content.Context;

import java.util.Map;

/**
 * Puts the battery level and the estimated remaining hours (rounded, from past usage or else the
 * last 15 minutes) into the context params.
 */
public class GetCurrentBatteryLevelAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        Context context = ctx.getContext();
        int level = BatteryInfo.getBatteryLevel(context);

        PowerEstimation estimate = PowerEstimator.getInstance().estimate(context);
        int leftMinutes = estimate.getPastUsageRemainMinutes();
        // Zero or less means there is no past-usage estimate, so the 15-minute estimate is used.
        if (leftMinutes <= 0) {
            leftMinutes = estimate.getLast15MinRemainMinutes();
        }
        // Rounds half up, e.g. 89 minutes gives 1.48, so 1 hour; 90 minutes gives 1.5, so 2 hours.
        int hours = Math.round(leftMinutes / 60.0F);

        ctx.getParams().put(ResultVariable.currentBatteryLevel.name(), String.valueOf(level));
        ctx.getParams().put(ResultVariable.remainDurationAsHours.name(), String.valueOf(hours));
        Logger.d("GetCurrentBatteryLevelAction", "level|hours:" + level + "|" + hours);
    }
}
