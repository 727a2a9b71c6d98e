/*
 * Answers time-window questions about recorded device events (battery level, charge state, traffic
 * counters, power-off, user-present and cell/location rows) and turns runs of consecutive rows
 * into derived records: traffic deltas per interval, charge sessions, discharge intervals and
 * per-location totals. Some reads go through the app's own content provider at eventUri and others
 * query the store directly with rawQuery. Every derivation asks for rows in ascending time order
 * and keeps state from one row to the next, so that order is required. Writes add cell-location
 * rows through LogAgent and battery history rows in one store transaction. Each method that
 * returns a List gives null, not an empty list, when nothing is read.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared by callers through getInstance. Holds the application context and the content URI for
 * every provider query.
 */
public class BatteryDao {
    /**
     * Store taken from the WidgetService component at construction. Only getBatteryLevels uses
     * this field; the other rawQuery methods fetch the store again on each call.
     */
    private DatabaseWrapper database;
    private Context context;
    private static BatteryDao instance;
    private String packageName;
    /**
     * Every ContentResolver call in this class queries this URI, so the provider whose authority
     * equals the package name must serve v_dcevent2.
     */
    private Uri eventUri;

    public BatteryDao(Context context)
    {
        this.database = ComponentFactory.getComponent(WidgetService.class).getStore();
        this.context = context;
        this.packageName = context.getPackageName();
        this.eventUri = Uri.parse("content://" + this.packageName + "/" + "v_dcevent2");
        Logger.v("DiagnosticsService", "active database is " + getVersion());
    }

    /**
     * Creates the instance lazily on the first call. Later calls return that same object and
     * ignore their context argument.
     */
    public static BatteryDao getInstance(Context context) {

        if (instance == null) {
            instance = new BatteryDao(context);
        }
        return instance;
    }

    /**
     * Returns one item per row in [startTime, endTime], inclusive at both ends and in ascending
     * time. The bounds are passed as epoch-millisecond bind arguments. The result is null when the
     * cursor is null or has no rows. If reading throws partway, the error is logged and the rows
     * read so far are returned.
     */
    public List<BatteryLevelItem> getBatteryLevels(Date startTime, Date endTime) {

        List<BatteryLevelItem> batteryLevelDatas = null;


        Logger.v("DiagnosticsService", "time >= " + startTime.getTime() + " and time <= " + endTime.getTime());


        Cursor cursor = null;
        // The battery_level IS NOT NULL filter keeps getInt(1) from reading a missing level.
        String sql = "select time, battery_level, charge_status from v_dcevent2 where time >= ? and time <= ? and battery_level is not null order by time";

        cursor = database.rawQuery(sql, new String[]{startTime.getTime() + "", endTime.getTime() + ""});

        if (cursor == null) {

            return batteryLevelDatas;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    BatteryLevelItem batteryLevelData = new BatteryLevelItem();
                    batteryLevelData.setEventTime(new Date(cursor.getLong(0)));
                    batteryLevelData.setBatteryLevel(cursor.getInt(1));
                    batteryLevelData.setChargeStatus(cursor.getInt(2));

                    // The list is created only when a row arrives, which is what makes an empty
                    // result null.
                    if (batteryLevelDatas == null) {
                        batteryLevelDatas = new ArrayList<BatteryLevelItem>();
                    }

                    batteryLevelDatas.add(batteryLevelData);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.e("DiagnosticsService", "StackTrace: ", ex);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return batteryLevelDatas;
    }


    /**
     * Counts rows in the window through the provider. The bounds are written into the selection
     * text: for startTime 1000 and endTime 2000 the selection becomes time >= '1000' AND time <=
     * '2000'. Returns 0 when the provider gives no cursor.
     */
    public int countEvents(Date startTime, Date endTime) {

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(eventUri,
                    new String[]{"count(*)"},
                    "time >= 'startTime' AND time <= 'endTime'"
                            .replaceFirst("startTime", String.valueOf(startTime.getTime()))
                            .replaceFirst("endTime", String.valueOf(endTime.getTime())),
                    null,
                    "time ASC");

            Logger.v("DiagnosticsService", "time >= 'startTime' AND time <= 'endTime'"
                    .replaceFirst("startTime", String.valueOf(startTime.getTime()))
                    .replaceFirst("endTime", String.valueOf(endTime.getTime())));

            if (cursor != null) {
                // count(*) without GROUP BY always yields exactly one row, so the moveToFirst
                // result is not checked before reading column 0.
                cursor.moveToFirst();

                Logger.v("DiagnosticsService", "count: " + cursor.getInt(0));

                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }


    }

    /**
     * Converts cumulative traffic counters into per-interval usage. Each record spans from the
     * previous accepted row to the current one and holds the counter differences. Example: allTx
     * 500 at t=100 then 800 at t=200 gives a record from 100 to 200 with allTx 300. The first
     * accepted row only seeds the baseline, so one accepted row gives null.
     */
    public List<TrafficRecord> getTrafficStats(Date startTime, Date endTime) {

        List<TrafficRecord> ans = null;

        String[] columnNames = {"time", "trafficstatsall_tx", "trafficstatsall_rx", "trafficstatsmobile_tx",
                "trafficstatsmobile_rx"};

        Cursor cursor = context.getContentResolver().query(eventUri,
                columnNames,
                "time >= 'startTime' AND time <= 'endTime' AND trafficstatsall_tx IS NOT NULL"
                        .replaceFirst("startTime", String.valueOf(startTime.getTime()))
                        .replaceFirst("endTime", String.valueOf(endTime.getTime())),
                null,
                "time");

        if (cursor == null) {
            return ans;
        }

        long lastAllTx = 0, lastAllRx = 0, lastMobileTx = 0, lastMobileRx = 0;
        Date lastStartTime = null;
        long beginTime;
        try {
            if (cursor.moveToFirst()) {

                do {

                    beginTime = cursor.getLong(0);
                    long allTx = cursor.getLong(1);
                    long allRx = cursor.getLong(2);
                    long mobileTx = cursor.getLong(3);
                    long mobileRx = cursor.getLong(4);

                    // A row where any of the four counters is 0 is dropped entirely. Inside a
                    // do-while, continue jumps to the moveToNext condition, so the cursor still
                    // advances. The baseline stays at the last accepted row, and the next record
                    // spans across the dropped row.
                    if (allTx == 0 || allRx == 0 || mobileTx == 0 || mobileRx == 0) {
                        continue;
                    }

                    if (lastStartTime != null) {

                        TrafficRecord trafficRecord = new TrafficRecord();
                        trafficRecord.setStartTime(lastStartTime);
                        trafficRecord.setEndTime(new Date(beginTime));

                        long diff = allTx - lastAllTx;
                        // When a counter is lower than its baseline, the difference is replaced by
                        // the new reading itself. Example: 800 followed by 100 records 100, not
                        // -700. The same rule is applied to each of the four counters below.
                        if (diff < 0) diff = allTx;
                        trafficRecord.setAllTx(diff);

                        diff = allRx - lastAllRx;
                        if (diff < 0) diff = allRx;
                        trafficRecord.setAllRx(diff);

                        diff = mobileTx - lastMobileTx;
                        if (diff < 0) diff = mobileTx;
                        trafficRecord.setMobileTx(diff);

                        diff = mobileRx - lastMobileRx;
                        if (diff < 0) diff = mobileRx;
                        trafficRecord.setMobileRx(diff);

                        if (ans == null) {
                            ans = new ArrayList<TrafficRecord>();
                        }

                        ans.add(trafficRecord);
                    }

                    // The baseline moves only after a row passes the zero check, so every
                    // difference is taken between two accepted rows.
                    lastAllTx = allTx;
                    lastAllRx = allRx;
                    lastMobileTx = mobileTx;
                    lastMobileRx = mobileRx;
                    lastStartTime = new Date(beginTime);

                } while (cursor.moveToNext());
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return ans;
    }

    /**
     * Reads one raw sample in the window rather than a difference. firstOne true sorts ascending
     * and takes the earliest row; false sorts by time DESC and takes the latest. Only the end time
     * is filled from the row and the start time is left unset. Returns null when there is no row.
     */
    public TrafficRecord getTrafficSample(Date startTime, Date endTime, boolean firstOne) {
        TrafficRecord trafficRecord = null;

        String[] columnNames = {"time", "trafficstatsall_tx", "trafficstatsall_rx", "trafficstatsmobile_tx",
                "trafficstatsmobile_rx"};

        Cursor cursor = context.getContentResolver().query(eventUri,
                columnNames,
                "time >= 'startTime' AND time <= 'endTime' AND trafficstatsall_tx IS NOT NULL"
                        .replaceFirst("startTime", String.valueOf(startTime.getTime()))
                        .replaceFirst("endTime", String.valueOf(endTime.getTime())),
                null,
                firstOne ? "time" : "time DESC");

        if (cursor == null) {
            return trafficRecord;
        }

        try {
            if (cursor.moveToFirst()) {

                trafficRecord = new TrafficRecord();
                trafficRecord.setEndTime(new Date(cursor.getLong(0)));
                trafficRecord.setAllTx(cursor.getLong(1));
                trafficRecord.setAllRx(cursor.getLong(2));
                trafficRecord.setMobileTx(cursor.getLong(3));
                trafficRecord.setMobileRx(cursor.getLong(4));
            }


        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return trafficRecord;
    }


    /**
     * Groups rows that have a charge status into charging sessions, using startChargeTime > 0 as
     * the sign that a session is open. Example: (t100, status 3, 40%), (t200, 3, 50%), (t300, 2,
     * 55%), (t400, 1, 60%, EVENT_POWER_UNPLUGGED) yields two sessions. The first runs 100 to 200,
     * mode 3, from 40 to 55, with end mode 2. The second runs 300 to 400, mode 2, from 55 to 60,
     * with end mode 1.
     */
    public List<ChargeRecord> getChargeSessions(Date startTime, Date endTime) {

        List<ChargeRecord> ans = null;

        String[] columnNames = {"time", "charge_status", "event", "battery_level"};

        Cursor cursor = context.getContentResolver().query(eventUri,
                columnNames,
                "time >= 'startTime' AND time <= 'endTime' AND charge_status IS NOT NULL"
                        .replaceFirst("startTime", String.valueOf(startTime.getTime()))
                        .replaceFirst("endTime", String.valueOf(endTime.getTime())),
                null,
                "time");

        Logger.v("DiagnosticsService", "time >= 'startTime' AND time <= 'endTime' AND charge_status IS NOT NULL"
                .replaceFirst("startTime", String.valueOf(startTime.getTime()))
                .replaceFirst("endTime", String.valueOf(endTime.getTime())));


        if (cursor == null) {
            return ans;
        }

        long startChargeTime = 0;
        long endChargeTime = 0;
        int startLevel = -1;
        int endLevel = -1;
        int lastEdgeChargeStatus = 0;

        try {
            if (cursor.moveToFirst()) {

                do {
                    int chargeStatus = cursor.getInt(1);
                    String event = cursor.getString(2);

                    // Statuses 2 to 7 count as charging. mapChargeStatus writes 2, 3 and 4 for
                    // charging and 1 for not charging. A row with EVENT_POWER_OFF is treated as
                    // not charging whatever its status, so it closes any open session.
                    if ((chargeStatus == 3 || chargeStatus == 2
                            || chargeStatus == 4 || chargeStatus == 5
                            || chargeStatus == 6 || chargeStatus == 7
                    ) && !EventHandler.EventName.EVENT_POWER_OFF.name().equals(event)) {
                        if (startChargeTime > 0) {
                            // The end level follows every charging row, including the row that
                            // changes mode. That row's level therefore becomes the closed
                            // session's end level, while its end time stays at the last row with
                            // the old mode.
                            endLevel = cursor.getInt(3);
                            if (lastEdgeChargeStatus == chargeStatus) {
                                endChargeTime = cursor.getLong(0);

                            } else {
                                ChargeRecord chargeData = new ChargeRecord();
                                chargeData.setStart(new Date(startChargeTime));
                                // endChargeTime is the last row that had the session's mode, not
                                // the row where the mode changed.
                                chargeData.setEnd(new Date(endChargeTime));
                                chargeData.setChargeMode(lastEdgeChargeStatus);
                                chargeData.setStartBatteryLevel(startLevel);
                                chargeData.setEndBatteryLevel(endLevel);
                                chargeData.setEndChargeMode(chargeStatus);

                                if (ans == null) {
                                    ans = new ArrayList<ChargeRecord>();
                                }

                                ans.add(chargeData);
                                // The row that changed mode opens the next session at once. It
                                // starts from this row's time and the level just read, so
                                // consecutive sessions share that level.
                                endChargeTime = startChargeTime = cursor.getLong(0);
                                startLevel = endLevel;
                                lastEdgeChargeStatus = chargeStatus;
                            }
                        } else {
                            // First charging row with no open session: start and end are both this
                            // row, and its status becomes the session mode.
                            endChargeTime = startChargeTime = cursor.getLong(0);
                            endLevel = startLevel = cursor.getInt(3);
                            lastEdgeChargeStatus = chargeStatus;
                        }

                    } else {
                        // none charge
                        if (startChargeTime > 0) {
                            ChargeRecord chargeData = new ChargeRecord();
                            // Only an unplug or power-off row moves the session end to this row.
                            // Any other non-charging row closes the session at the last charging
                            // row's time and level.
                            if (EventHandler.EventName.EVENT_POWER_UNPLUGGED.name().equals(event) ||
                                    EventHandler.EventName.EVENT_POWER_OFF.name().equals(event)) {
                                endChargeTime = cursor.getLong(0);
                                endLevel = cursor.getInt(3);
                            }

                            if (EventHandler.EventName.EVENT_POWER_OFF.name().equals(event)) {
                                chargeData.setEndWithPowerOff(true);
                            }

                            chargeData.setStart(new Date(startChargeTime));
                            chargeData.setEnd(new Date(endChargeTime));
                            chargeData.setChargeMode(lastEdgeChargeStatus);
                            chargeData.setStartBatteryLevel(startLevel);
                            chargeData.setEndBatteryLevel(endLevel);
                            chargeData.setEndChargeMode(chargeStatus);

                            if (ans == null) {
                                ans = new ArrayList<ChargeRecord>();
                            }

                            ans.add(chargeData);
                            // Setting -1 instead of 0 still fails the > 0 open-session check, so
                            // the next charging row opens a fresh session.
                            startChargeTime = -1;
                        }
                    }
                } while (cursor.moveToNext());
            }

            // A session still open when the rows run out is closed with its own mode as end mode,
            // at the last charging row seen.
            if (startChargeTime > 0) {

                ChargeRecord chargeData = new ChargeRecord();
                chargeData.setStart(new Date(startChargeTime));
                chargeData.setEnd(new Date(endChargeTime));
                chargeData.setChargeMode(lastEdgeChargeStatus);
                chargeData.setStartBatteryLevel(startLevel);
                chargeData.setEndBatteryLevel(endLevel);
                chargeData.setEndChargeMode(lastEdgeChargeStatus);

                if (ans == null) {
                    ans = new ArrayList<ChargeRecord>();
                }

                ans.add(chargeData);
            }

        } catch (Exception ex) {
            Logger.e("DiagnosticsService", "StackTrace: ", ex);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return ans;
    }


    /**
     * Finds discharge intervals: runs of rows with status 1. Each interval records its start time,
     * the time of its last nonzero status-1 reading, and the level drop clamped at 0. Example:
     * (t100, 1, 80%), (t200, 1, 75%), (t300, 1, 70%), (t400, 3, 70%) gives one interval from 100
     * to 300 with delta 10. Returns null when no interval closes.
     */
    public List<ChargeInterval> getChargeIntervals(Date startTime, Date endTime) {

        List<ChargeInterval> ans = null;

        String[] columnNames = {"time", "charge_status", "battery_level"};

        Cursor cursor = context.getContentResolver().query(eventUri,
                columnNames,
                "time >= 'startTime' AND time <= 'endTime' AND charge_status IS NOT NULL"
                        .replaceFirst("startTime", String.valueOf(startTime.getTime()))
                        .replaceFirst("endTime", String.valueOf(endTime.getTime())),
                null,
                "time");

        if (cursor == null) {
            return ans;
        }


        long beginTime;
        long tempBeginTime = 0;
        long endCharge = 0;
        int startLevel = 0;
        int endLevel = 0;
        try {
            if (cursor.moveToFirst()) {
                // lastLevel and lastLevelTime hold the latest status-1 reading. They are not
                // cleared by charging rows, so the end values keep pointing at the last discharge
                // reading.
                int lastLevel = 0;
                long lastLevelTime = 0;

                do {

                    int chargeStatus = cursor.getInt(1);

                    if (chargeStatus == 1) {

                        beginTime = cursor.getLong(0);

                        int batteryLevel = cursor.getInt(2);

                        if (tempBeginTime > 0) {
                            // A level higher than the interval's starting level closes the
                            // interval at the previous end values. This row does not open a new
                            // one; tempBeginTime becomes -1, and the next status-1 row starts the
                            // next interval.
                            if (batteryLevel > startLevel) {
                                int diff = startLevel - endLevel;
                                ChargeInterval duration = new ChargeInterval();
                                duration.setStart(new Date(tempBeginTime));
                                duration.setEnd(new Date(endCharge));
                                duration.setDeltaLevel((diff > 0) ? diff : 0);

                                if (ans == null) {
                                    ans = new ArrayList<ChargeInterval>();
                                }
                                ans.add(duration);

                                lastLevel = batteryLevel;
                                lastLevelTime = beginTime;

                                tempBeginTime = -1;
                            } else {
                                lastLevel = batteryLevel;
                                lastLevelTime = beginTime;
                            }

                        } else {
                            // Opens an interval at this row. Its level is the reference that later
                            // readings are compared with and subtracted from.
                            startLevel = batteryLevel;
                            tempBeginTime = beginTime;

                            lastLevel = batteryLevel;
                            lastLevelTime = beginTime;
                        }
                    } else {

                        // Any status other than 1 ends an open interval. Its end values come from
                        // the last status-1 reading.
                        if (tempBeginTime > 0) {

                            int diff = startLevel - endLevel;
                            ChargeInterval duration = new ChargeInterval();
                            duration.setStart(new Date(tempBeginTime));
                            duration.setEnd(new Date(endCharge));
                            // Clamping keeps the delta non-negative. Example: start 60 and end 65
                            // gives 0, not -5.
                            duration.setDeltaLevel((diff > 0) ? diff : 0);

                            if (ans == null) {
                                ans = new ArrayList<ChargeInterval>();
                            }
                            ans.add(duration);

                            tempBeginTime = -1;
                        }
                    }

                    // the latest non-zero discharge reading becomes the interval end
                    if (lastLevel != 0) {
                        // This update runs after the close checks above, so an interval closed on
                        // this row uses the end values from earlier rows. A level of 0 never
                        // becomes an end value.
                        endLevel = lastLevel;
                        endCharge = lastLevelTime;
                    }
                } while (cursor.moveToNext());
            }

            // An interval still open after the last row is closed with the last status-1 reading
            // as its end.
            if (tempBeginTime > 0) {

                int diff = startLevel - endLevel;
                ChargeInterval duration = new ChargeInterval();
                duration.setStart(new Date(tempBeginTime));
                duration.setEnd(new Date(endCharge));
                duration.setDeltaLevel((diff > 0) ? diff : 0);

                if (ans == null) {
                    ans = new ArrayList<ChargeInterval>();
                }
                ans.add(duration);
            }
        } catch (Exception ex) {
            Logger.e("DiagnosticsService", "StackTrace: ", ex);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return ans;
    }

    /**
     * Generic window query. The literal words startTime and endTime in the request's selection are
     * replaced with epoch-millisecond values. Each row becomes a new instance of the request type
     * made by reflection, and only column 0 is read, as the record's time. If the instance cannot
     * be created, the exception is caught and the rows built so far are returned.
     */
    private <T extends DiagnosticsRecord> List<T> queryRecords(QueryRequest<T> request) {
        List<T> ans = null;


        Cursor cursor = context.getContentResolver().query(eventUri,
                request.getColumns(),
                request.getSelection()
                        .replaceFirst("startTime", String.valueOf(request.getStartDate().getTime()))
                        .replaceFirst("endTime", String.valueOf(request.getEndDate().getTime())),
                null,
                "time");

        Logger.v("DiagnosticsService", request.getSelection()
                .replaceFirst("startTime", String.valueOf(request.getStartDate().getTime()))
                .replaceFirst("endTime", String.valueOf(request.getEndDate().getTime())));


        if (cursor == null) {
            return ans;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    T data = request.getType().newInstance();
                    data.setTime(new Date(cursor.getLong(0)));

                    if (ans == null) {
                        ans = new ArrayList<T>();
                    }

                    ans.add(data);
                } while (cursor.moveToNext());
            }


        } catch (Exception ex) {
            Logger.e("DiagnosticsService", "StackTrace: ", ex);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return ans;
    }

    /**
     * Constant string that the constructor logs.
     */
    public String getVersion() {
        return "bam1.0";
    }

    /**
     * Returns rows in the window whose event is EVENT_USERPRESENT. Only the time of each record is
     * filled.
     */
    public List<UserPresentEvent> getUserPresentEvents(Date startTime, Date endTime) {

        return queryRecords(new QueryRequest<UserPresentEvent>(UserPresentEvent.class,
                startTime, endTime,
                new String[]{"time"},
                "time >= 'startTime' AND time <= 'endTime' AND event=" + "'EVENT_USERPRESENT'",
                null, null));

    }

    /**
     * Returns the earliest event time over all rows, or -1 when the provider gives no cursor or
     * the minimum reads as 0. MAX(time) is read only for the log.
     */
    public long getMinTime() {
        String[] columnNames = {"MIN(time)", "MAX(time)"};

        Cursor cursor = context.getContentResolver().query(eventUri,
                columnNames,
                null,
                null,
                "time");

        if (cursor == null) {
            return -1;
        } else {
            // An aggregate query without GROUP BY always returns one row, so that row is read
            // without checking moveToFirst.
            cursor.moveToFirst();
            if (cursor.getLong(0) == 0) {
                Logger.v("DiagnosticsService", "getMinTime() return -1");
                cursor.close();
                return -1;
            } else {
                Logger.v("DiagnosticsService", "getMinTime() " + cursor.getLong(0));
                Logger.v("DiagnosticsService", "getMaxTime() " + cursor.getLong(1));
                long minTime = cursor.getLong(0);
                cursor.close();
                return minTime;
            }
        }
    }


    /**
     * Counts EVENT_POWER_OFF rows in the window whose battery level is at or below the threshold.
     * Example: threshold 5 puts battery_level<=5 into the selection. count(*) yields a single row,
     * so the loop runs once. Returns 0 when there is no cursor.
     */
    public int countOutOfPower(Date startTime, Date endTime, int outOfPowerBatteryLevelThreshold) {
        Logger.v("DiagnosticsService", "getTotalOutOfPowerNumbers: (startTime - endTime) (" + startTime + " - " + endTime + ")");

        int totalOutOfPowerNumber = 0;
        String[] columnNames = {"count(*) as totalNumber"};
        Cursor cursor = context.getContentResolver().query(eventUri,
                columnNames,
                "time >= 'startTime' AND time <= 'endTime' AND battery_level<=outOfPowerBatteryLevelThreshold AND event= 'EVENT_POWER_OFF'"
                        .replaceFirst("startTime", String.valueOf(startTime.getTime()))
                        .replaceFirst("endTime", String.valueOf(endTime.getTime())).replaceFirst("outOfPowerBatteryLevelThreshold", String.valueOf(outOfPowerBatteryLevelThreshold)),
                null,
                null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        totalOutOfPowerNumber = cursor.getInt(0);
                    } catch (Exception e) {
                        Logger.i("DiagnosticsService", "one invalid data returned, ignore it. ");
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return totalOutOfPowerNumber;
    }

    /**
     * Counts downward crossings of lowBatteryLevel among EVENT_PERIODIC_CHECK readings in time
     * order. Example with threshold 20: readings 25, 18, 15, 22, 19 count 2, at 18 and at 19. The
     * previous level starts at the threshold, so a first reading below it (say 10) already counts
     * as a crossing.
     */
    public int countLowBatteryTimes(Date startTime, Date endTime, int lowBatteryLevel) {
        Logger.v("DiagnosticsService", "getTimesOfLowBattery: (startTime - endTime) (" + startTime + " - " + endTime + ")");

        int lowBatteryTimes = 0;

        String sql = "time >= " + startTime.getTime() + " AND time <= " + endTime.getTime() +
                " AND event= 'EVENT_PERIODIC_CHECK'";

        String[] columnNames = {"battery_level"};
        Cursor cursor = context.getContentResolver().query(eventUri,
                columnNames,
                sql,
                null,
                " time asc"
        );

        int tmpBatteryLevel = lowBatteryLevel;
        int nowBatteryLevel;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        nowBatteryLevel = cursor.getInt(0);

                        // A crossing needs the previous reading at or above the threshold and the
                        // current one strictly below it. Staying low, as with 18 then 15, adds
                        // nothing.
                        if (nowBatteryLevel < lowBatteryLevel && tmpBatteryLevel >= lowBatteryLevel)
                            lowBatteryTimes++;

                        // A row that throws before this assignment leaves the previous level
                        // unchanged, so the next row is compared with the last good reading.
                        tmpBatteryLevel = nowBatteryLevel;

                    } catch (Exception e) {
                        Logger.e("DiagnosticsService", "one invalid data returned.", e);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return lowBatteryTimes;
    }

    /**
     * Collects distinct cells as "cellid_lac" strings, for example "1234_56". Only rows whose cell
     * id, lac and Wi-Fi SSID are all present and non-empty count, and cell id and lac must not be
     * "-1". GROUP BY is appended to the selection text, and the HashSet removes duplicates as
     * well. Returns an empty set, never null.
     */
    public Set<String> getCellLocations() {

        Cursor cursor = null;

        Set<String> distinctCellSet = new HashSet<String>();
        String selection = "cellid is not null AND lac is not null AND wifissid is not null AND cellid != '' AND lac != '' AND wifissid != ''" +
                " AND cellid != '-1' AND lac != '-1' " +
                " group by cellid,lac";
        cursor = context.getContentResolver().query(eventUri,
                new String[]{"cellid", "lac"},
                selection,
                null,
                null);

        try {

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        distinctCellSet.add(cursor.getString(0) + "_" + cursor.getString(1));
                    } catch (Exception e) {
                        Logger.v("DiagnosticsService", "one invalid data returned, ignore it. ");
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return distinctCellSet;
    }

    /**
     * Writes one cell-location row stamped with the current time. The event_id is looked up from
     * the EVENT_CELL_LOCATION_CHANGE name, and the row is inserted into DCEvent2 through LogAgent.
     */
    public void saveCellLocation(String cellId, String lac, String ssid, String bssid, String availSsids) {
        final LogAgent logAgent = LogAgent.getInstance(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", System.currentTimeMillis());
        contentValues.put(
                "event_id",
                SysEventDataAccess.getInstance().getEventType(EventHandler.EventName.EVENT_CELL_LOCATION_CHANGE.name()));
        contentValues.put("cellid", cellId);
        contentValues.put("lac", lac);
        contentValues.put("wifissid", ssid);
        contentValues.put("wifibssid", bssid);
        contentValues.put("wifi_avail_ssid", availSsids);

        logAgent.insertRecord("DCEvent2", contentValues);
    }

    /**
     * Inserts battery history with timestamps shifted so that the last element lands at the
     * current time, keeping each item's gap to it. Example: item times 1000, 4000, 10000 and now
     * 50000 are stored as 41000, 44000, 50000. A null or empty list does nothing.
     */
    public void insertBatteryHistory(List<BatteryStatus> batteryHistory) {
        if (batteryHistory != null && batteryHistory.size() > 0) {
            DatabaseWrapper database = ComponentFactory.getComponent(WidgetService.class).getStore();
            long maxTime = batteryHistory.get(batteryHistory.size() - 1).time;
            long currentTime = System.currentTimeMillis();
            Logger.v("DiagnosticsService", "total history items: " + batteryHistory.size());
            // All rows go into one transaction. An insert that returns -1 is logged and skipped
            // without aborting the loop. onUpgradeComplete runs only if the loop finishes without
            // throwing, and endTransaction runs in every case.
            try {
                database.beginTransaction();
                for (int i = 0; i < batteryHistory.size(); i++) {
                    BatteryStatus item = batteryHistory.get(i);
                    long delta = maxTime - item.time;
                    ContentValues cv = new ContentValues();
                    cv.put("time", currentTime - delta);
                    cv.put("battery_level", item.batteryLevel);
                    // Voltage and temperature are stored as text, while the level is stored as a
                    // number.
                    cv.put("battery_voltage", item.batteryVoltage + "");
                    cv.put("charge_status", mapChargeStatus(item));
                    cv.put("battery_temperature", item.batteryTemperature + "");
                    cv.put("event_id", getEventId());

                    if (database.insert("DCEvent2", null, cv) == -1) {
                        Logger.e("DiagnosticsService", "Fail to insert data " + item.toString());
                    }
                }
                database.onUpgradeComplete();
            } finally {
                database.endTransaction();
            }
        }

    }

    /**
     * Maps a platform battery status and plug type to the charge codes that the session and
     * interval queries read. Full or charging on AC gives 3, on USB gives 2, and on any other plug
     * type gives 4. Not charging or discharging gives 1. Any other status is logged and also gives
     * 1.
     */
    static int mapChargeStatus(BatteryStatus item) {
        int status = 1;
        if (item.batteryStatus == BatteryManager.BATTERY_STATUS_FULL || item.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            if (item.batteryPlugType == BatteryManager.BATTERY_PLUGGED_AC) {
                status = 3; // AC
            } else if (item.batteryPlugType == BatteryManager.BATTERY_PLUGGED_USB) {
                status = 2; // USB
            } else {
                status = 4;
            }
        } else if (item.batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING || item.batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            status = 1; // NONE
        } else {
            Logger.v("DiagnosticsService", "unknown battery status: " + item.batteryStatus);
        }
        return status;
    }

    /**
     * Fixed event_id written on every battery history row.
     */
    private int getEventId() {
        return 28;
    }

    /**
     * Adds time spent per location into the caller's map, creating entries as needed. The gap
     * between each pair of consecutive rows in [startTime, endTime) is credited to the earlier
     * row's location. Example: (loc 1, t0), (loc 1, t60000), (loc 2, t90000) credits 90000 ms to
     * location 1. The last row has no successor, so its time is never credited.
     */
    public void addLocationDurations(long startTime, long endTime, Map<Integer, LocationStats> statsMap) {
        Cursor cursor = null;
        try {
            cursor = ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery("select location_id, time " +
                    "from dcevent2 where location_id is not null and time >= ? and time < ? order by time",
                    new String[]{String.valueOf(startTime), String.valueOf(endTime)});
            if (cursor != null && cursor.moveToFirst()) {
                int locationId = cursor.getInt(0);
                long startCurrentDuration = cursor.getLong(1);
                while(cursor.moveToNext()){
                    try {
                        int newLocationId = cursor.getInt(0);
                        long newDurationStartTime = cursor.getLong(1);
                        LocationStats stats = statsMap.get(locationId);
                        if (stats == null) {
                            stats = new LocationStats();
                            stats.setLocationId(locationId);
                            statsMap.put(locationId, stats);
                        }
                        // The earlier row's location gets this gap; newLocationId takes effect
                        // only from the next pair. A row that throws before the reassignments
                        // below leaves the previous row as the baseline.
                        stats.addDuration((int) (newDurationStartTime - startCurrentDuration));
                        locationId = newLocationId;
                        startCurrentDuration = newDurationStartTime;
                    } catch (Exception e) {
                        Logger.v("DiagnosticsService", "one invalid data returned, ignore it. ");
                    }
                }
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }


    /**
     * Credits traffic between consecutive rows to the earlier row's location. Mobile is mobile
     * tx+rx, and other is all tx+rx minus mobile. Example: mobile 1000 then 1500 adds 500 of
     * mobile traffic. A drop, as in 1500 then 200, adds the new value 200 instead of a negative
     * amount.
     */
    public void addTrafficByLocation(long startTime, long endTime, Map<Integer, LocationStats> statsMap) {
        Cursor cursor = null;
        try {
            cursor = ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery("select location_id, trafficstatsmobile_tx + trafficstatsmobile_rx, " +
                    "trafficstatsall_tx + trafficstatsall_rx - trafficstatsmobile_tx - trafficstatsmobile_rx " +
                    "from dcevent2 where location_id is not null and trafficstatsall_rx is not null and time >= ? and time < ? order by time",
                    new String[]{String.valueOf(startTime), String.valueOf(endTime)});
            if (cursor != null && cursor.moveToFirst()) {
                int locationId = cursor.getInt(0);
                long startMobile = cursor.getLong(1);
                long startOther = cursor.getLong(2);
                while(cursor.moveToNext()){
                    try {
                        int newLocationId = cursor.getInt(0);
                        long newMobile = cursor.getLong(1);
                        long newOther = cursor.getLong(2);
                        LocationStats stats = statsMap.get(locationId);
                        if (stats == null) {
                            stats = new LocationStats();
                            stats.setLocationId(locationId);
                            statsMap.put(locationId, stats);
                        }
                        long delta = newMobile - startMobile;
                        if (delta < 0) {
                            stats.addMobileTraffic((int) newMobile);
                        } else {
                            stats.addMobileTraffic((int) delta);
                        }
                        delta = newOther - startOther;
                        if (delta < 0) {
                            stats.addOtherTraffic((int) newOther);
                        } else {
                            stats.addOtherTraffic((int) delta);
                        }
                        locationId = newLocationId;
                        startMobile = newMobile;
                        startOther = newOther;
                    } catch (Exception e) {
                        Logger.v("DiagnosticsService", "one invalid data returned, ignore it. ");
                    }
                }
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Credits battery change between consecutive rows to the earlier row's location. A level drop,
     * or no change while the earlier status is 1, adds the drop and the time gap as discharge. Any
     * other pair adds the rise and the gap as charge. Example: status 1 at 60% then 58% ten
     * minutes later adds discharge 2 and 600000 ms. No change while charging adds charge 0 with
     * the gap.
     */
    public void addChargeByLocation(long startTime, long endTime, Map<Integer, LocationStats> statsMap) {
        Cursor cursor = null;
        try {
            cursor = ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery("select location_id, charge_status, battery_level, time " +
                    "from dcevent2 where location_id is not null and battery_level is not null and charge_status is not null " +
                    "and time >= ? and time < ? order by time",
                    new String[]{String.valueOf(startTime), String.valueOf(endTime)});
            if (cursor != null && cursor.moveToFirst()) {
                int locationId = cursor.getInt(0);
                int startChargeStatus = cursor.getInt(1);
                int startBatteryLevel = cursor.getInt(2);
                long startTimestamp = cursor.getLong(3);
                while(cursor.moveToNext()){
                    try {
                        int newLocationId = cursor.getInt(0);
                        int newChargeStatus = cursor.getInt(1);
                        int newBatteryLevel = cursor.getInt(2);
                        long newTimestamp = cursor.getLong(3);
                        LocationStats stats = statsMap.get(locationId);
                        if (stats == null) {
                            stats = new LocationStats();
                            stats.setLocationId(locationId);
                            statsMap.put(locationId, stats);
                        }
                        long diffTime = newTimestamp - startTimestamp;
                        long diffLevel = newBatteryLevel - startBatteryLevel;
                        // diffLevel is zero or negative in the discharge branch, so -diffLevel
                        // adds a non-negative amount.
                        if ((diffLevel == 0 && startChargeStatus == 1)  || diffLevel < 0) {
                            stats.addDischarge(-diffLevel);
                            stats.addDischargeTime(diffTime);
                        } else {
                            stats.addCharge(diffLevel);
                            stats.addChargeTime(diffTime);
                        }
                        locationId = newLocationId;
                        startBatteryLevel = newBatteryLevel;
                        startChargeStatus = newChargeStatus;
                        startTimestamp = newTimestamp;
                    } catch (Exception e) {
                        Logger.v("DiagnosticsService", "one invalid data returned, ignore it. ");
                    }
                }
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
