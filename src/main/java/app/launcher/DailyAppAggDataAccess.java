/*
 * Computes per-app daily statistics (time used, power drain, mobile and Wi-Fi traffic), stores
 * them, and answers reports over the stored days. saveDailyAggregates lets three aggregation
 * classes fill one shared map, replaces startDate's rows in agg_daily_app_info with its contents,
 * and resolves each app's id through AppService. The read methods all query v_agg_daily_app_info,
 * filtering by day numbers from DateUtil.getDay. Most readers take a single day when endDate is
 * null and a day range otherwise, and log and return null or zero when startDate is null. Each
 * cursor is closed on the normal path and also when reading throws.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DailyAppAggDataAccess {

    /**
     * Context passed to the aggregation classes and to AppService; only the private constructor
     * used by getInstance sets it.
     */
    private Context context;
    /**
     * Shared instance handed out by getInstance; created on the first call and kept for later
     * calls.
     */
    private static DailyAppAggDataAccess instance;
    /**
     * Store obtained from the WidgetService component; every insert, delete and query in this
     * class goes through it.
     */
    private DatabaseWrapper database;

    /**
     * Takes the database store from the component registered for WidgetService and leaves context
     * unset.
     */
    public DailyAppAggDataAccess() {
        database = ComponentFactory.getComponent(WidgetService.class).getStore();
    }

    /**
     * Chains to the public constructor first so the database store is in place before the context
     * is recorded.
     */
    private DailyAppAggDataAccess(Context context) {
        this();
        this.context = context;
    }

    /**
     * Builds the instance on the first call with that call's context; later calls return the same
     * instance and do not use their ctx argument.
     */
    public static DailyAppAggDataAccess getInstance(Context ctx) {
        if (instance == null) {
            instance = new DailyAppAggDataAccess(ctx);
        }
        return instance;
    }

    /**
     * Order matters: the three aggregations run first, each writing into the same result map, and
     * only then are the rows for startDate's day replaced. If none of them produced an entry, the
     * stored rows for that day are left untouched rather than wiped. Only startDate's day is
     * deleted, even though the aggregations receive the whole range.
     */
    public void saveDailyAggregates(Date startDate, Date endDate) {
        // Shared output map for the three aggregation calls below, so their results for one key
        // end up in one DailyAppStats.
        Map<String, DailyAppStats> result = new HashMap<String, DailyAppStats>();
        new AppTimeUsedAggregation().executeAppTimeUsed(context, startDate, endDate, result);
        new AppPowerAggregation().executeAppPower(context, startDate, endDate, result);
        new AppDataTrafficAggregation().executeAppDataTraffic(context, startDate, endDate, result);
        if (!result.isEmpty()) {
            // Deleting before inserting leaves one set of rows for the day when the same day is
            // aggregated again; this delete runs before, and outside, the transaction opened by
            // insertAggregates.
            deleteDayRows(startDate);
            insertAggregates(result);
        }
    }

    private void deleteDayRows(Date date) {
        // Matches rows by the day number from DateUtil.getDay, written into the clause as a quoted
        // literal, so no selection arguments are passed.
        String where = "DAY = '" + String.valueOf(DateUtil.getDay(date)) + "'";
        database.delete("agg_daily_app_info", where, null);
    }

    private void insertAggregates(Map<String, DailyAppStats> result) {
        try {
            // Wraps all inserts in one transaction; endTransaction in the finally block runs
            // whether the loop finishes or a SQLException stops it partway.
            database.beginTransaction();
            // insert the details per app
            for (Map.Entry<String, DailyAppStats> item : result.entrySet()) {
                // Null map values are skipped without logging.
                DailyAppStats value = item.getValue();
                if (value != null) {
                    ContentValues values = new ContentValues();
                    values.put("day", value.getDay());
                    values.put("day_Of_week", value.getDayOfWeek());
                    // Fetch an appId for the given package name and app name
                    long appId = AppService.getInstance(context).getOrCreateAppId(value.getPackageName(), value.getAppName());
                    // The row stores the resolved app_id rather than the package and app names
                    // themselves.
                    values.put("app_id", appId);
                    values.put("fore_drain_power", value.getForegroundDrainPower());
                    values.put("back_drain_power", value.getBackgroundDrainPower());
                    values.put("total_drain_power", value.getTotalDrainPower());
                    values.put("mobile_data_usage", value.getMobileDataUsage());
                    values.put("wifi_data_usage", value.getWifiDataUsage());
                    values.put("used_time", value.getUsedTime());
                    // Stamped with the wall-clock time of this insert, not with the aggregated
                    // day.
                    values.put("update_time", System.currentTimeMillis());
                    values.put("fore_wifi_data", value.getForeWiFiData());
                    values.put("fore_mobile_data", value.getForeMobileData());
                    // A -1 result marks one failed row; it is logged and the loop moves on to the
                    // next app instead of aborting.
                    long result1 = database.insert("agg_daily_app_info", null, values);
                    if (result1 == -1) {
                        // Insert failed
                        Logger.e("DailyAppAggDataAccess", "Fail to insert overall data " + value.toString());
                    }
                }
            }
            // Successful completion of transaction
            database.onUpgradeComplete();
        } catch (SQLException e) {
            // A SQLException ends the loop early; the rows already inserted stay inside the
            // transaction, and the error is logged rather than passed to the caller.
            Logger.e("DailyAppAggDataAccess", "Fail to insert app data ", e);
        } finally {
            // Runs on success and after a SQLException, so the transaction opened above is closed
            // on both paths; other exception types also pass through here before propagating.
            database.endTransaction();
        }
    }

    /**
     * Each stored row becomes its own entry with its own day and weekday, with no grouping, so a
     * multi-day range gives one entry per row. Returns null, not an empty list, when startDate is
     * null or no rows match.
     */
    public List<DailyAppStats> getDailyAppUsage(Date startDate, Date endDate) {
        String selection = null;
        String[] selectionArgs = null;
        List<DailyAppStats> dailyList = null;

        // A null endDate means a single day: if getDay gives 19000, the clause is "day = ?" with
        // argument "19000". With both dates, both end days are included.
        if (startDate != null && endDate == null) {
            selection = "day = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate))};
        }
        else if (startDate != null && endDate != null) {
            selection = "day >= ? AND day <=?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)),
                    String.valueOf(DateUtil.getDay(endDate))
            };
        }
        else {
            // Reached only when startDate is null, whatever endDate holds.
            Logger.e("DailyAppAggDataAccess",
                    "parameter is empty!");
            return dailyList;
        }

        String[] columns = {
                "day",
                "day_Of_week",
                "pkg_name",
                "app_name",
                "fore_drain_power",
                "back_drain_power",
                "total_drain_power",
                "mobile_data_usage",
                "wifi_data_usage",
                "used_time",
        };
        // No grouping, ordering or limit is given, so rows come back in whatever order the
        // database yields.
        Cursor cursor = database.queryDistinct(false,
                "v_agg_daily_app_info",
                columns,
                selection,
                selectionArgs,
                null,
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    dailyList = new ArrayList<DailyAppStats>();
                    do {
                        // Day and weekday are read from columns 0 and 1 of each row, so entries
                        // from different days keep their own dates.
                        DailyAppStats dailyItemResult = new DailyAppStats(
                                (cursor.getInt(0)), (cursor.getInt(1)));
                        dailyItemResult.setPackageName(cursor.getString(2));
                        dailyItemResult.setAppName(cursor.getString(3));
                        dailyItemResult.setForegroundDrainPower(cursor.getLong(4));
                        dailyItemResult.setBackgroundDrainPower(cursor.getLong(5));
                        dailyItemResult.setTotalDrainPower(cursor.getLong(6));
                        dailyItemResult.setMobileDataUsage(cursor.getLong(7));
                        dailyItemResult.setWifiDataUsage(cursor.getLong(8));
                        dailyItemResult.setUsedTime(cursor.getInt(9));
                        dailyList.add(dailyItemResult);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                // Closes the cursor before rethrowing so a failure mid-read does not leave it
                // open; the normal path closes it below instead.
                CursorUtils.closeQuietly(cursor);
                throw e;
            }
        }
        // Also covers the case where the query matched nothing and the list was never created.
        CursorUtils.closeQuietly(cursor);
        return dailyList;
    }

    /**
     * Sums total_drain_power for one package over a single day or an inclusive range; returns 0
     * without querying when startDate is null.
     */
    public int getTotalDrainPower(String packageName, Date startDate, Date endDate) {
        String selection = null;
        String[] selectionArgs = null;
        int totalDrainPower = 0;

        if (startDate != null && endDate == null) {
            selection = "day = ? AND pkg_name = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)), packageName};
        }
        else if (startDate != null && endDate != null) {
            selection = "day >= ? AND day <=? AND pkg_name = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)),
                    String.valueOf(DateUtil.getDay(endDate)),
                    packageName
            };
        }
        else {
            Logger.e("DailyAppAggDataAccess",
                    "parameter is empty!");
            return totalDrainPower;
        }

        // For a package over days 19000 to 19006, the clause is "day >= ? AND day <=? AND pkg_name
        // = ?" with arguments "19000", "19006" and the package.
        return querySumTotalDrainPower("v_agg_daily_app_info", selection, selectionArgs);
    }

    /**
     * Sums drain for rows named appName, but only on days in the inclusive range on which
     * packageName had non-zero drain. If packageName drained power on days 19001 and 19003 of a
     * 19000 to 19006 range, only appName's rows from those two days are added.
     */
    public int getTotalDrainPowerByAppName(String packageName, String appName, Date startDate, Date endDate) {

        // The subquery picks the qualifying days, and its GROUP BY yields each day once; IN then
        // matches the outer rows against that list.
        String selection = "day IN (select day from v_agg_daily_app_info"
                + " where pkg_name = ?"
                + " and total_drain_power != 0"
                + " and day >= ?"
                + " and day <= ?"
                + " group by day"
                + ")"
                + " AND app_name = ?";

        // Argument order must follow the placeholders: package, start day and end day for the
        // subquery, then appName for the outer filter.
        String[] selectionArgs = new String[]{
                packageName,
                String.valueOf(DateUtil.getDay(startDate)),
                String.valueOf(DateUtil.getDay(endDate)),
                appName,
        };

        return querySumTotalDrainPower("v_agg_daily_app_info", selection, selectionArgs);
    }

    // helper method for querying sum of total drain power column
    private int querySumTotalDrainPower(String table, String selection,
                                        String[] selectionArgs) {
        // Returned unchanged when the cursor is null or has no first row.
        int totalDrainPower = 0;

        String[] columns = {
                "SUM(total_drain_power)",
        };
        // Without a GROUP BY, the SUM collapses all matching rows into one result row, which is
        // read below.
        Cursor cursor = database.queryDistinct(false, table, columns,
                selection, selectionArgs, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Read with getInt, so the sum comes back as an int.
                    totalDrainPower = (cursor.getInt(0));
                }
            } catch (Throwable e) {
                CursorUtils.closeQuietly(cursor);
                throw e;
            }
        }
        CursorUtils.closeQuietly(cursor);
        return totalDrainPower;
    }

    /**
     * Get the sum of used time from v_agg_daily_app_info
     */
    public long getTotalUsedTime(String packageName, Date startDate,
                                 Date endDate) {
        String selection = null;
        String[] selectionArgs = null;
        long totaTimeUsed = 0;

        // Same date handling as getTotalDrainPower, filtered to one package; only the summed
        // column differs.
        if (startDate != null && endDate == null) {
            selection = "day = ? AND pkg_name = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)), packageName
            };
        }
        else if (startDate != null && endDate != null) {
            selection = "day >= ? AND day <=? AND pkg_name = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)),
                    String.valueOf(DateUtil.getDay(endDate)),
                    packageName
            };
        }
        else {
            Logger.e("DailyAppAggDataAccess",
                    "parameter is empty!");
            return totaTimeUsed;
        }

        // The single SUM row is read by querySumUsedTime.
        return querySumUsedTime("v_agg_daily_app_info", selection, selectionArgs);
    }

    // helper method for query sum of used time
    private long querySumUsedTime(String table, String selection,
                                  String[] selectionArgs) {
        // Stays 0 when the cursor is null or empty.
        long totaTimeUsed = 0;
        String[] columns = {
                "SUM(used_time)"};
        Cursor cursor = database.queryDistinct(false,
                table, columns, selection,
                selectionArgs, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The SUM is read with getInt and widened to the long return type.
                    totaTimeUsed = (cursor.getInt(0));
                }
            } catch (Throwable e) {
                CursorUtils.closeQuietly(cursor);
                throw e;
            }
        }
        CursorUtils.closeQuietly(cursor);
        return totaTimeUsed;
    }

    /**
     * Get the sum of total drain power from v_agg_daily_app_info,
     * excluding system entries
     */
    public float getTotalAppDrainPower(Date startDate,
                                       Date endDate) {

        String selection = null;
        String[] selectionArgs = null;
        float totalDrainPower = 0;

        // Same day handling as the other readers, but the sum runs across every package rather
        // than one.
        if (startDate != null && endDate == null) {
            selection = "day = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate))};
        }
        else if (startDate != null && endDate != null) {
            selection = "day >= ? AND day <=?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)),
                    String.valueOf(DateUtil.getDay(endDate))
            };
        }
        else {
            Logger.e("DailyAppAggDataAccess", "parameter is empty!");
            return totalDrainPower;
        }

        // Appends the exclusion after the day condition, so rows for the listed names are left out
        // of the total; "day = ?" becomes "day = ? AND pkg_name NOT IN (...)".
        selection = selection + " AND pkg_name";
        selection = selection + " NOT IN ('Bluetooth', 'Phone idle', 'WIFI', 'Cell', 'Screen', 'Phone', 'MediaServer', 'Android OS') ";

        // querySumDrainPower reads the sum as a long and converts it to float on return.
        return querySumDrainPower("v_agg_daily_app_info", selection, selectionArgs);
    }

    /**
     * Get the sum of drain power from v_agg_daily_app_info, excluding system entries,
     * over the days on which packageName drained power
     */
    public float getAppDrainPower(String packageName, Date startDate, Date endDate) {
        // Both dates are converted up front and used as an inclusive range; this method has no
        // single-day form.
        int sDay = DateUtil.getDay(startDate);
        int eDay = DateUtil.getDay(endDate);

        // Keeps rows from the days on which packageName had non-zero total drain, then sums those
        // days' drain for every package outside the exclusion list. The result is the total
        // non-excluded drain over the days the package was active, not the package's own drain.
        String SELECTION_CLAUSE = "day IN (select day from v_agg_daily_app_info"
                + " where pkg_name = ?"
                + " and total_drain_power != 0"
                + " and day >= ?"
                + " and day <= ?"
                + " group by day"
                + ")"
                + " AND pkg_name";

        // The clause above ends with "pkg_name", so the NOT IN list on the next line completes the
        // condition.
        String selection = "" + SELECTION_CLAUSE;
        selection = selection + " NOT IN ('Bluetooth', 'Phone idle', 'WIFI', 'Cell', 'Screen', 'Phone', 'MediaServer', 'Android OS') ";

        // Three arguments, matching the three placeholders inside the subquery; the outer part has
        // none.
        String[] selectionArgs = new String[]{
                packageName,
                String.valueOf(sDay),
                String.valueOf(eDay)
        };
        return querySumDrainPower("v_agg_daily_app_info", selection, selectionArgs);

    }

    // helper method for querying sum of total drain power column
    private float querySumDrainPower(String table, String selection, String[] selectionArgs) {
        // Held as a long while reading, so the sum is not cut to an int, then converted to float
        // on return.
        long totalDrainPower = 0;

        String[] columns = {
                "SUM(total_drain_power)",
        };
        Cursor cursor = database.queryDistinct(false, table, columns,
                selection, selectionArgs, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    totalDrainPower = (cursor.getLong(0));
                }
            } catch (Throwable e) {
                CursorUtils.closeQuietly(cursor);
                throw e;
            }
        }
        CursorUtils.closeQuietly(cursor);
        return totalDrainPower;
    }

    /**
     * Shorthand for getAppUsageOrdered that orders by total drain.
     */
    public List<DailyAppStats> getDailyApps(Date startDate, Date endDate) {
        return getAppUsageOrdered(startDate, endDate, null);
    }

    /**
     * Sums every figure per package over the selected days and orders the packages by the chosen
     * drain: foreground null orders by total drain, true by foreground drain and false by
     * background drain, all descending.
     */
    public List<DailyAppStats> getAppUsageOrdered(Date startDate, Date endDate, Boolean foreground) {
        String selection = null;
        String[] selectionArgs = null;
        List<DailyAppStats> dailyList = null;
        // Computed once from startDate and stamped on every result, because grouped rows span the
        // whole range and carry no day of their own.
        int day = DateUtil.getDay(startDate);
        int dayOfWeek = DateUtil.getDayOfWeek(startDate);

        if (startDate != null && endDate == null) {
            selection = "day = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate))};
        }
        else if (startDate != null && endDate != null) {
            selection = "day >= ? AND day <=?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)),
                    String.valueOf(DateUtil.getDay(endDate))
            };
        }
        else {
            Logger.e("DailyAppAggDataAccess",
                    "parameter is empty!");
            return dailyList;
        }

        String valueOrderBy = "totalUsage DESC";
        // With foreground set to Boolean.FALSE the order is "bg_drain desc"; the aliases named
        // here are defined in the columns below.
        if (foreground != null) {
            valueOrderBy = foreground ? "fg_drain desc" : "bg_drain desc";
        }

        //Field names, template
        String SUM_PREFIX = "SUM(";
        String AS_FG_DRAIN = ") as fg_drain";
        String AS_BG_DRAIN = ") as bg_drain";
        String AS_TOTAL_DRAIN = ") AS totalUsage";

        // Column positions matter: the loop below reads pkg_name at 0, app_name at 1, the three
        // drain sums at 2 to 4, the data sums at 5 and 6, used time at 7 and app_type at 8.
        String[] columns = {
                "pkg_name",
                "app_name",
                SUM_PREFIX + "fore_drain_power" + AS_FG_DRAIN,
                SUM_PREFIX + "back_drain_power" + AS_BG_DRAIN,
                SUM_PREFIX + "total_drain_power" + AS_TOTAL_DRAIN,
                SUM_PREFIX + "mobile_data_usage" + ")",
                SUM_PREFIX + "wifi_data_usage" + ")",
                SUM_PREFIX + "used_time" + ")",
                "app_type"
        };

        // Grouping by pkg_name gives one row of sums per package; app_name and app_type come from
        // one of that package's rows.
        Cursor cursor = database.queryDistinct(false,
                "v_agg_daily_app_info",
                columns,
                selection,
                selectionArgs,
                "pkg_name",
                null, valueOrderBy, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    dailyList = new ArrayList<DailyAppStats>();
                    do {
                        DailyAppStats dailyItemResult = new DailyAppStats(day, dayOfWeek);

                        dailyItemResult.setPackageName(cursor.getString(0));
                        dailyItemResult.setAppName(cursor.getString(1));
                        dailyItemResult.setForegroundDrainPower(cursor.getLong(2));
                        dailyItemResult.setBackgroundDrainPower(cursor.getLong(3));
                        dailyItemResult.setTotalDrainPower(cursor.getLong(4));
                        dailyItemResult.setMobileDataUsage(cursor.getLong(5));
                        dailyItemResult.setWifiDataUsage(cursor.getLong(6));
                        dailyItemResult.setUsedTime(cursor.getInt(7));
                        dailyItemResult.setRank(cursor.getInt(8));

                        dailyList.add(dailyItemResult);

                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                CursorUtils.closeQuietly(cursor);
                throw e;
            }
        }

        CursorUtils.closeQuietly(cursor);

        return dailyList;
    }

    /**
     * Mobile data usage and wifi data usage ranking
     */
    public List<DailyAppStats> getAppUsageRanking(Date startDate, Date endDate, String sumColumn) {
        // The day condition is written straight into the SQL text as numbers, so this query runs
        // with no selection arguments.
        String selection = null;
        List<DailyAppStats> dailyList = null;

        // Taken from startDate and stamped on every returned entry.
        int day = DateUtil.getDay(startDate);
        int dayOfWeek = DateUtil.getDayOfWeek(startDate);

        if (startDate != null && endDate == null) {
            selection = "day = " + String.valueOf(DateUtil.getDay(startDate));
        }
        else if (startDate != null && endDate != null) {
            // The range includes startDate's day but stops before endDate's day: 19000 and 19007
            // select days 19000 through 19006.
            selection = "day >= " + String.valueOf(DateUtil.getDay(startDate))
                    + " AND day <" + String.valueOf(DateUtil.getDay(endDate));
        }
        else {
            Logger.e("DailyAppAggDataAccess",
                    "parameter is empty!");
            return dailyList;
        }

        //Field names, template
        String SUM_PREFIX = "SUM(";
        // Aliased so the ORDER BY below can sort both halves of the UNION by the same name.
        String AS_TOTAL_USAGE = ") AS totalUsage ";

        String SELECTION_PREFIX = "SELECT ";
        // sumColumn is inserted as raw SQL, which lets getNetworkDataRanking pass "wifi_data_usage
        // + mobile_data_usage" and get SUM(wifi_data_usage + mobile_data_usage).
        String SELECTION_UNION = SELECTION_PREFIX + "pkg_name" + "," +
                "app_name" + "," +
                SUM_PREFIX + sumColumn + AS_TOTAL_USAGE;

        String FIELD_FROM_V_AGG_DAILY_APP_TABLE = " FROM v_agg_daily_app_info";
        // Selection query for apps which are not 'Preloaded Applications'
        String SELECTION_CLAUSE = SELECTION_UNION +
                FIELD_FROM_V_AGG_DAILY_APP_TABLE +
                " WHERE " + selection +
                " AND app_name != 'Preloaded Applications'";

        // First half: every package except rows named 'Preloaded Applications', one row per
        // package.
        String SELECTION_CLAUSE_GROUP = SELECTION_CLAUSE + " GROUP BY pkg_name";

        // Selection query for apps which are named as 'Preloaded Applications'
        String SELECTION__UNION_CLAUSE_PRELOADED = SELECTION_PREFIX +
                "app_name" + "," +
                "app_name" + "," +
                SUM_PREFIX + sumColumn + AS_TOTAL_USAGE +
                FIELD_FROM_V_AGG_DAILY_APP_TABLE +
                " WHERE " + selection +
                " AND app_name = 'Preloaded Applications'";

        // The second half puts app_name in place of pkg_name and has no GROUP BY, so all
        // 'Preloaded Applications' rows merge into a single entry whose package and name are both
        // that label. UNION also drops any row that exactly duplicates another.
        String SELECTION_CLAUSE_UNION = SELECTION_CLAUSE_GROUP +
                " UNION " + SELECTION__UNION_CLAUSE_PRELOADED;

        // Join Clauses for multiple selection queries
        String SORT_ORDER = "totalUsage DESC";
        // ORDER BY applies to the combined result, so the preloaded entry is ranked among the
        // packages by its total.
        String finalQuery =
                SELECTION_CLAUSE_UNION + " ORDER BY " + SORT_ORDER;

        // No arguments are bound, since every value is already in the SQL text.
        Cursor cursor = database.rawQuery(finalQuery, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    dailyList = new ArrayList<DailyAppStats>();
                    do {
                        DailyAppStats dailyItemResult = new DailyAppStats(day, dayOfWeek);
                        dailyItemResult.setPackageName(cursor.getString(0));
                        dailyItemResult.setAppName(cursor.getString(1));
                        // the single summed column is stored in the field matching the summed column,
                        // anything other than wifi goes to mobile data usage
                        long dataUsed = cursor.getLong(2);
                        // For the combined network expression, 300 Wi-Fi plus 200 mobile gives
                        // 500, which lands in the mobile data field.
                        if (sumColumn.equals("mobile_data_usage")) {
                            dailyItemResult.setMobileDataUsage(dataUsed);
                        }
                        else if (sumColumn.equals("wifi_data_usage")) {
                            dailyItemResult.setWifiDataUsage(dataUsed);
                        }
                        else {
                            dailyItemResult.setMobileDataUsage(dataUsed);
                        }
                        dailyList.add(dailyItemResult);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                CursorUtils.closeQuietly(cursor);
                throw e;
            }
        }
        CursorUtils.closeQuietly(cursor);

        return dailyList;
    }

    /**
     * Mobile data usage and wifi data usage for a specific app
     */
    public DailyAppStats getAppUsage(Date startDate, Date endDate, String packageName, String sumColumn) {
        // Returns null when startDate is null or the query yields no row.
        String selection = null;
        DailyAppStats appDailyUsage = null;
        int day = DateUtil.getDay(startDate);
        int dayOfWeek = DateUtil.getDayOfWeek(startDate);

        if (startDate != null && endDate == null) {
            selection = "day = " + String.valueOf(DateUtil.getDay(startDate));
        }
        else if (startDate != null && endDate != null) {
            // Same range rule as getAppUsageRanking: endDate's day itself is not counted.
            selection = "day >= " + String.valueOf(DateUtil.getDay(startDate))
                    + " AND day <" + String.valueOf(DateUtil.getDay(endDate));
        }
        else {
            Logger.e("DailyAppAggDataAccess",
                    "parameter is empty!");
            return appDailyUsage;
        }

        //Field names, template
        String SUM_PREFIX = "SUM(";
        String AS_TOTAL_USAGE = ") AS totalUsage ";

        String SELECTION_PREFIX = "SELECT ";
        // With SUM and no GROUP BY, the query returns at most one row.
        String SELECTION_UNION = SELECTION_PREFIX + "pkg_name" + "," +
                "app_name" + "," +
                SUM_PREFIX + sumColumn + AS_TOTAL_USAGE;

        String FIELD_FROM_V_AGG_DAILY_APP_TABLE = " FROM v_agg_daily_app_info";
        // Selection query for the given package
        String SELECTION_CLAUSE = SELECTION_UNION +
                FIELD_FROM_V_AGG_DAILY_APP_TABLE +
                " WHERE " + selection +
                " AND pkg_name = ?";

        // The package is the only bound argument; the day bounds and sumColumn are already in the
        // SQL text.
        Cursor cursor = database.rawQuery(SELECTION_CLAUSE, new String[]{String.valueOf(packageName)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Created only if a first row exists; there is no loop because the aggregate
                    // gives a single row.
                    appDailyUsage = new DailyAppStats(day, dayOfWeek);
                    appDailyUsage.setPackageName(cursor.getString(0));
                    appDailyUsage.setAppName(cursor.getString(1));
                    // the single summed column is stored in the field matching the summed column,
                    // anything other than wifi goes to mobile data usage
                    long dataUsed = cursor.getLong(2);
                    if (sumColumn.equals("mobile_data_usage")) {
                        appDailyUsage.setMobileDataUsage(dataUsed);
                    }
                    else if (sumColumn.equals("wifi_data_usage")) {
                        appDailyUsage.setWifiDataUsage(dataUsed);
                    }
                    else {
                        appDailyUsage.setMobileDataUsage(dataUsed);
                    }
                }
            } catch (Throwable e) {
                CursorUtils.closeQuietly(cursor);
                throw e;
            }
        }
        CursorUtils.closeQuietly(cursor);

        return appDailyUsage;
    }

    /**
     * Ranks by mobile data alone, carried in each entry's mobile data field.
     */
    public List<DailyAppStats> getMobileDataRanking(Date startDate, Date endDate) {
        return getAppUsageRanking(startDate, endDate, "mobile_data_usage");
    }

    /**
     * Mobile data total for one package, from startDate's day up to but excluding endDate's day.
     */
    public DailyAppStats getMobileDataUsageForApp(Date startDate, Date endDate, String packageName) {
        return getAppUsage(startDate, endDate, packageName, "mobile_data_usage");
    }

    /**
     * Ranks by Wi-Fi data alone, carried in each entry's Wi-Fi field.
     */
    public List<DailyAppStats> getWifiDataRanking(Date startDate, Date endDate) {
        return getAppUsageRanking(startDate, endDate, "wifi_data_usage");
    }

    /**
     * Wi-Fi total for one package, with the same range rule as the mobile variant.
     */
    public DailyAppStats getWifiDataUsageForApp(Date startDate, Date endDate, String packageName) {
        return getAppUsage(startDate, endDate, packageName, "wifi_data_usage");
    }

    /**
     * Ranks by combined traffic; the per-app sum lands in the mobile data field because the
     * expression matches neither single-column name.
     */
    public List<DailyAppStats> getNetworkDataRanking(Date startDate, Date endDate) {
        return getAppUsageRanking(startDate, endDate, "wifi_data_usage + mobile_data_usage");
    }

    /**
     * Groups by app_name rather than pkg_name, so packages sharing a name merge into one summary,
     * ordered by total drain descending. Entries carry no day because they use the no-argument
     * DailyAppStats constructor.
     */
    public List<DailyAppStats> getAppSummaries(Date startDate, Date endDate) {
        String selection = null;
        String[] selectionArgs = null;
        List<DailyAppStats> dailyList = null;

        if (startDate != null && endDate == null) {
            selection = "day = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate))};
        }
        else if (startDate != null && endDate != null) {
            selection = "day >= ? AND day <=?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)),
                    String.valueOf(DateUtil.getDay(endDate))
            };
        }
        else {
            Logger.e("DailyAppAggDataAccess",
                    "parameter is empty!");
            return dailyList;
        }

        // Positions 0 to 4 are read in this order below; the totalUsage alias is what the order
        // clause sorts on.
        String[] columns = {
                "pkg_name",
                "app_name",
                "sum(total_drain_power) as totalUsage",
                "sum(fore_drain_power) as foregroundDrain",
                "sum(used_time) as usedTime"
        };
        // Each group's pkg_name comes from one of its rows, because the grouping key is app_name.
        Cursor cursor = database.queryDistinct(false,
                "v_agg_daily_app_info",
                columns,
                selection,
                selectionArgs,
                "app_name",
                null, " totalUsage desc", null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    dailyList = new ArrayList<DailyAppStats>();
                    do {
                        DailyAppStats dailyItemResult = new DailyAppStats();
                        dailyItemResult.setPackageName(cursor.getString(0));
                        dailyItemResult.setAppName(cursor.getString(1));
                        dailyItemResult.setTotalDrainPower(cursor.getLong(2));
                        dailyItemResult.setForegroundDrainPower(cursor.getLong(3));
                        // Used time is read as a long here.
                        dailyItemResult.setUsedTime(cursor.getLong(4));
                        dailyList.add(dailyItemResult);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                CursorUtils.closeQuietly(cursor);
                throw e;
            }
        }
        CursorUtils.closeQuietly(cursor);

        return dailyList;
    }

    /**
     * Calculates how many days an app was used, by counting the number of days in
     * v_agg_daily_app_info with a non-zero used time for given pkg_name in given date range
     */
    public int getUsageDayCount(String packageName, Date startDate, Date endDate) {
        String selection = null;
        String[] selectionArgs = null;
        int daysUsed = 0;

        // Only rows for packageName are counted, over a single day or an inclusive range.
        if (startDate != null && endDate == null) {
            selection = "day = ? AND pkg_name = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)), packageName};
        }
        else if (startDate != null && endDate != null) {
            selection = "day >= ? AND day <=? AND pkg_name = ?";
            selectionArgs = new String[]{
                    String.valueOf(DateUtil.getDay(startDate)),
                    String.valueOf(DateUtil.getDay(endDate)),
                    packageName
            };
        }
        else {
            Logger.e("DailyAppAggDataAccess",
                    "parameter is empty!");
            return daysUsed;
        }
        // Added after either form, so only rows with non-zero used_time count: a package used on 3
        // of 7 days in the range gives 3.
        selection = selection + " AND used_time != 0";

        // count(day) counts the matching rows that have a non-null day.
        String[] columns = {
                "count(day)",
        };

        Cursor cursor = database.queryDistinct(false,
                "v_agg_daily_app_info",
                columns,
                selection,
                selectionArgs,
                null,
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    daysUsed = cursor.getInt(0);
                }
            }
            catch (Exception e) {
                // Ordinary exceptions while reading are logged and swallowed, so the method still
                // closes the cursor and returns daysUsed, which is 0 if the read failed; only
                // Errors reach the rethrow branch.
                Logger.w("DailyAppAggDataAccess", "exception while retrieving appagg from db ", e);
            } catch (Throwable e) {
                CursorUtils.closeQuietly(cursor);
                throw e;
            }
        }
        CursorUtils.closeQuietly(cursor);

        return daysUsed;
    }
}
