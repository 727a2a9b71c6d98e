/*
 * Turns the PowerEstimator's remaining-usage estimate into a short hours label for display.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.R;

public class HoursDisplayProvider implements ValueProvider {

    private final Context context;

    public HoursDisplayProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        PowerEstimation powerEstimate = PowerEstimator.getInstance().estimate(context);
        int minutes = powerEstimate.getPastUsageRemainMinutes();

        if (minutes <= 0) { // energy usage not show
            minutes = powerEstimate.getLast15MinRemainMinutes(); // estimate the duration for remaining by the power usage in last 15 minuts.
        }

        final String tVal;
        if (minutes < 60) { // 1 hour
            // &lt; is the HTML escape for <, so anything under 60 minutes, including a fallback
            // that is still non-positive, reads as under one hour.
            tVal = "&lt;1" + context.getString(R.string.time_hour_abbreviation);
        } else {
            // Dividing by 60f keeps the fraction for Math.round: 90 minutes gives 2 and 150 gives
            // 3.
            tVal = Math.round(minutes / 60f) + context.getString(R.string.time_hour_abbreviation);
        }

        return tVal;
    }
}
