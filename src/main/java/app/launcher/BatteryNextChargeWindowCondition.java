/*
 * Works out a look-ahead of remainHour hours, taken from policy params or, when the policy omits
 * it, from the event context. It then asks ChargeWindowForecaster for charge windows between now
 * and the end of that span. The condition holds only when no window has at least chargeTimes
 * charges. As side effects it writes the battery state into the context params and, when a
 * qualifying window is found, stores the minutes until that window under durationAsMinutes.
 */
package app.launcher;

import app.launcher.ConditionKeys.ParamKey;
import app.launcher.ConditionKeys.StateKey;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * check that no charge window with at least the required charge times is expected
 * in the remaining hours from now on
 **/
public class BatteryNextChargeWindowCondition implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        boolean isTrue = false;

        // Null or empty params end with false before anything is written to the context.
        if (params == null || params.size() == 0) {
            Logger.w("BatteryNextChargeWindowCondition", "conditionParameters is empty!");
            return false;
        }

        // add device state list to compare
        int stateKey = BatteryInfo.getBatteryState(context.getContext());
        Map<String, String> contextParams = context.getParams();
        contextParams.put(StateKey.state.name(), String.valueOf(stateKey));

        // get remainDurationAsHours parameter, it will be used for battery
        // remaining hours to check possible next charge times
        int remainHour = ConditionParams.getIntParam(params, ParamKey.remainDurationAsHours.name(), -1);
        int remain = ConditionParams.getIntParam(params, ParamKey.minRemainDurationAsHours.name(), -1);
        int chargeTimes = ConditionParams.getIntParam(params, ParamKey.chargeTimes.name(), 1);
        int minBatteryLevel = ConditionParams.getIntParam(params, ParamKey.minBatteryLevel.name(), 10);

        // Without remainDurationAsHours in the policy, the value must come from the context params
        // as a decimal string, or the condition is false.
        if (remainHour == -1) {
            // fall back to the value passed in the context
            Map<String, String> paramsMap = context.getParams();
            if (paramsMap != null) {
                String hoursLeft = paramsMap.get(ParamKey.remainDurationAsHours.name());
                if (hoursLeft == null) {
                    Logger.w("BatteryNextChargeWindowCondition", "can not determin for "
                            + ParamKey.remainDurationAsHours + " from policy and context");
                    return false;
                }
                remainHour = Integer.parseInt(hoursLeft);
            }
        }
        Logger.v("BatteryNextChargeWindowCondition", "remain hour for next charge window is "
                + remainHour);

        // remaining hours at or below the minimum: skip the check
        if (remain != -1 && remainHour <= remain) {
            Logger.w("BatteryNextChargeWindowCondition",
                    "will ignore check, since drainage hours is less than or equal to minimum value " + remain);
            return false;
        }

        Calendar cal = Calendar.getInstance();
        Date startDate = cal.getTime();
        // Adding the hours to HOUR_OF_DAY relies on Calendar's default lenient mode, so 20 o'clock
        // plus 10 hours rolls over to 6 o'clock the next day.
        cal.set(Calendar.HOUR_OF_DAY, remainHour + cal.get(Calendar.HOUR_OF_DAY));
        Date endDate = cal.getTime();
        ChargeWindowForecaster forecaster = ChargeWindowForecaster.getInstance();
        List<ChargeWindow> list = forecaster.getChargeWindows(context.getContext(), startDate, endDate);
        // if the chargetimes of a window is equal or more than required charge number
        // return false
        if (list == null || list.size() == 0) {
            Logger.i("BatteryNextChargeWindowCondition", "there is no next charge window between "
                    + startDate + " and " + endDate);
            return true;
        } else {
            for (ChargeWindow nextChargeWindow : list) {
                int times = nextChargeWindow.getChargeTimes();
                Logger.v("BatteryNextChargeWindowCondition", "nextChargeWindow " + nextChargeWindow.toString()); 
                // The first window that reaches the required charge count stops the scan with
                // false, after the minutes until it are stored. Windows below the count are passed
                // over.
                if (times >= chargeTimes) {
                    Logger.i("BatteryNextChargeWindowCondition", "there is at least one next charge window between based on current " + startDate
                            + " and " + endDate
                            + " details is " + nextChargeWindow.toString()
                            + chargeTimes
                            + " threshhold.");
                    int minutesLater = getMinutesUntilWindow(nextChargeWindow);
                    Map<String, String> params2 = context.getParams();
                    params2.put(ParamKey.durationAsMinutes.name(), minutesLater + "");

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Counts only whole hours from the current hour of day to the window's next charge hour,
     * ignoring minutes. A charge hour at or before the current hour is taken as the next day.
     * Example: now 22 and charge at 7 gives 7 + 24 - 22 = 9 hours, returned as 540; equal hours
     * give 1440.
     */
    private int getMinutesUntilWindow(ChargeWindow nextChargeWindow) {
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        cal.setTime(nextChargeWindow.getNextChargeTime());
        int chargeHour = cal.get(Calendar.HOUR_OF_DAY);

        int hours = 0;
        if (currentHour >= chargeHour) {
            chargeHour += 24;
            hours = chargeHour - currentHour;
        } else {
            hours = chargeHour - currentHour;
        }
        return 60*hours;
    }
}
