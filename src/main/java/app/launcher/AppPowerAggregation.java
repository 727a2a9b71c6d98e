package app.launcher;

import android.content.Context;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An application power information based on application monitoring collections,
 * inherited by Abstract Daily Aggregation used for an aggregation on
 * timeframe daily activities on the device.
 */

public class AppPowerAggregation extends AbstractDailyAggregation {

    public void executeAppPower(Context context, Date startOfDay, Date endOfDay,
                                Map<String, DailyAppStats> bucket) {
        runAggregation(context, "AppPowerAggregation", startOfDay, endOfDay, bucket);
    }

    /**
     * Writes only the power fields, so usage and traffic fields set by other aggregations on the
     * same entry are kept.
     */
    @Override
    protected void aggregate(Context context, Date startOfDay, Date endOfDay,
                             Map<String, DailyAppStats> bucket) {
        Logger.d("AppPowerAggregation", "App Power Agg.");
        // get the foreground and background power for each app
        List<AppAggregatePowerInfo> foreBackPower =
                PowerDataManager.getInstance().queryAppPowerInfos(startOfDay, endOfDay);
        // An empty result leaves the bucket untouched.
        if (foreBackPower == null || foreBackPower.size() == 0) {
            Logger.v("AppPowerAggregation",
                    "no App power data between "
                            + startOfDay + " and " + endOfDay);
            return;
        }

        // Each record is one package's day totals, copied as is; no summing happens here.
        for (AppAggregatePowerInfo appForeBackPower : foreBackPower) {
            DailyAppStats stats = getOrCreateUsage(bucket, startOfDay,
                    appForeBackPower.pkgName);

            stats.setAppName(appForeBackPower.appName);
            stats.setBackgroundDrainPower(appForeBackPower.backgroundPower);
            stats.setForegroundDrainPower(appForeBackPower.foregroundPower);
            stats.setTotalDrainPower(appForeBackPower.totalPower);
        }
    }
}
