/*
 * Compares the current battery temperature, taken from the sticky ACTION_BATTERY_CHANGED
 * broadcast, with the hot threshold from DataUsageUtils, and returns whether the hot or not-hot
 * outcome matches the expected parameter. It also writes the formatted temperature into the
 * context params as the state, and the whole degrees into the intent extras under activityParas.
 */
package app.launcher;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.launcher.ConditionKeys.ParamKey;
import app.launcher.ConditionKeys.StateKey;

import java.util.Map;

public class HighBatteryTemperatureCondition implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        boolean expected = Boolean.parseBoolean(params.get(ParamKey.expected.name()));

        int temp = 0;
        int batteryTemperatureHotThreshold = 0;

        try {
            // If this throws, the threshold stays 0 and every temperature counts as hot; the log
            // line records the exception message.
            batteryTemperatureHotThreshold = DataUsageUtils.getBatteryHotThreshold();
        } catch (NumberFormatException nfe) {

            Logger.e("HighBatteryTemperatureCondition", "high temp temperatureThreshold: "
                    + nfe.getMessage(), nfe);
        }

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Above is sticky, so the previous value is returned immediately
        Intent batteryStatus = context.getContext().registerReceiver(null, ifilter);
        // The battery extra is in tenths of a degree Celsius, and integer division truncates, so
        // 372 becomes 37.
        temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        temp = temp / 10;

        // add more info
        context.getParams().put(StateKey.state.name(), TemperatureUtil.formatTemperature(temp));
        context.getIntent().putExtra(StateKey.activityParas.name(), String.valueOf(temp));

        // At or above the threshold the result equals expected; below it the result is !expected.
        // Example: with threshold 45, a temperature of 47 and expected true give true, and a
        // temperature of 40 with expected false also gives true.
        boolean result = false;
        if (temp >= batteryTemperatureHotThreshold) {
            result = expected;
        } else if (expected == false) {
            result = true;
        }
        return result;
    }

}
