/*
 * Finds which charging type had the longest total charge duration over a recent window and stores
 * it in the profile. execute builds the window, and recordChargingType reads three durations and
 * keeps the largest. aggregateRange does nothing, so this task only works through execute.
 */
package app.launcher;

import android.content.Context;

import java.util.Date;

/***
 * Records the charging type that was used the longest
 *
 */
public class DBPreferenceStoreAggregator implements AggregationTask {

    @Override
    public void execute(Context context) {
        // start of yesterday
        long yesterdayStartTime = DateUtil.today().getTime() - DateUtil.MS_PER_DAY;
        
        // six days earlier
        long sixMonthEndTime = yesterdayStartTime - 3600 * 1000 * 24 * 6;
        
        recordChargingType(context,
                yesterdayStartTime,
                sixMonthEndTime);
    }

    @Override
    public void aggregateRange(Context context, long startTime, long endTime) {
        // not used
    }

    private void recordChargingType(Context context, long startTime, long endTime) {
        // The parameters arrive swapped: endTime is the earlier bound and becomes fromDate, and
        // startTime becomes toDate.
        Date fromDate = new Date(endTime);
        Date toDate = new Date(startTime);

        DailyOverallAggDataAccess dailyOverall = DailyOverallAggDataAccess.getInstance(context);
        long[] times = dailyOverall.getChargeDurations(fromDate, toDate);

        // Index 0 is read as USB, 1 as AC and 2 as WIRELESS; with fewer entries the stored profile
        // is left unchanged.
        if (times == null || times.length < 3) {
        	 Logger.w("DBPreferenceStoreAggregator", " No agg data for charging Type");
            return;
        }
        long maxTimes = times[0];
        ChargeType chargeType = ChargeType.USB;
        // Strict comparisons let ties go to the earlier type; for example {5, 9, 9} yields AC.
        if (times[1] > maxTimes) {
            maxTimes = times[1];
            chargeType = ChargeType.AC;
        }
        if (times[2] > maxTimes) {
            maxTimes = times[2];
            chargeType = ChargeType.WIRELESS;
        }

        ProfileStore profileStore = ComponentFactory.getComponent(ProfileStore.class);
        profileStore.setProfile(chargeType);
    }

}
