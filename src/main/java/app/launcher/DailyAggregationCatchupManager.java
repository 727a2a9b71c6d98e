/*
 * Reruns data aggregations recorded as system parameters of the aggregation kind, then sets each
 * one's parameter to 0 after its run. Daily aggregation empties the two daily tables, rebuilds
 * them from a start point at most 28 days back, and then runs device-health aggregation. Location
 * aggregation reprocesses the raw data and also ends with device health.
 */
package app.launcher;

import android.content.Context;

import java.util.Date;
import java.util.List;

public class DailyAggregationCatchupManager {

    /**
     * Each parameter key must name an AggregationType constant; otherwise valueOf throws
     * IllegalArgumentException and the loop stops. Types without a case keep their value. A
     * parameter is set to 0 only after its run returns, so a run that throws leaves it unchanged.
     */
    public void runCatchup(Context context) {

        List<SystemParameter> aggregationTypes = null;
        aggregationTypes = SystemParameterDataAccess.getInstance().getParameters(SystemParameter.StorageKind.AGG.name());

        if (aggregationTypes == null || aggregationTypes.size() == 0)
            return;

        for (final SystemParameter paramType : aggregationTypes) {

            final SystemParameter.AggregationType aggType = SystemParameter.AggregationType.valueOf(paramType.getKey());
            switch (aggType) {
            case LOCATION_AGG:
                Logger.i("DailyAggregationCatchupManager", "do aggregation for " + aggType);
                runLocationAggregation(context);
                SystemParameterDataAccess.getInstance().updateParameter(SystemParameter.AggregationType.LOCATION_AGG.name(),
                    SystemParameter.StorageKind.AGG.name(), 0);
                break;

            case DAILY_AGG:
                Logger.i("DailyAggregationCatchupManager", "do aggregation for " + aggType);
                runDailyAggregation(context);
                SystemParameterDataAccess.getInstance().updateParameter(SystemParameter.AggregationType.DAILY_AGG.name(),
                    SystemParameter.StorageKind.AGG.name(), 0);
                break;

            case DEVICEHEALTH_AGG:
                Logger.i("DailyAggregationCatchupManager", "do aggregation for " + aggType);
                runDeviceHealthAggregation(context);
                SystemParameterDataAccess.getInstance().updateParameter(SystemParameter.AggregationType.DEVICEHEALTH_AGG.name(),
                    SystemParameter.StorageKind.AGG.name(), 0);
                break;

            default:
            }

        }

    }

    public void runDailyAggregation(Context context) {

        long now;
        long historyDays;
        long earlyTime;
        // at most 28 days are aggregated again
        final long LONG_TIME_SETTING = 28L;
        // historyDays is the number of whole days from the earliest battery record to today,
        // rounded up and capped at 28; with no record (-1) it is 28. Example: a record 3.5 days
        // back gives 4. Reading the start point is serialized across instances by locking on the
        // class.
        synchronized (DailyAggregationCatchupManager.class) {
            now = DateUtil.today().getTime();
            earlyTime = BatteryDao.getInstance(context).getMinTime();
            if (earlyTime != -1L) {
                historyDays = (now - earlyTime + DateUtil.MS_PER_DAY - 1) / DateUtil.MS_PER_DAY;
            } else
                historyDays = LONG_TIME_SETTING;
            if (historyDays > LONG_TIME_SETTING)
                historyDays = LONG_TIME_SETTING;
        }
        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
        // Both daily tables are emptied first, so the aggregators rebuild from the computed start
        // point instead of adding to old rows.
        db.execSql("Delete from agg_daily_overall_info;");
        db.execSql("Delete from agg_daily_app_info;");
        // Moves the start back by historyDays whole days; the app and overall aggregators each
        // start right after this value is written to their own preference.
        now -= historyDays * DateUtil.MS_PER_DAY;
        Logger.i("DailyAggregationCatchupManager", earlyTime + " early time as date" + (new Date(earlyTime)) + " startDay for new agg " + new Date(now));
        PrefsUtil.setLong(context, "prefs_datacapture_dailyapp_agg", now);
        new DailyAppAggregator().execute(context);

        PrefsUtil.setLong(context, "prefs_datacapture_dailyoverall_agg", now);
        new DailyOverallAggregator().execute(context);

        runDeviceHealthAggregation(context);

    }

    /**
     * Resets the stored device-health start to 0 before running that aggregator.
     */
    public void runDeviceHealthAggregation(Context context) {

        PrefsUtil.setLong(context, "prefs_datacapture_devicehealth_agg", 0L);
        new DailyDeviceHealthInfoAggregator().execute(context);
    }

    public void runLocationAggregation(Context context) {

        new OldRawDataProcessor().resetAndReaggregate(context);
        runDeviceHealthAggregation(context);

    }

}
