/*
 * Manages the SQLite file behind the app's store: it builds it from a raw SQL script, or restores
 * it when it has to be created long after install, and migrates it across schema versions.
 * onUpgrade only runs quick preference migrations and saves the lowest pending start version in
 * default shared preferences. onOpen finds that key, marks the shared DatabaseWrapper closed and
 * starts UpgradeTask. The task replays a raw upgrade_tables_N script and any Java migration for
 * each version N in order, recording the version after each step. It then marks the wrapper open
 * on the main thread and sends a local DatabaseReady broadcast.
 */
package app.launcher;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.io.Closer;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.receiver.DeviceAdminRcvr;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * The wrapper's opened flag and the pending_db_upgrade_from preference carry state from the
 * framework callbacks to the background upgrade; the context supplies resources, preferences and
 * package data.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared with the rest of the app; versioned SQL scripts run on the framework's
     * SQLiteDatabase, while the Java migrations below issue their SQL through this wrapper
     * instead.
     */
    private final DatabaseWrapper databaseManager;
    private Context context;

    public DatabaseHelper(Context context, DatabaseWrapper databaseManager) {
        // Raising the version number makes the framework call onUpgrade on the next open, and
        // UpgradeTask then walks every step up to it, looking for an upgrade_tables_N raw resource
        // and any Java migration keyed to N.
        super(context, "bam1.0", null, 328);
        this.context = context;
        this.databaseManager = databaseManager;

        logAppVersion();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // When a restore succeeds, the create script is skipped and no ready broadcast is sent
        // from here, because the app has already been told to restart; a failed restore or a young
        // install falls through to a fresh schema.
        if (!shouldRestoreDatabase()) {
            createDatabase(db);
        }
    }

    private void createDatabase(SQLiteDatabase db) {
        Logger.i("cap.MySQLiteHelper", "Create database");
        try {
            // create database
            executeScript(db, R.raw.create_tables);
            Logger.i("cap.MySQLiteHelper", "Maximum size is " + db.getMaximumSize());
            notifyDatabaseReady();
        } catch (Exception e) {
            Logger.i("cap.MySQLiteHelper", e.getMessage());
        }
    }

    private boolean shouldRestoreDatabase() {
        boolean shouldRestore = false;
        try {
            // firstInstallTime is in epoch milliseconds like currentTimeMillis, so the difference
            // is the app's age in milliseconds at the moment the database has to be created.
            long installDate = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).firstInstallTime;
            final long currentTime = System.currentTimeMillis();
            long timeFromLastDBCreated = currentTime - installDate;
            Logger.v("cap.MySQLiteHelper", "current time - mobie install time:"
                    + timeFromLastDBCreated + "/install date:" + installDate);

            // More than one day since install: try to restore the database
            if (timeFromLastDBCreated > DateUtil.MS_PER_DAY) {
                Logger.w("cap.MySQLiteHelper", "one day passed after mobie is installed,"
                        + " we need to restore db");
                if (DbMaintenance.restoreDb(context)) {
                    Logger.i("cap.MySQLiteHelper", "db is restored successfully, fire restart "
                            + "mobie event!");
                    LauncherUtils.restartApp(context);
                    // True is returned only here; a missing package name or a failed restore
                    // returns false, so onCreate builds a new schema.
                    shouldRestore = true;
                } else {
                    Logger.w("cap.MySQLiteHelper", "db fails to restore, need to create a new one"
                            + ".");
                }
            } else {
                Logger.i("cap.MySQLiteHelper", "db is fresh installed, create bam file.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("cap.MySQLiteHelper", e.getMessage());
        }
        return shouldRestore;
    }

    private void notifyDatabaseReady() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.zenvolio.mobilemd.DatabaseReady"));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("cap.MySQLiteHelper", "This is an downgrade for mobile_md sqlite helper ");
        Logger.i("cap.MySQLiteHelper", "Downgrading DB from version " + oldVersion + " to "
                + newVersion);
    }

    /**
     * Called from the constructor, so it logs once per helper instance; any failure to read
     * package info is logged as a warning and otherwise ignored.
     */
    private void logAppVersion() {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            Logger.i("cap.MySQLiteHelper", "Current App Version Info : " + packageInfo.versionName +
                    " - " + packageInfo.versionCode);
        } catch (Exception e) {
            Logger.w("cap.MySQLiteHelper", "failed to get app info");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        databaseManager.setOpened(false);

        // These preference migrations run synchronously inside the framework's upgrade, ahead of
        // any SQL step; each runs when its threshold is above the old version, so oldVersion 210
        // skips the Bluetooth move but runs the other two.
        if (oldVersion < 201) {
            migrateBluetoothPrefs();
        }


        if (oldVersion < 220) {
            migrateOptimizationPref();
        }

        if (oldVersion < 242) {
            migrateDeviceSummaryPrefs();
        }

        // Marks the store closed before migration so getStore rejects callers; onOpen starts
        // UpgradeTask once the new version is committed, and UpgradeTask reopens it and broadcasts
        // readiness only after every step has run. The start version is kept until the task runs.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Keeping the minimum means a pending replay that never finished is not skipped: with 250
        // still stored and oldVersion 300, 250 stays; with no key, getInt falls back to
        // oldVersion. commit writes synchronously, so onOpen, called next, sees the key.
        prefs.edit().putInt("pending_db_upgrade_from",
                Math.min(oldVersion, prefs.getInt("pending_db_upgrade_from", oldVersion))).commit();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The framework calls onOpen after the upgrade transaction has committed the new version,
        // so db.getVersion() here is the target passed to the task; the 0 default is never used
        // because the key was checked first.
        if (prefs.contains("pending_db_upgrade_from")) {
            databaseManager.setOpened(false);
            // The task keeps this db and uses it from a background thread after onOpen returns.
            new UpgradeTask(db).execute(prefs.getInt("pending_db_upgrade_from", 0), db.getVersion());
        }
    }

    private void migrateDeviceSummaryPrefs() {
        // Marks five analytics flags, each named card_action from the enum names, as true in
        // default preferences; this runs when upgrading from below 242.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        String key = Analytics.ActivityType.DeviceSummaryCard.name();
        editor.putBoolean(key + "_" + Analytics.ActionType.SECURITY_ROW_PRESSED.name(), true).commit();
        editor.putBoolean(key + "_" + Analytics.ActionType.CONNECTIVITY_ROW_PRESSED.name(), true).commit();
        editor.putBoolean(key + "_" + Analytics.ActionType.TEMPERATURE_ROW_PRESSED.name(), true).commit();

        key = Analytics.ActivityType.PowerSummaryCard2.name();
        editor.putBoolean(key + "_" + Analytics.ActionType.POWER_ESTIMATION_SLIDE.name(), true).commit();
        editor.putBoolean(key + "_" + Analytics.ActionType.BATTERY_ICON_PRESSED.name(), true).commit();

    }

    private void removeBillingPlanPref() {
        // Removes data_billing_plan_in_m only when is_billing_plan_set is false and the value key
        // exists; a set plan or an absent value changes nothing. Runs as the version 244 step.
        boolean isPlanSet = PrefsUtil.getBoolean(context,
                "is_billing_plan_set", false);
        boolean isPlanValueSet = PrefsUtil.hasKey(context, "data_billing_plan_in_m");
        Logger.i("cap.MySQLiteHelper", "isPlanSet:" + isPlanSet
                + " isPlanValueSet:" + isPlanValueSet);

        if (!isPlanSet) {
            if (isPlanValueSet) {
                PrefsUtil.getEditor(context)
                        .remove("data_billing_plan_in_m")
                        .apply();
            }
        }

    }

    private void migrateOptimizationPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean contains = prefs.contains("wifi_bt_optimization_pref_key");
        boolean isEnabled = prefs.getBoolean("wifi_bt_optimization_pref_key", false);

        // Copies the old flag into power_optimization_enabled only if the old key exists and the
        // new one does not, so a value already stored under the new key wins; the old key itself
        // is kept.
        if (!prefs.contains("power_optimization_enabled") && contains) {
            prefs.edit().putBoolean("power_optimization_enabled", isEnabled).commit();
        }
    }

    private void migrateBluetoothPrefs() {
        Logger.i("cap.MySQLiteHelper", "Moving BT shared preferences from datacapture to default");
        // Both modes are read through PrefsUtil with notBtUser as the fallback, so a missing old
        // value becomes notBtUser in default preferences.
        String btUseMode = PrefsUtil.getString(context, "BT_USE_MODE",
                "notBtUser");
        String learningBtUseMode = PrefsUtil.getString(context,
                "LEARNING_BT_USE_MODE", "notBtUser");
        SharedPreferences defaultSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Both values are written to the default preferences before the old keys are removed, so a
        // failure between the steps still leaves a copy in place.
        defaultSharedPrefs.edit().putString("BT_USE_MODE", btUseMode).commit();
        defaultSharedPrefs.edit().putString("LEARNING_BT_USE_MODE", learningBtUseMode)
                .commit();

        // Now cleanup old prefs
        PrefsUtil.getEditor(context).remove("BT_USE_MODE").commit();
        PrefsUtil.getEditor(context).remove("LEARNING_BT_USE_MODE").commit();

        // Also remove the old profiles_list_preference from the default shared preferences
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("profiles_list_preference").commit();
    }

    /**
     * Runs a raw SQL resource one statement at a time. Trimmed lines starting with -- are skipped,
     * other lines are joined with a leading space until one ends with ;, and the joined text is
     * then executed. For example, the lines CREATE TABLE t ( and a INTEGER); run as ' CREATE TABLE
     * t ( a INTEGER);'. Text after the last ; is never run.
     */
    protected void executeScript(SQLiteDatabase db, int resourceId) {
        String line;
        StringBuilder fullCommand = new StringBuilder();
        // Closer closes the registered buffered reader, stream reader and raw stream in reverse
        // order; a failure while closing is only logged.
        Closer closeOnExit = Closer.create();
        try {
            InputStream is = closeOnExit.register(context.getResources().openRawResource(resourceId));
            InputStreamReader isr = closeOnExit.register(new InputStreamReader(is));
            BufferedReader br = closeOnExit.register(new BufferedReader(isr));
            while ((line = br.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.startsWith("--")) {
                    Logger.v("cap.MySQLiteHelper", "Comments: " + trimmed);
                    continue;
                }
                if (trimmed.endsWith(";")) {
                    String execSql = fullCommand.append(' ').append(trimmed).toString();
                    try {
                        // A failing statement is logged and skipped, and the buffer is still
                        // cleared below, so later statements in the script still run.
                        db.execSQL(execSql);
                    } catch (Exception e) {
                        Logger.e("cap.MySQLiteHelper", "execute error to be addressed.", e);
                    }
                    fullCommand.setLength(0);
                } else {
                    fullCommand.append(' ').append(trimmed);
                }
            }
        } catch (Exception e) {
            Logger.e("cap.MySQLiteHelper", "Error executing script: ", e);
        } finally {
            try {
                closeOnExit.close();
            } catch (Exception e) {
                Logger.w("cap.MySQLiteHelper", "Ignoring exception on close.", e);
            }
        }
    }

    private void removeCollectionPrefs() {
        // Removes two LocationHomeScreen analytics flags; runs as the version 281 step.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            prefs.edit().remove(Analytics.ActivityType.LocationHomeScreen + "_" +
                    Analytics.ActionType.COLLECTION_SWITCHED).commit();
            prefs.edit().remove(Analytics.ActivityType.LocationHomeScreen + "_" +
                    Analytics.ActionType.COLLECTION_FOLDER_CLICKED).commit();
        }
    }

    private void removeDeviceAdmin() {
        // Runs as the version 279 step and removes this app's DeviceAdminRcvr component as an
        // active device admin.
        ComponentName mAdminComponent = new ComponentName(context, DeviceAdminRcvr.class);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        dpm.removeActiveAdmin(mAdminComponent);
    }

    //add the new column "update_time" into agg_daily_location_info
    private void addUpdateTimeColumn() {
        // SQLite rejects adding a column that already exists with an SQLiteException; catching it
        // lets the 294 step finish, so its version is still recorded.
        try {
            databaseManager.execSql("ALTER TABLE agg_daily_location_info ADD COLUMN update_time INTEGER");
        } catch (SQLiteException e) {
            Logger.i("cap.MySQLiteHelper", "The being added column may have been existed, so ignore this error!");
        }
    }

    /**
     * Migrate defaultZone from SharedPreferences to preference_store db Table
     */
    private void migrateDefaultZone() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultZone = prefs.getString("defaultZone", null);
        // Nothing is inserted when StringUtils.isEmpty reports the value empty, and the value is
        // escaped before it goes into the literal. An SQLiteException from the insert is not
        // caught here and ends the upgrade loop.
        if (!StringUtils.isEmpty(defaultZone)) {
            String updateTime = String.valueOf(System.currentTimeMillis());
            databaseManager.execSql("insert into preference_store(category, key, value, update_time, data_type) values('"
                    + "Install" + "', '" + "defaultZone" + "', '" + escapeSqlLiteral(defaultZone)
                    + "'," + updateTime + ", '" + "String" + "');");
        }
    }

    /**
     * Migrate defaultHomePage from SharedPreferences to preference_store db Table
     */
    private void migrateDefaultHomePage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike defaultZone, a row is always inserted, using 1 when no defaultHomePage preference
        // exists.
        int defaultHomepage = prefs.getInt("defaultHomePage", 1);

        String updateTime = String.valueOf(System.currentTimeMillis());
        databaseManager.execSql("insert into preference_store(category, key, value, update_time, data_type) values('"
                + "Install" + "', '" + "defaultHomePage" + "', '"
                + defaultHomepage + "','" + updateTime + "', '" + "Long" + "');");
    }

    /**
     * Moves the widget page enabled flags in SharedPreferences:
     * 4 ---> 3
     * 5 ---> 4
     */
    private void migrateWidgetPages() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Page 4 must move to 3 before page 5 moves into 4, or page 5's value would end up in page
        // 3; for example {4: true, 5: false} becomes {3: true, 4: false}.
        if (prefs.contains("widget_page_4")) {
            boolean isEnabled = prefs.getBoolean("widget_page_4", false);
            prefs.edit().putBoolean("widget_page_3", isEnabled).commit();
            prefs.edit().remove("widget_page_4").commit();
        }

        if (prefs.contains("widget_page_5")) {
            boolean isEnabled = prefs.getBoolean("widget_page_5", false);
            prefs.edit().putBoolean("widget_page_4", isEnabled).commit();
            prefs.edit().remove("widget_page_5").commit();
        }
    }

    private void addAppDescriptionColumn() {
        try {
            // The column add and the description updates share one try, so if the column already
            // exists the SQLiteException skips every update. Descriptions are filled only for app
            // rows named Preloaded Applications.
            databaseManager.execSql("ALTER TABLE app ADD COLUMN app_description TEXT");
            List<String> packages = getPreloadedPackages();
            if (packages != null && packages.size() > 0) {
                for (String packageName : packages) {
                    String description = SystemAppHelper.getUidDescription(context, packageName);
                    StringBuilder updateSql = new StringBuilder();
                    updateSql.append("update app set app_description = '").append(escapeSqlLiteral(description))
                            .append("' where package_name = '")
                            .append(escapeSqlLiteral(packageName)).append("'");
                    databaseManager.execSql(updateSql.toString());
                }
            }
        } catch (SQLiteException e) {
            Logger.i("cap.MySQLiteHelper", "The being added column may have been existed, so ignore this error!");
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlLiteral(String value) {
        // String.valueOf turns null into the text null; for example it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    private void createMissingTables() {
        try {
            // Every statement is guarded by IF NOT EXISTS or by a hasTrigger or hasColumn check,
            // so the step can rerun; one SQLiteException still skips all statements after it in
            // this block.
            databaseManager.execSql("CREATE TABLE IF NOT EXISTS event_app_power_info (    _id INTEGER primary key autoincrement,    time INTEGER,    event_id INTEGER,    uid INTEGER,    app_id INTEGER,    cpu_time INTEGER,    cpu_fore_time INTEGER,    wakelock_time INTEGER,    tcp_send_bytes INTEGER,    tcp_receive_bytes INTEGER,    wifi_running_time INTEGER,    wifi_scanning_time INTEGER,    wifi_full_time INTEGER,    gps_time INTEGER,    total_time INTEGER,    total_power INTEGER)");
            databaseManager.execSql("CREATE VIEW IF NOT EXISTS v_event_app_power_info AS    SELECT _id, time, r.event_type as event, app.package_name, app.app_name, total_time,     total_power, app.app_id, cpu_time, cpu_fore_time    FROM event_app_power_info    JOIN app ON event_app_power_info.app_id = app.app_id    JOIN sys_event r ON event_app_power_info.event_id = r.event_id");
            databaseManager.execSql("CREATE TABLE IF NOT EXISTS widget_previews (    name TEXT NOT NULL,    preview_size TEXT NOT NULL,    preview_bitmap BLOB,    PRIMARY KEY (name, preview_size))");
            databaseManager.execSql("CREATE TABLE IF NOT EXISTS favorites (    _id INTEGER PRIMARY KEY AUTOINCREMENT,    item_type INTEGER,    screen INTEGER,    cell_x INTEGER,    cell_y INTEGER,    span_x INTEGER,    span_y INTEGER,    package_name TEXT,    appWidget_id INTEGER NOT NULL DEFAULT -1,    appWidget_provider TEXT,    appWidget_type INTEGER,    update_time INTEGER NOT NULL DEFAULT 0)");

            // Both triggers log each deleted or updated favorites row into db_operation_log, with
            // criteria such as _id='7' and a time in milliseconds one second ahead of now.
            if (!hasTrigger("after_favorites_delete")) {
                databaseManager.execSql("CREATE TRIGGER after_favorites_delete AFTER delete ON favorites  BEGIN INSERT INTO db_operation_log(action, table_name, criteria, update_time)  VALUES ('DELETE','favorites','_id='''||old._id||'''',strftime('%s',  'now')*1000 + 1000); END;");
            }

            if (!hasTrigger("after_favorites_update")) {
                databaseManager.execSql("CREATE TRIGGER after_favorites_update AFTER UPDATE ON favorites BEGIN INSERT INTO db_operation_log(action, table_name, criteria, update_time) VALUES ('UPDATE','favorites','_id='''||old._id||'''',strftime('%s', 'now')*1000 + 1000); END;");
            }

            if (!hasColumn("avatar", "create_time")) {
                databaseManager.execSql("ALTER TABLE avatar ADD COLUMN create_time INTEGER");
            }

            if (!hasColumn("app_usage", "fore_mobile_data")) {
                databaseManager.execSql("ALTER TABLE app_usage ADD COLUMN fore_mobile_data INTEGER");
            }

            if (!hasColumn("app", "permission")) {
                databaseManager.execSql("ALTER TABLE app ADD COLUMN  permission TEXT");
            }

            if (!hasColumn("app", "is_initial_scan")) {
                databaseManager.execSql("ALTER TABLE app ADD COLUMN is_initial_scan INTEGER");
            }
        } catch (SQLiteException e) {
            Logger.i("cap.MySQLiteHelper", "The being added table or column may have been existed, so ignore this error!");
        }
    }

    private boolean hasColumn(String tableName, String columnName) {
        Cursor ti = null;
        boolean found = false;
        String query = "pragma table_info(" + tableName + ");";
        try {
            ti = databaseManager.rawQuery(query, null);
            if (ti != null && ti.moveToFirst()) {
                do {
                    found = columnName.equalsIgnoreCase(ti.getString(ti.getColumnIndex("name")));
                } while (!found && ti.moveToNext());
            }
        } catch (Exception e) {
            Logger.w("cap.MySQLiteHelper", "exception while retrieving column " + columnName + " from table " + tableName, e);
        } finally {
            CursorUtils.closeQuietly(ti);
        }

        return found;
    }

    /**
     * True only when sqlite_master returns at least one trigger row with this name; a null cursor,
     * no rows or any error give false, and the finally block closes the cursor on every return
     * path.
     */
    private boolean hasTrigger(String triggerName) {
        Cursor ti = null;
        String query = "SELECT name FROM sqlite_master WHERE type='trigger' and name = '" + triggerName + "'";
        try {
            ti = databaseManager.rawQuery(query, null);
            if (ti == null) {
                return false;
            }
            if (ti.getCount() <= 0) {
                return false;
            }
        } catch (Exception e) {
            Logger.w("cap.MySQLiteHelper", "exception while retrieving trigger " + triggerName, e);
            return false;
        } finally {
            CursorUtils.closeQuietly(ti);
        }
        return true;
    }

    /**
     * Returns a list that is never null, holding package_name from app rows whose app_name is
     * Preloaded Applications; after an error it returns whatever was read before it.
     */
    private List<String> getPreloadedPackages() {
        List<String> packages = new LinkedList<>();
        Cursor cursor = null;
        String[] columns = {"package_name"};

        try {
            //get all pre-loaded apps
            cursor = databaseManager.querySimple("app", columns, "app_name='Preloaded Applications'", null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(0);
                        packages.add(name);
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            Logger.w("cap.MySQLiteHelper", "exception while retrieving all preloaded applications ", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return packages;
    }

    private void correctWidgetPageSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only when both keys exist with page 3 off and page 4 on are they swapped to page 3 on
        // and page 4 off, written asynchronously with apply; the zone flag below is always
        // committed as true.
        if (prefs.contains("widget_page_3") && prefs.contains("widget_page_4")) {
            boolean b3 = prefs.getBoolean("widget_page_3", false);
            boolean b4 = prefs.getBoolean("widget_page_4", false);
            if (!b3 && b4) {
                Logger.d("cap.MySQLiteHelper", "setting is not corrected, so correct now "
                        + "to widgetP2Key=true and widgetP3Key=false");
                prefs.edit().putBoolean("widget_page_3", true).putBoolean("widget_page_4", false).apply();
            }
        }
        prefs.edit().putBoolean("pref_location_zone_enabled", true).commit();
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the wrapper
     * is reopened and DatabaseReady sent only after the whole replay ends.
     */
    class UpgradeTask extends AsyncTask<Integer, Integer, Void> {

        private SQLiteDatabase db;

        UpgradeTask(SQLiteDatabase database) {
            db = database;
        }

        @Override
        protected Void doInBackground(Integer... versions) {
            // 100 is the base version: an old version below it gets the full create script and
            // steps from 101; otherwise steps start after the old version. For example, 300 to 328
            // runs steps 301 through 328.
            int version = 100;
            int oldVersion = versions[0];
            int newVersion = versions[1];

            Logger.d("cap.MySQLiteHelper", "This is an upgrade for mobile_md sqlite helper");
            Logger.i("cap.MySQLiteHelper", "Upgrading DB from version " + oldVersion + " to "
                    + newVersion);

            try {
                if (oldVersion < 100) {
                    executeScript(db, R.raw.create_tables);
                } else {
                    version = oldVersion;
                }
                // The framework has already stored the target version, so the version is set back
                // to the start here. If the process dies mid-loop, the next open finds the last
                // finished step, onUpgrade runs again with it and the replay resumes. The pending
                // key is cleared once that fallback exists.
                db.setVersion(version);
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .remove("pending_db_upgrade_from").commit();
                version++;

                for (; version <= newVersion; version++) {
                    String upgradeSqlFileName = "upgrade_tables_" + version;
                    int resourceId = ResourceUtil.getResourceId(context,
                            upgradeSqlFileName, "raw");
                    // At 265, an enabled power_optimization_enabled preference skips both the
                    // script and any migration for that step; the version is recorded first
                    // because continue bypasses the setVersion at the loop end.
                    if (version == 265) {

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        boolean enable = prefs.getBoolean("power_optimization_enabled", false);

                        if (enable) {
                            db.setVersion(version);
                            continue;
                        }
                    }
                    if (resourceId != 0) {
                        executeScript(db, resourceId);
                        Logger.i("cap.MySQLiteHelper", "version " + version + " has been "
                                + "upgraded!");
                    }
                    // Java migrations for a version run after that version's script, so they see
                    // its schema changes.
                    if (version == 236) {
                        Logger.i("cap.MySQLiteHelper", "executing Power and Data Saver Else"
                                + "Where with Wifi migration!");
                        new PowerOptimModeUpgrader(context, DatabaseHelper.this.databaseManager).upgrade();
                    }
                    if (version == 237) {
                        Logger.i("cap.MySQLiteHelper", "executing Location Setting ElseWhere"
                                + " confirmed migration!");
                        new LocationSettingUpgrader(context, DatabaseHelper.this.databaseManager).upgrade();
                    }
                    if (version == 238) {
                        Logger.i("cap.MySQLiteHelper", "executing Power and Data Saver Settings"
                                + " for BedTime migration!");
                        new NightModeUpgrader(context, databaseManager).upgrade();
                    }
                    if (version == 244) {
                        Logger.i("cap.MySQLiteHelper", "executing remove auto set data plan!");
                        removeBillingPlanPref();
                    }
                    if (version == 279) {
                        Logger.i("cap.MySQLiteHelper", "executing remove device admin");
                        removeDeviceAdmin();
                    }
                    if (version == 281) {
                        Logger.i("cap.MySQLiteHelper", "executing remove collection icon sharedPref");
                        removeCollectionPrefs();
                    }
                    if (version == 294) {
                        Logger.i("cap.MySQLiteHelper", "executing add update_time to agg_daily_location_info"
                                + " if need");
                        addUpdateTimeColumn();
                    }
                    if (version == 302) {
                        Logger.i("cap.MySQLiteHelper", "executing upgrade default zone from sharedperefence to db");
                        migrateDefaultZone();
                    }
                    if (version == 304) {
                        Logger.i("cap.MySQLiteHelper", "executing upgrade default zone from sharedperefence to db");
                        migrateDefaultHomePage();
                    }
                    if (version == 306) {
                        Logger.i("cap.MySQLiteHelper", "executing upgrade recommended app to db");
                        RecommendedAppsUpgrader upgrader = new RecommendedAppsUpgrader(context, databaseManager);
                        upgrader.upgrade();
                    }
                    if (version == 309) {
                        Logger.i("cap.MySQLiteHelper", "executing upgrade user customized widget page to sharedpreference");
                        migrateWidgetPages();
                    }
                    if (version == 313) {
                        Logger.i("cap.MySQLiteHelper", "executing upgrade to add app_description column to app table");
                        addAppDescriptionColumn();
                    }
                    if (version == 315) {
                        Logger.i("cap.MySQLiteHelper", "executing upgrade to add missed table or columns");
                        createMissingTables();
                    }
                    if (version == 323) {
                        Logger.i("cap.MySQLiteHelper", "executing upgrade to correct mess Widget page related shared preference");
                        correctWidgetPageSettings();
                    }
                    if (version == 324) {
                        Logger.i("cap.MySQLiteHelper", "executing upgrade to add missing vzw zones");
                        new CarrierGroupUpgrader(context, databaseManager).performUpgrade();
                    }

                    //set new version to db in case of upgrading fails, we won't need to upgrade
                    //it again!
                    db.setVersion(version);
                }

                if (newVersion == 203) {
                    new PreloadedAppsUpgrader(context, databaseManager).updatePreloadedApps();
                }
            } catch (Exception e) {
                Logger.e("cap.MySQLiteHelper", "Problem with upgrading!  ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            onUpgradeFinished(v);
        }

        protected void onUpgradeFinished(Void v) {
            // This is the same DatabaseReady broadcast that createDatabase sends for a fresh
            // schema.
            databaseManager.setOpened(true);
            Logger.i("cap.MySQLiteHelper", "Emitting db ready event");
            notifyDatabaseReady();
        }
    }

}
