/*
 * Aggregates overall daily data, either for a given day from the base class loop or, with no
 * range, for all data at once.
 */
package app.launcher;

import android.content.Context;

import java.util.Date;

public class DailyOverallAggregator extends AbstractDailyAggregationTask {

    @Override
    public void execute(Context context) {
        runDailyAggregation(context, "prefs_datacapture_dailyoverall_agg");
    }

    @Override
    public void aggregateRange(Context context, long startTime, long endTime) {

       // Zero comes from runDelayedAggregation's (0, 0) call, and null dates are passed on as no
       // range.
       if (startTime == 0) {
           DailyOverallAggDataAccess.getInstance(context).aggregate(null, null);
       } else {
           Date fromDate = new Date(startTime);
           Date toDate = new Date(endTime);
           DailyOverallAggDataAccess.getInstance(context).aggregate(fromDate, toDate);
       }
    }

}
