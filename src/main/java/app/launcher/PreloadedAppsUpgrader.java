/*
 * Gives each 'Preloaded Applications' app row a per-uid app entry. For each such row it parses the
 * stored package list and takes the uid of the first installed package. It then inserts a new App
 * row named after that uid and moves the app_id in three usage tables from the old row to the new
 * one. The old App row itself is kept. An exception stops the scan, and the cursor is closed in
 * every case.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class PreloadedAppsUpgrader {
    private final DatabaseWrapper database;
    private Context context;

    public PreloadedAppsUpgrader(Context context, DatabaseWrapper database) {
        this.context = context;
        this.database = database;
    }

    public void updatePreloadedApps() {
        Cursor cursor = null;
        try {
            try {
                String[] cols = { "app_id", "app_name", "package_name" };
                String selection = "app_name='Preloaded Applications'";

                cursor = database.querySimple(
                        "App",
                        cols, selection, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // The package column holds a bracketed list, e.g. "[a.b, c.d]" becomes the
                        // names "a.b" and " c.d". Each name is trimmed before its uid lookup.
                        String packagesString = cursor.getString(2);
                        packagesString = packagesString.replaceAll("\\[", "");
                        packagesString = packagesString.replaceAll("\\]","");
                        String[] pkgNames = packagesString.split(",");
                        Logger.v("UpgradeDb203", "updateForPreloadedApps pkgNames :" + pkgNames);
                        long appId = cursor.getLong(0);
                        int uid = 0;
                        // Stops at the first package with a positive uid. If none is installed,
                        // uid stays 0 and the row is left alone.
                        for (String pkg : pkgNames) {
                            uid = getUid(pkg.trim());
                            if (uid > 0) {
                                break;
                            }
                        }
                        Logger.v("UpgradeDb203", "updateForPreloadedApps uid :" + uid);
                        if (uid > 0) {
                            reassignAppId(appId, uid);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception  ex) {
                Logger.e("UpgradeDb203", "Problem upgrading table   ", ex);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * The usage tables are repointed only when the new App row was inserted; insert returns -1 on
     * failure.
     */
    private void reassignAppId(long appIdOld, int uid) {
        long appId = createAppEntry("uid:" + uid, "Preloaded Applications");
        Logger.v("UpgradeDb203", "createNewAppEntry newAppId :" + appId);
        if (appId > 0) {
            String [] tables = {"agg_daily_app_info", "event_data_usage", "event_battery_usage"};
            for (String table: tables) {
                int rows = replaceAppId(table, appIdOld, appId);
                Logger.v("UpgradeDb203", "Rows replace is :" + rows);
            }
        }
    }

    /**
     * AppService fills the record from the uid-based package name, for example 'uid:10123', and
     * the record then takes the group label as its display name.
     */
    private long createAppEntry(String packageName, String displayName) {
        AppService appIdLookup = AppService.getInstance(context);
        AppUsageRecord appUsageRecord = appIdLookup.loadAppDataFromPackage(packageName);
        appUsageRecord.setDisplayName(displayName);
        return insertAppInfo(appUsageRecord);
    }

    /**
     * Null times are left out of the row. Because the wrapper's insert uses CONFLICT_REPLACE, a
     * clashing row is replaced.
     */
    private long insertAppInfo(AppUsageRecord appUsageRecord) {
        ContentValues values = new ContentValues();
        values.put("app_name", appUsageRecord.getDisplayName());
        values.put("package_name", appUsageRecord.getPackageName());
        values.put("version_name", appUsageRecord.getVersionName());
        values.put("version_code", appUsageRecord.getVersionCode());
        values.put("app_type", appUsageRecord.getAppType());
        values.put("risk_level", appUsageRecord.getRiskLevel());
        values.put("risk_ignore", appUsageRecord.getRiskIgnored());
        if (appUsageRecord.getInstallTime() != null) {
            values.put("install_time", appUsageRecord.getInstallTime().getTime());
        }
        if (appUsageRecord.getUpgradeTime() != null) {
            values.put("upgrade_time", appUsageRecord.getUpgradeTime().getTime());
        }
        if (appUsageRecord.getRemoveTime() != null) {
            values.put("remove_time", appUsageRecord.getRemoveTime().getTime());
        }
        values.put("is_launchable", appUsageRecord.getIsLaunchable());
        values.put("updatetime", System.currentTimeMillis());
        return database.insert("App", null, values);
    }

    /**
     * Returns 0 when the package is not installed or the lookup fails, and callers read 0 as no
     * uid.
     */
    private int getUid(String pkgName) {
        int uid = 0;
        try {
            uid = context.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.uid;
        } catch (Exception ex) {
            Logger.e("UpgradeDb203", "Exception ", ex);
        }
        return uid;
    }

    private int replaceAppId(String table, long appIdOld, long appIdNew) {
        Logger.d("UpgradeDb203", "replacing table " + table + " AppIdOld :" + appIdOld + " New appId : " + appIdNew);
        ContentValues values = new ContentValues();
        values.put("app_id", appIdNew);
        // The old id is concatenated into the where clause as a number; the result is the count of
        // rows moved.
        return database.update(table, values, "app_id = " + appIdOld, null);
    }
}
