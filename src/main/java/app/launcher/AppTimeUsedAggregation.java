package app.launcher;

import android.content.Context;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An application aggregation components use specially for accumulated aggregation used time,
 * use for providing information for used data.
 */

public class AppTimeUsedAggregation extends AbstractDailyAggregation {

    public void executeAppTimeUsed(Context context, Date startOfDay,
                                   Date endOfDay, Map<String, DailyAppStats> bucket) {
        runAggregation(context, "AppTimeUsedAggregation", startOfDay, endOfDay, bucket);
    }

    /**
     * Provide protocol detail implementations for agg. process
     * @param context use for a provide datastore instances.
     * @param startOfDay start time for a calculation.
     * @param endOfDay end time for a calculation.
     * @param bucket use for a provide storage for saving and also getting the aggregated data.
     */
    @Override
    protected void aggregate(Context context, Date startOfDay, Date endOfDay,
                             Map<String, DailyAppStats> bucket) {
        // The store comes from the component factory, so the aggregation does not pick the
        // implementation.
        UsageStore store = ComponentFactory.getComponent(UsageStoreProvider.class).getUsageStore();
        List<AppUsageRecord> usages = store.getUsage(startOfDay, endOfDay);
        // No usage data is a warning here but not an error; the bucket stays as it is.
        if (usages == null || usages.size() == 0) {
            Logger.w("AppTimeUsedAggregation",
                    "no app used time data between " + startOfDay + " and " + endOfDay);
            return;
        }

        for (AppUsageRecord usage : usages) {
            DailyAppStats stats = getOrCreateUsage(bucket, startOfDay, usage.getPackageName());
            stats.setAppName(usage.getDisplayName());
            // Values are copied per record; a package appearing twice keeps the last record's
            // values.
            stats.setUsedTime(usage.getUsedQuantity());
            stats.setForeWiFiData(usage.getForeWiFiData());
            stats.setForeMobileData(usage.getForeMobileData());
        }
    }
}
