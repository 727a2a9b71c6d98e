package app.launcher;

import android.content.Context;

import java.util.Date;

/**
 * This is an aggregation task that aggregates logged data once a day
 */
public abstract class AbstractDailyAggregationTask implements AggregationTask {

    /**
     * Run daily aggregation
     * @param context The context
     * @param timePrefKey The preference key holding the last aggregated day
     */
    protected void runDailyAggregation(Context context, String timePrefKey) {

        // get current date
        Date today = DateUtil.today();
        // get yesterday's date
        Date yesterdayDate = new Date(today.getTime() - DateUtil.MS_PER_DAY);

        // The start of yesterday is the last day that gets aggregated; today is never included.
        long yesterdayStart = yesterdayDate.getTime();
        // last aggentar start time
        long lastAggentarStart = PrefsUtil.getLong(context, timePrefKey, 0L);

        // Logs an empty string rather than the epoch when the task has never run.
        Logger.v("AbstractDailyAggregationTask", " start    to execute " + timePrefKey + " task yesterdayStart: "
                + new Date(yesterdayStart) + " lastAggentarStart:" + (lastAggentarStart == 0 ? "" : new Date(lastAggentarStart)));

        // if never been run yet, use default date
        long startTime = lastAggentarStart == 0 ? yesterdayStart :
                (alignToDay(timePrefKey, lastAggentarStart) + DateUtil.MS_PER_DAY);
        // aggregate one day a time
        while (startTime <= yesterdayStart) {
            // Each range is exactly 24 hours, e.g. [start, start + 86,400,000); on daylight-saving
            // days this may drift from calendar midnight.
            aggregateRange(context, startTime, startTime + DateUtil.MS_PER_DAY);
            Logger.v("AbstractDailyAggregationTask", "complete to  execute " + timePrefKey + " task between " + new Date(startTime) + " and " +
                    new Date(startTime + DateUtil.MS_PER_DAY));
            // update preference store
            PrefsUtil.setLong(context, timePrefKey, startTime);
            // take next day
            startTime += DateUtil.MS_PER_DAY;
        }
    }

    /**
     * Snaps a stored time to the start of its day, so an unaligned value cannot shift later ranges
     * off midnight.
     */
    public static long alignToDay(String taskName, long time) {
        long aligntime = DateUtil.startOfDay(new Date(time)).getTime();

        if (time != aligntime) {
            Logger.d("AbstractDailyAggregationTask", "when aggregate " + taskName + ", need to adjust time from " +
                    new Date(time) + " to " + new Date(aligntime));
            time = aligntime;
        }
        return time;
    }

    /**
     * Run aggregation once a day, using a deadline one hour after the start of today
     *
     * @param context    The context
     * @param timePrefKey The preference key
     */
    protected void runDelayedAggregation(Context context, String timePrefKey) {

        // get next deadline
        Date today = DateUtil.today();
        // The threshold is one hour after today's start, stored after each run so the task runs at
        // most once per threshold.
        long yesterdayStart = today.getTime() + 3600000L;
        // last aggentar start time
        long lastAggentarStart = PrefsUtil.getLong(context, timePrefKey, 0L);

        Logger.v("AbstractDailyAggregationTask", " start    to execute " + timePrefKey + " task yesterdayStart: "
                + new Date(yesterdayStart) + " lastAggentarStart:" + (lastAggentarStart == 0 ? "" : new Date(lastAggentarStart)));

        // run only if not yet run for this deadline
        if (lastAggentarStart < yesterdayStart) {
            // aggregate without a range
            aggregateRange(context, 0, 0);
            // Passing 0, 0 signals subclasses that no range is given.
            Logger.v("AbstractDailyAggregationTask", "complete to  execute " + timePrefKey + " task");
            // update preference store
            PrefsUtil.setLong(context, timePrefKey, yesterdayStart);
        }
    }


}
