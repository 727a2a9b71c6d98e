/*
 * Card that lists the apps with the highest foreground battery drain since DateUtil's start date.
 * loadData() sums the foreground drain over every returned entry, and onLoadFinished() adds up to
 * five rows of icon, app name and percentage of that sum.
 */
package app.launcher;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BatteryForegroundRenderer extends AbstractNotificationRenderer {
    private List<DailyAppStats> usageList;
    private double totalValue;
    private ApnTextRow adapter = null;

    @Override
    protected String getExpandedText() {
        return activity.getString(R.string.battery_background_drain_by_foreground_title);
    }

    @Override
    protected void populateBody(LayoutInflater inflater, LinearLayout parentView) {
        super.populateBody(inflater, parentView);
        adapter = new ApnTextRow(activity, inflater, parentView);
        startLoad();
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_battery;
    }

    @Override
    protected void loadData() {

        DailyAppAggDataAccess daa = DailyAppAggDataAccess.getInstance(activity);
        usageList = daa.getAppUsageOrdered(DateUtil.getStartDate(), new Date(), true);
        // Reset before summing, so a repeated load does not add onto the previous total.
        totalValue = 0;
        if (usageList != null) {
            Iterator i = usageList.iterator();
            while (i.hasNext()) {
                DailyAppStats value = (DailyAppStats) i.next();
                double dval = (double) value.getForegroundDrainPower();
                totalValue += dval;
            }
        }
    }

    @Override
    public void onLoadFinished() {
        // Nothing is listed when there is no data or the total is zero, which would make every
        // percentage a division by zero.
        if (totalValue == 0.0 || usageList == null || usageList.size() == 0) {
            Logger.i("BatteryForgroundRenderer", "No data found");
            return;
        }

        double count = 0;
        Iterator i = usageList.iterator();
        // The five-row cap counts only rows that were actually added, so skipped entries use no
        // slot; they still count in totalValue.
        while (i.hasNext() && count < 5) {
            DailyAppStats value = (DailyAppStats) i.next();
            // entries with rank 9 are not listed
            if (value.getRank() != 9) {
                double dvalue = value.getForegroundDrainPower();
                adapter.addLine(SystemAppHelper.getAppIcon(activity, value.getPackageName()),
                        value.getAppName(),
                        null,
                        DataUsageUtils.percentText(dvalue, totalValue, null));
                count++;
            }
        }
    }
}
