package app.launcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An application aggregation components use specially for network a traffic
 * such with mobile data network and wifi data network.
 */

public class AppDataTrafficAggregation extends AbstractDailyAggregation {

    public void executeAppDataTraffic(Context context, Date startOfDay,
                                      Date endOfDay, Map<String, DailyAppStats> bucket) {
        runAggregation(context, "AppDataTrafficAggregation", startOfDay, endOfDay, bucket);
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


        // Records are assumed ordered by package and then time, since groupByPackage and
        // calculateTraffic both depend on that order.
        List<AppTraffic> dataUsage = DataUsageDataAccess.getInstance().queryEvents(startOfDay, endOfDay);

        if (dataUsage == null || dataUsage.size() == 0) {
            Logger.v("AppDataTrafficAggregation", "No data traffic for today!");
            return;
        }

        //Group the data per package
        Map<String, List<AppTraffic>> byPackage = groupByPackage(dataUsage);

        //Load initial state data
        Map<String, AppTraffic> initialData = loadPreviousTraffic(startOfDay);

        for (Map.Entry<String, List<AppTraffic>> entry : byPackage.entrySet()) {
            List<AppTraffic> data = entry.getValue();

            // Result is {mobile, wifi}, in that index order.
            long[] res = calculateTraffic(initialData, entry.getKey(), data);

            //save the data to store
            DailyAppStats stats = getOrCreateUsage(bucket, startOfDay, entry.getKey());
            // Safe to index 0 because groupByPackage never stores an empty list for a named
            // package.
            stats.setAppName(data.get(0).getAppName());
            stats.setMobileDataUsage(res[0]);
            stats.setWifiDataUsage(res[1]);
        }
    }

    private Map<String, AppTraffic> loadPreviousTraffic(Date startOfDay) {
        Map<String, AppTraffic> result = new HashMap<>();

        DataUsageDataAccess da = DataUsageDataAccess.getInstance();

        // The latest record per package before the day starts is the baseline for the first delta
        // of the day.
        List<AppTraffic> latests = da.getLatestPerPackage(startOfDay);

        if (latests != null) {
            for (int i = 0; i < latests.size(); i++) {
                AppTraffic traffic = latests.get(i);
                result.put(traffic.getPackageName(), traffic);
            }
        }

        return result;
    }

    /**
     * Counters are cumulative, so usage is the sum of deltas between consecutive records, charged
     * to the network type of the earlier record.
     */
    private long[] calculateTraffic(Map<String, AppTraffic> initialData,
                                    String packageName, List<AppTraffic> data) {
        AppTraffic initial = initialData.get(packageName);
        long initialValue;
        int initialNetwork;

        if (initial != null) {
            initialNetwork = initial.getNetworkType();
            initialValue = initial.getTotalTraffic();
        } else {
            //first time
            initialValue = (long) -1;
            initialNetwork = NetworkUtils2.NetworkState.CONNECTED.getValue();
            // if there is no previous package name, we don't know which network type before this, so we set to connected
            Logger.v("AppDataTrafficAggregation", "no previous package name for pkg:" + packageName);
        }

        AppTraffic nowData = new AppTraffic();
        nowData.setPackageName(packageName);

        long mobileDataUsage = 0;
        long wifiDataUsage = 0;
        for (AppTraffic trafficData : data) {
            // Resolved once per package; afterwards initialValue is always a real counter value.
            if (initialValue == -1) {
                // this is the first time
                String[] last = DataUsageDataAccess.getInstance().getLastEventBefore(trafficData.getTime());
                // last[0] holds the network type of the earlier event, or -1 when there is none.
                int timeNetworkType = Integer.parseInt(last[0]);
                if (timeNetworkType == -1) {
                    // no earlier event, start counting from this record
                    initialValue = trafficData.getTotalTraffic();
                    initialNetwork = trafficData.getNetworkType();
                    continue;
                }
                // earlier event found, count from zero on its network type
                initialValue = 0;
                initialNetwork = timeNetworkType;
            }
            // Anything other than CONNECTED is counted as mobile.
            if (initialNetwork == NetworkUtils2.NetworkState.CONNECTED.getValue()) {
                // A counter lower than the baseline means it restarted, so the new value itself is
                // taken as the delta. Example: baseline 500, reading 120 adds 120, not -380.
                if (trafficData.getTotalTraffic() >= initialValue)
                    wifiDataUsage += trafficData.getTotalTraffic() - initialValue;
                else
                    // restart
                    wifiDataUsage += trafficData.getTotalTraffic();
            } else {
                if (trafficData.getTotalTraffic() >= initialValue)
                    mobileDataUsage += trafficData.getTotalTraffic() - initialValue;
                else
                    // restart
                    mobileDataUsage += trafficData.getTotalTraffic();
            }
            // Each record becomes the baseline for the next one, network type included.
            initialValue = trafficData.getTotalTraffic();
            initialNetwork = trafficData.getNetworkType();
        }
        return new long[]{mobileDataUsage, wifiDataUsage};
    }

    /**
     * Groups consecutive runs only; a package whose records are not contiguous keeps just its last
     * run, since put replaces the earlier list.
     */
    private Map<String, List<AppTraffic>> groupByPackage(List<AppTraffic> data) {
        Map<String, List<AppTraffic>> result = new HashMap<>();

        String lastPkg = "";
        List<AppTraffic> pkgRecords = new ArrayList<>();

        for (AppTraffic dp : data) {
            String curPkg = dp.getPackageName();

            //filter total traffic
            if (curPkg.equals("InnoTotalTraffic"))
                continue;

            if (!curPkg.equals(lastPkg)) {
                // The empty starting name means no run is open yet.
                if (!lastPkg.equals("")) {
                    result.put(lastPkg, pkgRecords);
                    pkgRecords = new ArrayList<>();
                }

                lastPkg = curPkg;
            }

            pkgRecords.add(dp);
        }

        // Stores the final run; nothing is stored if every record was skipped.
        if (!pkgRecords.isEmpty())
            result.put(lastPkg, pkgRecords);
        return result;
    }

}
