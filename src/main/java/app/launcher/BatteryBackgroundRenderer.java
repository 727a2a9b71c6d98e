/*
 * Card that lists the apps with the most background battery drain since DateUtil's start date.
 * loadData() fetches the ordered per-app stats and sums their background drain. onLoadFinished()
 * then adds up to five rows, each with the app icon, label and share of that total. Rows labeled
 * "Preloaded Applications" are relabeled from the packages that share the entry's uid.
 */
package app.launcher;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BatteryBackgroundRenderer extends AbstractNotificationRenderer {
    /**
     * Filled by loadData() and read by onLoadFinished(); rows are shown in the order this list is
     * returned.
     */
    private List<DailyAppStats> usageList;
    /**
     * Summed over all entries, not just the five shown, so the displayed percentages need not add
     * up to 100.
     */
    private double totalValue;
    private ApnTextRow adapter = null;

    @Override
    public int getIconResId() {

        return R.drawable.ic_battery;
    }

    @Override
    protected String getExpandedText() {
        return activity.getString(R.string.battery_background_drain_by_background_title);
    }

    @Override
    protected void populateBody(LayoutInflater inflater, LinearLayout container) {
        super.populateBody(inflater, container);
        // The row adapter must exist before startLoad(), because onLoadFinished() writes rows into
        // it.
        adapter = new ApnTextRow(activity, inflater, container);
        startLoad();
    }

    @Override
    protected void loadData() {
        DailyAppAggDataAccess daa = DailyAppAggDataAccess.getInstance(activity);
        // The foreground card makes the same query with true.
        usageList = daa.getAppUsageOrdered(DateUtil.getStartDate(), new Date(), false);

        totalValue = 0;
        if (usageList != null) {
            Iterator i = usageList.iterator();
            while (i.hasNext()) {
                DailyAppStats value = (DailyAppStats) i.next();
                double dval = (double) value.getBackgroundDrainPower();
                totalValue += dval;
            }
        }
    }

    @Override
    public void onLoadFinished() {
        // A zero total would make every share a division by zero, so nothing is added, just as
        // with a missing or empty list.
        if (totalValue == 0.0 || usageList == null || usageList.size() == 0) {
            return;
        }
        double count = 0;
        Iterator i = usageList.iterator();
        // Only the first five entries are shown; count is a double but serves as a plain counter.
        while (i.hasNext() && count < 5) {
            DailyAppStats value = (DailyAppStats) i.next();
            String label = SystemAppHelper.getLocalizedLabel(activity, value.getAppName());
            String preloadedLabel = getPreloadedLabel(value, label);
            if (preloadedLabel != null) {
                label = preloadedLabel;
            }
            double dvalue = value.getBackgroundDrainPower();
            adapter.addLine(SystemAppHelper.getAppIcon(activity,
                    value.getPackageName()), label, null,
                    DataUsageUtils.percentText(dvalue, totalValue, null));
            count++;
        }
    }

    private String getPreloadedLabel(DailyAppStats value, String label) {
        String preloadedLabel = null;
        if (label.equals("Preloaded Applications")) {
            preloadedLabel = getPackageLabels(activity.getPackageManager(), value.getPackageName());
        }
        return preloadedLabel;
    }

    /**
     * The entry's package name is expected as "uid:" followed by a number, so "uid:1000" gives uid
     * 1000. Only the first package's label is used, and the suffix formats the total package
     * count: three packages with a labeled first one give that label followed by the text
     * formatted with 3. With no label the result is "", not null, so the caller shows an empty
     * label. Any exception, such as a non-numeric uid, is printed and leaves "".
     */
    private String getPackageLabels(PackageManager packageManager, String packageName) {

        String uid = packageName.substring("uid:".length());
        String ret = "";
        try {
            String label = null;
            String[] pakcages = packageManager.getPackagesForUid(Integer.parseInt(uid));
            if (pakcages != null) {
                for (int i = 0; i < pakcages.length; i++) {
                    String temp = getAppLabel(pakcages[i]);
                    if (temp != null && i == 0) {
                        label = temp;
                    }
                }
            }
            if (label != null) {
                ret = String.format(activity.getResources().getString(R.string.and_XXX_others),
                        pakcages != null ? pakcages.length : 0);
                ret = label + ret;
            } else {
                ret = "";
            }
            Logger.d("BatteryConsumptionBackgroundActivitiesRenderer", "contained pakcages are : " + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null instead of throwing when the package cannot be found.
     */
    private String getAppLabel(String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        final String label = applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : null;
        return label;
    }
}
