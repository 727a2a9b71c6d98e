/*
 * Aggregates per-app data one day at a time, using the base class loop under its own preference
 * key.
 */
package app.launcher;

import android.content.Context;

import java.util.Date;

/***
 * Daily applications aggregator.
 */
public class DailyAppAggregator extends AbstractDailyAggregationTask {

    @Override
    public void aggregateRange(Context context, long startTime, long endTime) {
        // no range given
        if (startTime == 0) {
            // A zero start is what runDelayedAggregation passes; this branch runs the overall
            // aggregation with no dates.
            DailyOverallAggDataAccess.getInstance(context).aggregate(null, null);
        } else {
            DailyAppAggDataAccess.getInstance(context)
                    .saveDailyAggregates(new Date(startTime), new Date(endTime));
        }
    }

    @Override
    public void execute(Context context) {
        runDailyAggregation(context, "prefs_datacapture_dailyapp_agg");
    }

}
