/*
 * Runs a fixed, ordered set of aggregation tasks, either as a full pass or for one day-long
 * window. The static list is built once when the class loads, and both entry points walk it in
 * that same order. Each task runs inside its own try block, so an exception from one is logged and
 * the remaining tasks still run.
 */
package app.launcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AggregatorRunner {

    /**
     * Filled only by the static block and shared by both runners; insertion order is execution
     * order.
     */
    private final static List<AggregationTask> aggregators = new ArrayList<AggregationTask>();

    static {
        aggregators.add(new TimeBasedAggregater());
        aggregators.add(new LocationBasedAggregater());
        aggregators.add(new DailyAppAggregator());
        aggregators.add(new DailyOverallAggregator());
        aggregators.add(new DBPreferenceStoreAggregator());
        aggregators.add(new DailyDeviceHealthInfoAggregator());
        aggregators.add(new DailyLocationInfoAggregator());
    }

    /**
     * Execute aggregation tasks
     *
     * @param context
     */
    public static void runAggregation(Context context) {

        for (AggregationTask aggregator : aggregators) {

            try {
                // The name and timestamp are built once, so the start and end log lines of one run
                // carry the same text.
                String taskName = aggregator.getClass().getName() + " at " + new Date(System.currentTimeMillis());

                Logger.d("Aggregators", "start for aggregation:" + taskName);

                aggregator.execute(context);

                Logger.d("Aggregators", "end for aggregation:" + taskName);

            } catch (Exception e) {
                Logger.e("Aggregators", "Error execute aggregation: " + aggregator.getClass(), e);
            }

        }
    }

    /**
     * Execute partial aggregation
     *
     * @param aggregateRangeStartDate
     *            , all aggregators except the device health one aggregate the
     *            day starting at this time
     *
     */
    public static void runPartialAggregation(Context context, long aggregateRangeStartDate) {

        for (AggregationTask aggregator : aggregators) {

            try {
                // Device health is left out of the partial pass, so only runAggregation aggregates
                // it.
                if (aggregator instanceof DailyDeviceHealthInfoAggregator) {

                    // skip aggregate device health info for
                    // aggregateRangeStartDate
                    continue;
                }

                long startTime = aggregateRangeStartDate;
                // The window is always one day long: a start of 0 gives an end of
                // DateUtil.MS_PER_DAY.
                long endTime = aggregateRangeStartDate + DateUtil.MS_PER_DAY;

                aggregator.aggregateRange(context, startTime, endTime);
            } catch (Exception e) {
                Logger.e("Aggregators", "Error in aggreator.aggregatePartialData: " + aggregator.getClass(), e);
            }
        }
    }
}
