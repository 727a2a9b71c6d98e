/*
 * Reports the low-battery count from DailyOverallAggDataAccess over roughly the last six days as a
 * decimal string.
 */
package app.launcher;

import android.content.Context;

import java.util.Date;

public class RecentVisitCountProvider implements ValueProvider {

    private final Context context;

    public RecentVisitCountProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        int value = getRecentVisitCount(context);
        return "" + value;
    }

    private int getRecentVisitCount(Context context) {
        //近6天
        long past = System.currentTimeMillis() - 6 * 24 * 3600 * 1000;

        //6天的电池事件总数
        int currentDayNumber = DateUtil.getDay(new Date());
        // The start is the day number of now minus 518,400,000 ms (6*24*3600*1000, within int
        // range); the range ends at today's day number.
        int firstDayNumber = DateUtil.getDay(new Date(past));

        int total = DailyOverallAggDataAccess.getInstance(context).getLowBatteryTimes(
                firstDayNumber, currentDayNumber);
        
        return total;
    }
}
