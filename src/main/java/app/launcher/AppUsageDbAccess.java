package app.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Usage of the apps started from the launcher, stored in app_usage. A session starts when the
 * launcher starts an app and ends when the launcher is resumed; saveUsage also stores the time of
 * a running session, so a long session is counted while it goes on. Each stored row holds the app,
 * the time, the seconds used, the launches and the saved location.
 */
public final class AppUsageDbAccess implements UsageStore {

    private static final String TAG = "AppUsageDbAccess";
    private static AppUsageDbAccess instance;

    private final Context context;
    private AppForeUsageData foreData;

    /**
     * The app that was last put in the foreground by the launcher.
     */
    public static class AppForeUsageData {
        public final String pkgName;
        public final String className;
        /** Start of the part of the session not stored yet, in ms. */
        public long since;

        AppForeUsageData(String pkgName, String className, long since) {
            this.pkgName = pkgName;
            this.className = className;
            this.since = since;
        }
    }

    private AppUsageDbAccess(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppUsageDbAccess getInstance(Context context) {
        if (instance == null) {
            instance = new AppUsageDbAccess(context);
        }
        return instance;
    }

    private DatabaseWrapper getDb() {
        return ComponentFactory.getComponent(WidgetService.class).getStore();
    }

    /**
     * Stores the running session, if any, and starts a new one for the launched app with one
     * launch counted.
     */
    public synchronized void recordAppLaunched(ComponentName component) {
        if (component == null) {
            return;
        }
        saveUsage();
        long now = System.currentTimeMillis();
        foreData = new AppForeUsageData(component.getPackageName(), component.getClassName(), now);
        insertUsage(foreData, now, 0, 1);
    }

    /**
     * The launcher is in front again, so the running session ends. The last app stays readable
     * through getForeData.
     */
    public synchronized void onMobieResumed() {
        saveUsage();
        if (foreData != null) {
            foreData = new AppForeUsageData(foreData.pkgName, foreData.className, -1);
        }
    }

    /**
     * The app last started from the launcher, or null when none was started yet.
     */
    public synchronized AppForeUsageData getForeData() {
        return foreData;
    }

    /**
     * Stores the seconds of the running session since the last store.
     */
    public synchronized void saveUsage() {
        if (foreData == null || foreData.since < 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long seconds = (now - foreData.since) / 1000;
        if (seconds > 0) {
            insertUsage(foreData, now, seconds, 0);
            foreData.since += seconds * 1000;
        }
    }

    private void insertUsage(AppForeUsageData data, long time, long seconds, long launches) {
        try {
            long appId = AppService.getInstance(context).getOrCreateAppId(data.pkgName, null);
            ContentValues values = new ContentValues();
            values.put("log_time", time);
            values.put("app_id", appId);
            values.put("usage_seconds", seconds);
            values.put("launch_count", launches);
            values.put("location_id", ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId());
            values.put("short_class_name", data.className);
            getDb().insert("app_usage", null, values);
        } catch (Exception e) {
            Logger.e(TAG, "cannot store usage of " + data.pkgName, e);
        }
    }

    /**
     * Usage per app between start and end, most used first.
     */
    public List<AppUsageData> getAppUsageData(Date start, Date end) {
        return queryAppUsage("log_time >= ? AND log_time < ?",
                new String[] { String.valueOf(start.getTime()), String.valueOf(end.getTime()) });
    }

    public List<AppUsageData> getAppUsageDataByLocation(Date start, Date end, int locationId) {
        return queryAppUsage("log_time >= ? AND log_time < ? AND location_id = ?",
                new String[] { String.valueOf(start.getTime()), String.valueOf(end.getTime()), String.valueOf(locationId) });
    }

    private List<AppUsageData> queryAppUsage(String where, String[] args) {
        List<AppUsageData> result = new ArrayList<AppUsageData>();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT app_id, MAX(log_time), SUM(usage_seconds) AS used, SUM(launch_count),"
                    + " MAX(location_id), MAX(short_class_name) FROM app_usage WHERE " + where
                    + " GROUP BY app_id ORDER BY used DESC", args);
            while (cursor != null && cursor.moveToNext()) {
                AppUsageData data = new AppUsageData(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getInt(4));
                data.setShortClassName(cursor.getString(5));
                result.add(data);
            }
        } catch (Exception e) {
            Logger.e(TAG, "cannot read app usage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public List<AppUsageRecord> getUsage(Date start, Date end) {
        return queryUsage(start, end, -1);
    }

    @Override
    public List<AppUsageRecord> getUsageLimited(Date start, Date end, int maxCount) {
        return queryUsage(start, end, maxCount);
    }

    /**
     * Seconds used and foreground data per app, most used first; maxCount below 0 means no limit.
     */
    private List<AppUsageRecord> queryUsage(Date start, Date end, int maxCount) {
        List<AppUsageRecord> result = new ArrayList<AppUsageRecord>();
        String sql = "SELECT u.app_id, a.package_name, a.app_name, SUM(u.usage_seconds) AS used,"
                + " SUM(u.fore_wifi_data), SUM(u.fore_mobile_data) FROM app_usage u JOIN app a ON u.app_id = a.app_id"
                + " WHERE u.log_time >= ? AND u.log_time < ? GROUP BY u.app_id ORDER BY used DESC";
        String[] args;
        if (maxCount >= 0) {
            sql += " LIMIT ?";
            args = new String[] { String.valueOf(start.getTime()), String.valueOf(end.getTime()), String.valueOf(maxCount) };
        } else {
            args = new String[] { String.valueOf(start.getTime()), String.valueOf(end.getTime()) };
        }
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, args);
            while (cursor != null && cursor.moveToNext()) {
                AppUsageRecord record = new AppUsageRecord();
                record.setAppId(cursor.getLong(0));
                record.setPackageName(cursor.getString(1));
                record.setDisplayName(cursor.getString(2));
                record.setUsedQuantity(cursor.getLong(3));
                record.setForeWiFiData(cursor.getLong(4));
                record.setForeMobileData(cursor.getLong(5));
                result.add(record);
            }
        } catch (Exception e) {
            Logger.e(TAG, "cannot read usage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Packages used in the last days days.
     */
    public Set<String> getRecentlyUsedPackages(int days) {
        long since = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        return queryPackages("u.log_time >= ?", String.valueOf(since));
    }

    @Override
    public Set<String> getPackagesForLocation(int locationId) {
        return queryPackages("u.location_id = ?", String.valueOf(locationId));
    }

    private Set<String> queryPackages(String where, String arg) {
        Set<String> result = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT DISTINCT a.package_name FROM app_usage u JOIN app a ON u.app_id = a.app_id WHERE "
                    + where, new String[] { arg });
            while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.e(TAG, "cannot read used packages", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void clearAll() {
        getDb().delete("app_usage", null, null);
    }

    @Override
    public void deleteLocation(int locationId) {
        getDb().delete("app_usage", "location_id = ?", new String[] { String.valueOf(locationId) });
    }

    @Override
    public void deletePackage(String packageName) {
        getDb().delete("app_usage", "app_id IN (SELECT app_id FROM app WHERE package_name = ?)", new String[] { packageName });
    }

    /**
     * Rows that only counted a launch or a few seconds of one app, location and day are merged into
     * one row per app, location and day.
     */
    @Override
    public synchronized void compact() {
        DatabaseWrapper db = getDb();
        db.execSql("BEGIN IMMEDIATE");
        try {
            db.execSql("CREATE TEMP TABLE IF NOT EXISTS app_usage_compact AS SELECT MAX(log_time) AS log_time, app_id,"
                    + " SUM(usage_seconds) AS usage_seconds, SUM(launch_count) AS launch_count, location_id,"
                    + " MAX(short_class_name) AS short_class_name, SUM(fore_wifi_data) AS fore_wifi_data,"
                    + " SUM(fore_mobile_data) AS fore_mobile_data FROM app_usage"
                    + " GROUP BY app_id, location_id, log_time / 86400000");
            db.execSql("DELETE FROM app_usage");
            db.execSql("INSERT INTO app_usage (log_time, app_id, usage_seconds, launch_count, location_id,"
                    + " short_class_name, fore_wifi_data, fore_mobile_data) SELECT log_time, app_id, usage_seconds,"
                    + " launch_count, location_id, short_class_name, fore_wifi_data, fore_mobile_data FROM app_usage_compact");
            db.execSql("DROP TABLE app_usage_compact");
            db.execSql("COMMIT");
        } catch (RuntimeException e) {
            db.execSql("ROLLBACK");
            throw e;
        }
    }
}
