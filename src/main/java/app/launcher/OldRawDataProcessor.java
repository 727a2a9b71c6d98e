/*
 * Rebuilds learned data from raw records. resetAndReaggregate clears the flag preference and the
 * pattern and daily summary tables. reaggregateOldRawData then reruns time-based and
 * location-based aggregation for up to 28 past days and replays the daily app and overall
 * aggregators. The flag, holding the earliest battery time once set, keeps the rebuild from
 * repeating until it is reset.
 */
package app.launcher;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * After bt learning, we need to re-calculate time based and location based learning data.
 */
public class OldRawDataProcessor {

  // Clears the aggregated data and re-aggregates it from the raw data
  public void resetAndReaggregate(Context ctx) {
    PrefsUtil.setLong(ctx, "learning_engine_reagg_flag_afterbtlearning", 0L);
    DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
    db.execSql("Delete from timeBasedPatternData;");
    db.execSql("Delete from locationBasedPatternData;");
    db.execSql("Delete from agg_daily_overall_info;");
    db.execSql("Delete from agg_daily_app_info;");
    reaggregateOldRawData(ctx);
  }

  private void reaggregateOldRawData(Context context) {

    Logger.i("OldRawDataProcessingTask", "in processOldRawData");
    final long todayStart;
    long min;
    long daysToAggregate;

    // The flag check and write share one class-wide lock, so of two callers only the first
    // proceeds; with no battery record the flag becomes -1, which still counts as set.
    synchronized (OldRawDataProcessor.class) {
      long rawDataAvailFrom = PrefsUtil.getLong(context, "learning_engine_reagg_flag_afterbtlearning", 0L);
      if (rawDataAvailFrom != 0) {
        Logger.i("OldRawDataProcessingTask", "No need to re-agg, flag=" + rawDataAvailFrom);
        return;
      }

      PreferenceManager.getDefaultSharedPreferences(context).edit().remove("BT_USE_MODE").commit();
      todayStart = DateUtil.today().getTime();
      BatteryDao diagnostic = BatteryDao.getInstance(context);
      min = diagnostic.getMinTime();
      daysToAggregate = 28;
      if (min != -1) {
        // Rounds up to whole days: min 30 hours before todayStart gives 2 days.
        daysToAggregate = (todayStart - min + DateUtil.MS_PER_DAY - 1) / DateUtil.MS_PER_DAY;
      }
      if (daysToAggregate > 28) {
        daysToAggregate = 28;
      }
      PrefsUtil.setLong(context, "learning_engine_reagg_flag_afterbtlearning", min);
    }

    TimeBasedAggregater timeBased = new TimeBasedAggregater();
    timeBased.initPatternTableIfEmpty();

    LocationBasedAggregater locationBased = new LocationBasedAggregater();

    for (long i = todayStart - daysToAggregate * DateUtil.MS_PER_DAY; i < todayStart; i += DateUtil.MS_PER_DAY) {
      timeBased.aggregateRange(context, i, i + DateUtil.MS_PER_DAY);
    }

    // Location-based runs after all time-based days, because countSsidsByMode reads the time-based
    // pattern view.
    for (long i = todayStart - daysToAggregate * DateUtil.MS_PER_DAY; i < todayStart; i += DateUtil.MS_PER_DAY) {
      locationBased.aggregateRange(context, i, i + DateUtil.MS_PER_DAY);
    }

    // When min is -1, this starts from the first day of the pattern window.
    reaggregateSummaries(context, DateUtil.startOfDay(new Date(min != -1 ? min : todayStart - daysToAggregate * DateUtil.MS_PER_DAY)).getTime());
  }

  /**
   * Both summary preferences are set to the day before start before each aggregator's execute
   * runs.
   */
  private void reaggregateSummaries(Context context, long start) {
    PrefsUtil.setLong(context, "prefs_datacapture_dailyapp_agg", start - DateUtil.MS_PER_DAY);
    DailyAppAggregator dailyAppAgg = new DailyAppAggregator();
    dailyAppAgg.execute(context);

    PrefsUtil.setLong(context, "prefs_datacapture_dailyoverall_agg", start - DateUtil.MS_PER_DAY);
    DailyOverallAggregator dailyOverall = new DailyOverallAggregator();
    dailyOverall.execute(context);
  }
}
