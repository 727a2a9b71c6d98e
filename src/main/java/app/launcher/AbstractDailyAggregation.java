package app.launcher;

import android.content.Context;

import java.util.Date;
import java.util.Map;

/**
 * Base for daily aggregations. Subclasses aggregate raw usage data for a
 * time range into per-package daily stats; the task is run in the background.
 */
public abstract class AbstractDailyAggregation {

    /**
     * Fills the bucket in place, keyed by package name; implementations share one bucket, so each
     * sets only its own fields on the stats it finds or creates.
     */
    protected abstract void aggregate(Context context, Date start, Date end,
                                      Map<String, DailyAppStats> bucket);

    protected void runAggregation(Context context, String taskName,
                                  Date start, Date end, Map<String, DailyAppStats> bucket) {
        // Any exception from a subclass is logged and swallowed, so one failing aggregation never
        // stops the others run on the same bucket.
        try {
            aggregate(context, start, end, bucket);
        } catch (Exception e) {
            Logger.e(
                    "AbstractDailyAggregation",
                    "failed to  execute " + taskName + " task between " + start
                            + " end " + end);
        }
        // Logged even after a failure, because the catch above does not return.
        Logger.v("AbstractDailyAggregation", "complete to  execute "
                + taskName + " task between " + start + " end " + end);
    }

    /**
     * Gets the daily stats of a package from the bucket, creating them when
     * missing, and stores them back in the bucket.
     */
    protected DailyAppStats getOrCreateUsage(Map<String, DailyAppStats> bucket,
                                             Date date, String pkgName) {
        DailyAppStats stats = bucket.get(pkgName);
        if (stats == null) {
            int dayId = DateUtil.getDay(date);
            int dayOfWeekId = DateUtil.getDayOfWeek(date);
            stats = new DailyAppStats(dayId, dayOfWeekId);
        }

        // Runs for existing entries too; the put is then a no-op replacement of the same object.
        stats.setPackageName(pkgName);
        bucket.put(pkgName, stats);
        return stats;
    }
}
