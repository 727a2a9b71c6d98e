package app.launcher;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores apps using at least 50% of device drain as type-1 avatars, and removes type-1 avatars not
 * refreshed in this run.
 */
public class BatteryAvatarTask implements Runnable {
    private Set<String> launchableApps = null;
    private Context context;
    DailyAppAggDataAccess usageStats = null;

    private AvatarService avatarDb;

    /**
     * Constructor with accessing the database object.
     *
     *
     * */
    public BatteryAvatarTask(Context context) {
        this.context = context;
        avatarDb = ComponentFactory.getComponent(AvatarService.class);
    }

    @Override
    public void run() {
        // prepare launchable app list
        launchableApps = LaunchListCache.getInstance(context).getPackages();
        // A null list stops the task. An empty set gets through and matches no package.
        if (launchableApps == null) {
            Logger.d("BatteryAvatarTask", "exit, launchable app information not available to proceed further");
        } else {
            usageStats = DailyAppAggDataAccess.getInstance(context);
            computeBatteryAvatars();
        }
    }

    /**
     * write app power consumption percentage and usage time to DB
     */
    private void computeBatteryAvatars() {
        // This is a percentage compared with >=, so exactly 50 qualifies.
        int RATE = 50; // show the power hungry apps if > 50% of device total power drain

        Logger.d("BatteryAvatarTask", "begin battery avatar job.");

        // prepare time span from current time to one week before
        long now = DateUtil.now().getTime();
        // 604,800,000 ms, which fits in an int.
        long aWeekBefore = now - 7 * 24 * 60 * 60 * 1000; // about same a week ago

        Date endDate = new Date(now);
        Date startDate = new Date(aWeekBefore);

        // Existing type-1 avatars are loaded before any writes. The list is used later to decide
        // which ones are stale.
        List<AvatarData> mostDrainAvatars = avatarDb.getAvatarsByType(1);
        List<DailyAppStats> stats = usageStats.getAppSummaries(startDate, endDate);
        if (stats == null || stats.size() == 0) {
            Logger.d("BatteryAvatarTask", "Battery: data not available");
            return;
        }

        Map<String, PowerUsageEntry> powerUsageDataSet = new HashMap<String, PowerUsageEntry>();

        for (DailyAppStats stat : stats) {
            if (stat == null) {
                continue;
            }
            String pkg = stat.getPackageName();
            // The app's own package is excluded. equalsIgnoreCase means the match ignores case.
            if (launchableApps.contains(pkg) && !pkg.equalsIgnoreCase(this.context.getPackageName())) {
                float totalPower = stat.getTotalDrainPower();
                float appUsedTime = stat.getUsedTime();

                // Zero or negative drain values are skipped. This also guards the division below.
                if (totalPower <= 0 ) {
                    continue;
                }

                // Get device drain power over the week
                float totalDrainPower1Week =
                        usageStats.getAppDrainPower(
                                pkg,
                                startDate, endDate);

                if (totalDrainPower1Week <= 0) {
                    continue;
                }

                // get the #-days for the app used in the week
                int timeUsedDay =
                        usageStats.getUsageDayCount(pkg, startDate, endDate);
                // Zero use days falls back to 7, so the per-day average never divides by zero.
                if (timeUsedDay == 0) {
                    timeUsedDay = 7;
                }
                Logger.d("BatteryAvatarTask", "timeUsedDay: " + timeUsedDay);

                PowerUsageEntry powerUsageEntry = new PowerUsageEntry();

                // power v.s. drain power of device like the battery screen
                float appPowerPercentage1Week =
                        stat.getTotalDrainPower()
                                / totalDrainPower1Week *
                                100.0f;

                if (appUsedTime != 0) {
                    Logger.d("BatteryAvatarTask",
                            "LastWeek: pkg: " + pkg +
                                    ",totalDrainPastWeek: " + totalDrainPower1Week +
                                    ",appPowerWeek: " + totalPower +
                                    ",appPowerPercentageWeek: " + appPowerPercentage1Week +
                                    ",appUsedTime: " + appUsedTime);

                    // have the drain power percentage of the app beyond the threshold.
                    if (appPowerPercentage1Week >= RATE) {
                        powerUsageEntry.powerPercentageWeek = appPowerPercentage1Week;
                        // average usage time per day of use

                        float dailyTimeUsage = appUsedTime/timeUsedDay;
                        powerUsageEntry.timeUsedWeek = dailyTimeUsage;

                        powerUsageDataSet.put(pkg, powerUsageEntry);
                    }
                } else {
                    // Apps with no recorded use time are never stored, however much they drain.
                    continue;
                }

            }
        }

        // prepare the avatar value to be put into db
        // key: package name, value: power hungry rate + usage rate + user type
        Set<Map.Entry<String, PowerUsageEntry>> powerUsageSet = powerUsageDataSet.entrySet();
        for (Map.Entry<String, PowerUsageEntry> powerUsage : powerUsageSet) {
            String pkg = powerUsage.getKey();
            PowerUsageEntry powerUsageEntry = powerUsage.getValue();
            Logger.d("BatteryAvatarTask",
                    " write battery avatars to db, pkg: " + pkg
                            + ", powerPercentageLastWeek: " + powerUsageEntry.powerPercentageWeek
                            + ", powerPercentageYesterday: " + powerUsageEntry.powerPercentageYesterday
                            + ", timeUsedLastWeek:" + powerUsageEntry.timeUsedWeek
                            + ", timeUsedYesterday:" + powerUsageEntry.timeUsedYesterday);

            // fill in the new avatar
            String avatarValue = String.format(
                    "%s,%s,%s,%s,%s",
                    String.valueOf(powerUsageEntry.powerPercentageWeek),
                    String.valueOf(powerUsageEntry.powerPercentageYesterday),
                    String.valueOf(powerUsageEntry.timeUsedWeek),
                    String.valueOf(powerUsageEntry.timeUsedYesterday),
                    RankedUserRule.UserRank.HIGH_USER);

            avatarDb.saveAvatarInfo(pkg, 1, avatarValue);

            // if the avatar has already been in the db, update its last modified time
            // the expired avatars based on the modified time will be removed in the end of this task
            for (AvatarData data : mostDrainAvatars) {
                if ((data.getPackageName().equals(pkg)) &&
                        (data.getType() == 1)) {
                    data.setUpdateTime(System.currentTimeMillis());
                    break;
                }
            }

        }
        // remove outdated avatars. Outdated check will hard-code to 60 seconds, to make it have enough room for write operation.
        for (AvatarData data: mostDrainAvatars) {
            // Anything not updated in the last 60 s is treated as stale. Only its type-1 avatar
            // is removed.
            if (data.getUpdateTime() < System.currentTimeMillis() -  60000L ) {
                avatarDb.removeAvatars(data.getPackageName(), 1);
            }
        }
    }

    /**
     * Helper class for data collection process.
     */
    static class PowerUsageEntry {
        float powerPercentageYesterday = 0; // yesterday's drain power percentage (vs. device total power)
        float timeUsedYesterday = 0; // yesterday's app usage time

        float powerPercentageWeek = 0; // 7-day drain power percentage
        float timeUsedWeek = 0; // 7-day average usage time
    }
}
