/*
 * Turns one day of battery and Wi-Fi records into per-hour rows of the timeBasedPatternData table,
 * catching up each pending day since the last run. execute seeds the table when it is empty, then
 * runs aggregateRange for each pending day and saves that day's start in preferences afterwards.
 * aggregateRange clears the shared rowCache and lets the charge, level and Wi-Fi steps fill cached
 * rows for the hours that have data. saveRows then updates the seeded table row for each cached
 * day and hour. Clearing must come first and saving last, because the steps share the cache and
 * saveRows writes only what it holds.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TimeBasedAggregater implements AggregationTask {
    //cache that will be refreshed for a day
    @SuppressLint("UseSparseArrays")
	private Map<Integer, RowBean> rowCache = new HashMap<Integer, RowBean>(32);

    /**
     * Generate empty rows without any data
     */
    private void insertDefaultRows(DatabaseWrapper store) {
        // Seeds 28 days by 24 hours, 672 rows holding only day and hour, so that later steps can
        // update by day and hour. An exception stops seeding partway and is only logged.
        try {
            for (int day = 0; day < 28; day++) {
                for (int hour = 0; hour < 24; hour++) {
                    ContentValues values = new ContentValues();
                    values.put("day", day);
                    values.put("hour", hour);
                    store.insert("timeBasedPatternData", null, values);
                }
            }
            Logger.v("TimeBasedAggregaterTask", "Initialized data in timeBasedPatternData table");
        } catch (Exception e) {
            Logger.e("TimeBasedAggregaterTask", "initTimeBasedPatternData", e);
        }
    }

    //pre-generate an empty table if it hasn't been created
    public void initPatternTableIfEmpty() {
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        // Seeding runs only on a count of zero, so a table holding any rows, even a partial set,
        // is left as is.
        Cursor cursor = store.rawQuery("select count(*) from timeBasedPatternData", null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        if (count == 0) {
            Logger.v("TimeBasedAggregaterTask", "initialize the time based pattern table");
            insertDefaultRows(store);
        }
    }


    @Override
	public void execute(Context context) {
        initPatternTableIfEmpty();

        // yesterdayStart is exactly one day before now, the latest start that still leaves a full
        // day of data behind it.
        long now = DateUtil.now().getTime();
        long yesterdayStart = now - DateUtils.DAY_IN_MILLIS;
        long lastAggentarStart = PrefsUtil.getLong(context, "prefs_datacapture_timebassedaggregater", 0L);
        Logger.v("TimeBasedAggregaterTask", " execute battery charge pattern collect task yesterdayStart: " + yesterdayStart + " lastAggentarStart:" + lastAggentarStart);

        long start = 0;
        // With no saved progress (preference 0), only the range starting at yesterdayStart is
        // processed; earlier days are not processed by execute.
        if (lastAggentarStart == 0L) {
            start = yesterdayStart;
        } else {
            // Otherwise processing resumes the day after the last processed start. If the aligned
            // saved start is three days before yesterdayStart, the loop runs three times, the last
            // run starting at yesterdayStart. If the aligned start is yesterdayStart itself, no
            // day runs.
            start = AbstractDailyAggregationTask.alignToDay("prefs_datacapture_timebassedaggregater", lastAggentarStart) + DateUtils.DAY_IN_MILLIS;
        }

        while (start <= yesterdayStart) {
            aggregateRange(context, start, start + DateUtils.DAY_IN_MILLIS);
            // Progress is saved after each day, so an interrupted catch-up resumes after the last
            // finished day instead of repeating it.
            PrefsUtil.setLong(context, "prefs_datacapture_timebassedaggregater", start);
            start = start + DateUtils.DAY_IN_MILLIS;
        }
    }

    private RowBean getOrCreateRow(long startOfDay, int hour) {
        // A cache hit returns the row another step already made for this hour. A miss creates the
        // row with the day index and the day of week, 1 for Sunday to 7 for Saturday, both taken
        // from startOfDay.
        RowBean row = rowCache.get(hour);
        if (row == null) {
            row = new RowBean();
            rowCache.put(hour, row);
            row.setDay(DateUtil.toDayIndex(startOfDay));
            row.setHour(hour);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startOfDay);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            row.setDayOfWeek(dayOfWeek);
        }
        return row;
    }

    @Override
    public void aggregateRange(Context context, long startOfDay, long endOfday) {
        //drop the rows cached for the previously aggregated day
        rowCache.clear();
        // Each step runs inside its own try and only logs failures, so a failing step leaves its
        // columns at their defaults while the other steps still save.
        aggregateCharge(context, startOfDay);
        aggregateLevelChange(context, startOfDay);
        aggregateWifi(context, startOfDay);
        saveRows();
    }

    /**
     * Fill in the Wi-Fi SSID of each hour.
     */
    private void aggregateWifi(Context context, long startOfDay) {

        try {
            Logger.v("TimeBasedAggregaterTask", "execute wifi pattern collect task.startOfDay:" + startOfDay);

            // Records are fetched once for the whole day, with an end bound one millisecond before
            // the next day, and then split per hour in memory.
            List<WifiRecord> wifiItems = DcEventDataAccess.getInstance(context).getEventsBetween(new Date(startOfDay), new Date(startOfDay + DateUtils.DAY_IN_MILLIS - 1L));
            for (int hour = 0; hour < 24; hour++) {
                long startOfHour = startOfDay + hour * DateUtils.HOUR_IN_MILLIS;
                // Hour bounds are inclusive at both ends, hence the minus one millisecond, so a
                // record on the first millisecond of the next hour is not counted twice.
                List<WifiRecord> dataList = filterWifiByTime(wifiItems, startOfHour, startOfHour + DateUtils.HOUR_IN_MILLIS - 1);

                // Hours without records create no row here; if another step made the row, its wifi
                // fields stay null.
                if (dataList == null || dataList.size() == 0) {
                    Logger.v("TimeBasedAggregaterTask", "generateWifiSSid returned no data for this hour: " + hour);
                    continue;
                }
                RowBean row = getOrCreateRow(startOfDay, hour);
                // Both picks return a non-empty value if any record has one and an empty string
                // otherwise, never null, so saveRows always looks up an id for the hours reached
                // here.
                row.setWifiBssid(pickWifiSsid(dataList));
                row.setWifiSsid(pickWifiBssid(dataList));
            }
        } catch (Exception e) {
            Logger.w("TimeBasedAggregaterTask", "Got exception when generateWifiSSid", e);
        }
    }

    /**
     * Returns null for a null input; otherwise returns a new list, possibly empty, of the records
     * whose time lies within the inclusive range.
     */
    private List<WifiRecord> filterWifiByTime(List<WifiRecord> chargeList, long startTime, long endTime) {

        List<WifiRecord> newList = null;
        if (chargeList == null) {
            return newList;
        }
        newList = new ArrayList<WifiRecord>(); // compare the time for filter the list  
        for (int i = 0; i < chargeList.size(); i++) {
            WifiRecord item = chargeList.get(i);
            if ((item.getTime() >= startTime) && (item.getTime() <= endTime)) {
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * Returns the first non-empty getCarrier value in list order, or otherwise an empty string.
     */
    private String pickWifiSsid(List<WifiRecord> dataList) {
        String SSid = null;
        for (WifiRecord item : dataList) {
            SSid = item.getCarrier();
            if (SSid != null && SSid.length() > 0) {
                break;
            }
        }
        return SSid != null ? SSid : "";
    }

    /**
     * Follows the same rule as pickWifiSsid, but over getWifiSsid values.
     */
    private String pickWifiBssid(List<WifiRecord> dataList) {
        String BSSid = null;
        for (WifiRecord item : dataList) {
            BSSid = item.getWifiSsid();
            if (BSSid != null && BSSid.length() > 0) {
                break;
            }
        }
        return BSSid != null ? BSSid : "";
    }

	
    /**
     * Generate battery charge pattern data for every hour.
     */
    private void aggregateCharge(Context context, long startOfDay) {
        try {
            Logger.v("TimeBasedAggregaterTask", " execute battery charge pattern collect task. startOfDay:" + startOfDay);

            // Sessions are fetched for the day with an inclusive end one millisecond before the
            // next day starts.
            List<ChargeRecord> chargeItemList = BatteryDao.getInstance(context).getChargeSessions(new Date(startOfDay), new Date(startOfDay + DateUtils.DAY_IN_MILLIS - 1L));

            if (chargeItemList == null || chargeItemList.size() == 0) {
                Logger.v("TimeBasedAggregaterTask", "getChargeDataList returned no data");
                return;
            }

            Calendar chargeStartcalendar = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startOfDay);

            Set<Integer> visitedHours = new HashSet<Integer>();
            for (ChargeRecord item : chargeItemList) {
                Date chargeSession = item.getStart();

                chargeStartcalendar.setTime(chargeSession);
                // Start and end hours are hours of the day in the default time zone. A session
                // from 23:30 to 00:30 gives 23 and 0, so the hour loop below runs zero times.
                int hour = chargeStartcalendar.get(Calendar.HOUR_OF_DAY);
                Date chargeSessionEnd = item.getEnd();
                chargeStartcalendar.setTime(chargeSessionEnd);
                int endHour = chargeStartcalendar.get(Calendar.HOUR_OF_DAY);
                //see if charge session spills over into following hours.                
                long chargeSessionDuration = chargeSessionEnd.getTime() - chargeSession.getTime();
                // Skipping zero length also keeps the proportional split below from dividing by
                // zero.
                if (chargeSessionDuration == 0) {
                    //skip zero-length sessions
                    continue;
                }
                // An hour is marked before the 10-minute check, so even a short overlap blocks
                // later sessions from using that hour.
                for (int iHour = hour; iHour <= endHour; iHour++) {
                    if (visitedHours.contains(iHour)) {
                        //each hour is taken only from the first session covering it
                        continue;
                    }
                    visitedHours.add(iHour);
                    // calendar keeps startOfDay's date and only its hour changes, so the window
                    // for iHour starts at that hour on startOfDay's date.
                    calendar.set(Calendar.HOUR_OF_DAY, iHour);
                    //what time did it start charging in this hour
                    long maxStartTime = Math.max(calendar.getTimeInMillis(), chargeSession.getTime());
                    //what time did it stop charging in this hour
                    long minEndTime = Math.min(calendar.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS, chargeSessionEnd.getTime());
                    // This is the overlap of the session with this hour. For a session from 13:40
                    // to 15:20, hour 13 gives 20 minutes, hour 14 gives 60 and hour 15 gives 20.
                    long durationInThisHour = minEndTime - maxStartTime;
                    if (durationInThisHour < 600000L) {
                        //we don't consider any charge duration less than 10 minutes for
                        //aggregation.
                        continue;
                    }
                    //find the charge level increase in this hour
                    long chargeIncreaseInThisHour = (item.getEndBatteryLevel() - item.getStartBatteryLevel()) * durationInThisHour / chargeSessionDuration;
                    // The level rise is split in proportion to the time spent in each hour, and
                    // the result is truncated. For levels 50 to 80 over that 100-minute session,
                    // hours 13, 14 and 15 get 30*20/100 = 6, then 18, then 6.
                    RowBean row = getOrCreateRow(startOfDay, iHour);
                    // This is the later of the hour start and the session start, so 13:40 for hour
                    // 13 and 14:00 for hour 14 in that example.
                    row.setChargeStartTime(maxStartTime);
                    row.setChargeLevelIncrease(chargeIncreaseInThisHour);
                    row.setChargeDuration(durationInThisHour);
                    row.setIsCharge(1);
                }
            }
        } catch (Exception e) {
            Logger.w("TimeBasedAggregaterTask", "Got exception when exec time based aggregater", e);
        }
    }

    /**
     * Records, for each hour, only the drops in battery level between consecutive readings,
     * summed, so the stored value is zero or negative.
     */
    private void aggregateLevelChange(Context context, long startOfDay) {
        try {
            Logger.v("TimeBasedAggregaterTask", " execute battery level change pattern collect task. startOfDay:" + startOfDay);

            List<BatteryLevelItem> batteryLevelItems = BatteryDao.getInstance(context).getBatteryLevels(new Date(startOfDay), new Date(startOfDay + DateUtils.DAY_IN_MILLIS - 1));
            for (int hour = 0; hour < 24; hour++) {
                long startOfHour = startOfDay + hour * DateUtils.HOUR_IN_MILLIS;
                List<BatteryLevelItem> dataList = filterLevelByTime(batteryLevelItems, startOfHour, startOfHour + DateUtils.HOUR_IN_MILLIS - 1);

                if (dataList == null || dataList.size() == 0) {
                    Logger.v("TimeBasedAggregaterTask", "getChargeDataList returned no data for this hour: " + hour);
                    continue;
                }
                RowBean row = getOrCreateRow(startOfDay, hour);
                // Because -1 is not greater than a non-negative level, the first reading of each
                // hour never counts, and a drop across an hour boundary is not seen.
                int levelPrev = -1;
                int levelChangeInThisHour = 0;
                for (BatteryLevelItem item : dataList) {
                    int levelCurrent = item.getBatteryLevel();
                    // Rises are ignored: readings 80, 78, 79, 75 give (78-80) + (75-79) = -6.
                    if (levelPrev > levelCurrent) { // only determine the decreased value
                        levelChangeInThisHour += levelCurrent - levelPrev;
                    }
                    levelPrev = levelCurrent;
                }
                //a drop of more than 100 is treated as bad data
                if (levelChangeInThisHour < -100) {
                    levelChangeInThisHour = 0;
                }
                // Every hour with readings gets a row, even when the sum is 0.
                row.setLevelChange(levelChangeInThisHour);
            }
        } catch (Exception e) {
            Logger.w("TimeBasedAggregaterTask", "Got exception when exec time based aggregater", e);
        }
    }

    /**
     * Follows the same contract as filterWifiByTime, using each item's event time.
     */
    private List<BatteryLevelItem> filterLevelByTime(List<BatteryLevelItem> levelItemList, long startTime, long endTime) {
        List<BatteryLevelItem> newList = null;
        if (levelItemList == null) {
            return newList;
        }
        newList = new ArrayList<BatteryLevelItem>(); // compare the time for filter the list
        for (int i = 0; i < levelItemList.size(); i++) {
            BatteryLevelItem item = levelItemList.get(i);
            if ((item.getEventTime().getTime() >= startTime) && (item.getEventTime().getTime() <= endTime)) {
                newList.add(item);
            }
        }
        return newList;
    }
    /**
     * Holds one hour's result. Fields that no step sets keep their defaults, 0 or null, and
     * saveRows writes them as they are.
     */
    static class RowBean {
        private int dayOfWeek;
        private int hour;
        private long chargeStartTime;
        private long chargeLevelIncrease;
        private long chargeDuration;
        private int day;
        private int levelChange;
        /**
         * Becomes 1 only for an hour that held at least 10 minutes of charging.
         */
        private int isCharge = 0;
        private String wifiBssid;
        private String wifiSsid;

        private RowBean() {
        }

        public int getIsCharge() {
            return isCharge;
        }

        public void setIsCharge(int isCharge) {
            this.isCharge = isCharge;
        }

        public String getWifiBssid() {
            return wifiBssid;
        }

        public void setWifiBssid(String wifiBSssid) {
            this.wifiBssid = wifiBSssid;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getLevelChange() {
            return levelChange;
        }

        public void setLevelChange(int levelChange) {
            this.levelChange = levelChange;
        }

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(int dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public long getChargeStartTime() {
            return chargeStartTime;
        }

        public void setChargeStartTime(long chargeStartTime) {
            this.chargeStartTime = chargeStartTime;
        }

        public long getChargeLevelIncrease() {
            return chargeLevelIncrease;
        }

        public void setChargeLevelIncrease(long chargeLevelIncrease) {
            this.chargeLevelIncrease = chargeLevelIncrease;
        }

        public long getChargeDuration() {
            return chargeDuration;
        }

        public void setChargeDuration(long chargeDuration) {
            this.chargeDuration = chargeDuration;
        }

        public String getWifiSsid() {
            return wifiSsid;
        }

        public void setWifiSsid(String wifiSsid) {
            this.wifiSsid = wifiSsid;
        }

        @Override
        public String toString() {
            return "RowBean [dayOfWeek=" + dayOfWeek + ", hour=" + hour
                    + ", chargeStartTime=" + chargeStartTime
                    + ", chargeLevelIncrease=" + chargeLevelIncrease
                    + ", chargeDuration=" + chargeDuration + ", day=" + day
                    + ", levelChange=" + levelChange + ", isCharge=" + isCharge
                    + ", wifiBSsid=" + wifiBssid + ", wifiSsid=" + wifiSsid
                    + "]";
        }
    }

    /**
     * Updates rather than inserts, relying on the seeded day and hour rows. Hours without a cached
     * row are not touched and keep any values written earlier for the same day index.
     */
    private void saveRows() {
        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
        // One ContentValues is reused, and every key is put again on each iteration, so no value
        // carries over from the previous row.
        ContentValues values = new ContentValues();

        Logger.v("TimeBasedAggregaterTask", "going to save db, rows to be updated: " + rowCache.size());
        db.beginTransaction();
        try {
            for (RowBean row : rowCache.values()) {
                values.put("day_of_week", row.getDayOfWeek());
                values.put("charge_start_time", row.getChargeStartTime());
                values.put("charge_level_increase", row.getChargeLevelIncrease());
                values.put("charge_duration", row.getChargeDuration());
                values.put("battery_changed_level", row.getLevelChange());
                values.put("is_charge", row.getIsCharge());
                // A null bssid field means aggregateWifi did not reach this hour, and a null
                // wifi_ssid_id is stored. Otherwise the id comes from WifiSsidDbAccess for the
                // row's ssid and bssid fields.
                values.put("wifi_ssid_id",
                        row.getWifiBssid() == null ? null : WifiSsidDbAccess.getInstance().getSsidId(
                                row.getWifiSsid(), row.getWifiBssid()));

                // Each row's update has its own catch, so a failing row is logged and the
                // remaining rows are still written.
                try {
                    //update the same row
                    int updated = db.update("timeBasedPatternData", values, "day=? and hour=?",
                            new String[] {String.valueOf(row.getDay()), String.valueOf(row.getHour())});
                    Logger.v("TimeBasedAggregaterTask", "updated: " + updated);
                    // Zero updated rows means no seeded row matches this day index and hour.
                    if (updated == 0) {
                        Logger.e("TimeBasedAggregaterTask", "Unable to update DB: " + row);
                    }
                } catch (Exception e) {
                    Logger.e("TimeBasedAggregaterTask", "save to db error for timeBasedPatternData", e);
                }
            }
            db.onUpgradeComplete();
        } finally {
            db.endTransaction();
        }
    }

}
