package app.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PackageTrafficStatUtil {

    /**
     * Get traffic stats for all packages
     * 
     * @return the traffic records, or null if no uid stats are available
     */
    public static List<AppTraffic> collectTrafficStats(Context context, int networkType, String event, String extra) {
        // Returns null when no uid is found, since the map is then empty.
        PackageManager pkgManager = context.getPackageManager();
        Map<Integer, AppUsageRecord> uidListDB = getUidStatMap(context);

        long currentTime = System.currentTimeMillis();

        return buildTrafficList(pkgManager, uidListDB, currentTime, networkType, event, extra);
    }

    /**
     * Maps the uids listed in /proc/uid_stat (those below 2000 or from 10000 on) to their app data.
     * 
     * @param context
     * @return the uid map
     */
    private static Map<Integer, AppUsageRecord> getUidStatMap(Context context) {
        Map<Integer, AppUsageRecord> uidStatMap = null;

        File uid_stat_dir = new File("/proc/uid_stat/");
        String[] uid_list = uid_stat_dir.list();
        if (uid_list == null) {
            // Kernels without /proc/uid_stat: the uids of the installed packages are asked instead.
            List<ApplicationInfo> installed = context.getPackageManager().getInstalledApplications(0);
            uid_list = new String[installed.size()];
            for (int i = 0; i < installed.size(); i++) {
                uid_list[i] = String.valueOf(installed.get(i).uid);
            }
        }
        if (uid_list != null) {
            uidStatMap = new HashMap<Integer, AppUsageRecord>();
            for (int i = 0; i < uid_list.length; i++) { // for each uid fetch the app data and put it in the map
                // Directory names are parsed as uids; a non-numeric name throws
                // NumberFormatException.
                int currUid = Integer.parseInt(uid_list[i]);
                // currUid ranges from 0 to 1999 , they are mostly android pkgs
                // all third party package will have uid >= 10000

                if ((currUid >= 0 && currUid < 2000) || currUid >= 10000) {
                    AppUsageRecord appInfo = AppService.getInstance(context).getAppByUid(currUid);
                    if (appInfo == null) {
                        Logger.w("PackageTrafficStatUtil", "current uid couldn't be retrieved:" + currUid);
                        // Uids without app data are logged and left out of the map.
                        continue;
                    }

                    uidStatMap.put(currUid, appInfo);
                }
            }

        }
        return uidStatMap;
    }

    public static List<AppTraffic> buildTrafficList(PackageManager pkgManager, Map<Integer, AppUsageRecord> uidListDB,
                                                        long currentTime, int networkType, String event, String extra) {
        // Stays null when the map is null or empty, so callers must handle null as well as an
        // empty list.
        List<AppTraffic> trafficList = null;
        long totalBytesSent = 0;
        long totalBytesReceived = 0;

        if (uidListDB != null && uidListDB.size() > 0) {
            trafficList = new ArrayList<AppTraffic>();

            for (Map.Entry<Integer, AppUsageRecord> entry : uidListDB.entrySet()) {
                AppUsageRecord appData = entry.getValue();
                if (appData == null || appData.getPackageName() == null) {
                    continue;
                }

                String tmpAppName = appData.getDisplayName();
                String curPkgName = appData.getPackageName();

                // This package is always excluded from the stats.
                if (curPkgName.equalsIgnoreCase("com.wandoujia.phoenix2.usbproxy")) {
                    continue;
                }

                // Get current uid
                int curUid = entry.getKey();

                // Collect traffic data for current uid
                AppTraffic trafficData = trafficForUid(curPkgName, networkType, event, curUid, tmpAppName, extra);
                // A null record means the uid had no positive counter and is skipped.
                if (trafficData == null || trafficData.getTotalTraffic() < 0) {
                    continue;
                }

                trafficList.add(trafficData);
                totalBytesSent += trafficData.getTrafficSent();
                totalBytesReceived += trafficData.getTrafficReceived();
            }
        }

        // The per-app sums and the device totals from TrafficStats are only logged for comparison;
        // only the list is returned.
        long totalTraffic = totalBytesSent + totalBytesReceived;
        long totalTrafficByTypes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        long totalTrafficByMobileType = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        Logger.v("PackageTrafficStatUtil", "totalTrafficAsData[RX=" + TrafficStats.getTotalRxBytes() + ",TX="
                + TrafficStats.getTotalTxBytes() + " total=" + totalTrafficByTypes + " mobileTotal="
                + totalTrafficByMobileType + "]");
        Logger.v("PackageTrafficStatUtil", "totalTrafficAsApp [RX=" + totalBytesReceived + ",TX=" + totalBytesSent + " total=" + totalTraffic + "]");
        return trafficList;
    }

    /**
     * This creates new AppTrafficData object with traffic stats for that package
     * 
     * @param event
     * @param bytesReceived
     * @param bytesSent
     * @param appName
     * @param pkgName
     * @param networkType
     * @param extra
     * @return
     */
    private static AppTraffic createTrafficRecord(String event, long bytesReceived, long bytesSent, String appName,
            String pkgName, int networkType, String extra) {
        // The extra argument is accepted but not stored on the record.
        AppTraffic trafficData = new AppTraffic();
        trafficData.setEvent(event);
        trafficData.setAppName(appName);
        trafficData.setPackageName(pkgName);
        trafficData.setNetworkType(networkType);
        trafficData.setTrafficReceived(bytesReceived);
        trafficData.setTrafficSent(bytesSent);
        trafficData.setTotalTraffic(bytesReceived + bytesSent);
        trafficData.setEventId(SysEventDataAccess.getInstance().getEventType(event));

        return trafficData;
    }

    /**
     * Returns 0 unless one counter is positive; an UNSUPPORTED counter next to a positive one
     * counts as 0, so rx 500 and tx UNSUPPORTED give 500.
     */
    public static long getUidTotalBytes(int uid) {
        long bytesReceived = TrafficStats.getUidRxBytes(uid);
        long bytesSent = TrafficStats.getUidTxBytes(uid);

        long totalTraffic = 0;
        if (bytesReceived > 0 || bytesSent > 0) {
            bytesReceived = bytesReceived == TrafficStats.UNSUPPORTED ? 0 : bytesReceived;
            bytesSent = bytesSent == TrafficStats.UNSUPPORTED ? 0 : bytesSent;
            totalTraffic = bytesReceived + bytesSent;
        }
        return totalTraffic;
    }

    /**
     * This returns the AppTrafficData for the current package.
     * 
     * @param currPkgName
     * @param networkType
     * @param event
     * @param curUid
     * @param appName
     * @param extra
     * @return
     */
    private static AppTraffic trafficForUid(String currPkgName, int networkType, String event, int curUid, String appName, String extra) {
        AppTraffic trafficData = null;

        long bytesReceived = TrafficStats.getUidRxBytes(curUid);
        long bytesSent = TrafficStats.getUidTxBytes(curUid);
        // Same rule as getUidTotalBytes: no record unless a counter is positive.
        if (bytesReceived > 0 || bytesSent > 0) {
            bytesReceived = bytesReceived == TrafficStats.UNSUPPORTED ? 0 : bytesReceived;
            bytesSent = bytesSent == TrafficStats.UNSUPPORTED ? 0 : bytesSent;

            trafficData = createTrafficRecord(event, bytesReceived, bytesSent, appName, currPkgName, networkType, extra);
            Logger.v("PackageTrafficStatUtil", ">>>>> Traffic per uid[" + curUid + "], bean=" + trafficData);
        }

        return trafficData;
    }

}
