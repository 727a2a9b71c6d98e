/*
 * Learns location patterns from Wi-Fi usage one day at a time. execute walks each day from the
 * last stored aggregation up to yesterday and calls aggregateRange. For that day, aggregateRange
 * loads the Wi-Fi records, matches them against learned location rows, saves new and updated rows,
 * and reassigns home, office and other modes per SSID from multi-day counts. It then scores a week
 * of address logs into per-address learning info. The fields hold state for one day's run only,
 * and the steps depend on running in that order.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.android.internal.util.ArrayUtils;
import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationAddressLearningInfo;
import com.zenvolio.mobilemd.location.domain.LocationAddressLog;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * Location based aggregator
 *
 */
public final class LocationBasedAggregater implements AggregationTask {

  private static final String LOG_TAG = "LocationBasedAggregaterTask";

  /**
   * A set, so records that compare equal are kept once.
   */
  private Set<LocationInfo> newUsages = new HashSet<>(); // Tmp variable for store the new usage in db.
  private LocationPatternDataAccess locationDao;
  /**
   * Learned rows changed by this day's usage, keyed by ssid_bssid_cellId_lac, and written back by
   * update in saveLocations.
   */
  private Map<String, LocationInfo> updatedLocations = new HashMap<>();
  /**
   * Usage that matched no learned row, keyed the same way, and inserted as new rows in
   * saveLocations.
   */
  private Map<String, LocationInfo> newLocations = new HashMap<>();
  /**
   * Snapshot of all learned rows taken at the start of aggregateRange; matched rows are changed in
   * place and then saved.
   */
  private List<LocationInfo> learnedLocations;

  @Override
  public void execute(Context ctx) {
    // This is now minus one day, not an aligned midnight. The loop bound relies
    // on it marking yesterday's start.
    long yesterdayStart = DateUtil.now().getTime() - DateUtil.MS_PER_DAY;
    // The stored value is the start of the last aggregated day, or 0 when nothing has run yet.
    long lastAgg = PrefsUtil.getLong(ctx, "prefs_datacapture_locationbassedaggregater", 0L);

    Logger.v(LOG_TAG, " execute wifi usage pattern collect task yesterdayStart: " + yesterdayStart + " lastAggentarStart:" + lastAgg);
    if (lastAgg == 0) {
      //First run ever
      lastAgg = yesterdayStart;
    } else {
      // The stored time is snapped to its day start, and the next unfinished day begins one day
      // later.
      lastAgg = AbstractDailyAggregationTask.alignToDay("prefs_datacapture_locationbassedaggregater", lastAgg) + DateUtil.MS_PER_DAY;
    }

    // Example: with the last day at D and now at D+3 days plus some hours, yesterdayStart is D+2
    // plus those hours, so days D+1 and D+2 run and D+3 waits.
    while (lastAgg <= yesterdayStart) {
      aggregateRange(ctx, lastAgg, lastAgg + DateUtil.MS_PER_DAY);
      // The preference is written after each day, so an interrupted catch-up resumes at the first
      // unfinished day.
      PrefsUtil.setLong(ctx, "prefs_datacapture_locationbassedaggregater", lastAgg);
      lastAgg += DateUtil.MS_PER_DAY;
    }
  }

  /**
   * start is the day's first millisecond; end is only used as the end of the seven-day window for
   * address-log scoring.
   */
  @Override
  public void aggregateRange(Context ctx, long start, long end) {

    // init these fields
    newUsages = new HashSet<>();
    updatedLocations = new HashMap<>();
    newLocations = new HashMap<>();
    locationDao = LocationPatternDataAccess.getInstance();
    learnedLocations = locationDao.getAll();

    loadUsageRecords(ctx, start);
    matchUsageToLocations(ctx);
    saveLocations();
    updateSsidModes(ctx, start);
    ensureBssidsUpgraded(ctx);

    aggregateWeeklyPatterns(end);

  }


  /**
   * Scores each address over the seven days before end by counting, per day, night logs (22:00 to
   * 07:00), weekday working-hour logs (10:00 to 18:00) and all logs, then saving the totals per
   * address. With no logs, the final save sees all-zero tallies and returns without writing.
   */
  private void aggregateWeeklyPatterns(long end) {
    List<LocationAddressLog> addressLogs = ComponentFactory.getComponent(LocationCaptureDataAccess.class).getAddressLogsByStartTime(end - DateUtil.MS_PER_DAY * 7, end);
    long addId = 0;
    int result[] = new int[3]; // home office any
    int record[] = new int[3]; // home office any
    Date curDate = null;

    for (LocationAddressLog addressLog : addressLogs) {
      Date date = new Date(addressLog.getLogTime());
      if (addId != addressLog.getAddressId()) {
        // An id of zero means no address has been read yet, so nothing is saved before the first
        // log.
        if (addId != 0) {
          saveAddressLearningInfo(addId, result, record);
          // Reset caculator array
          result[0] = result[1] = result[2] = 0;
        }
        // Day counts restart for every new address, while result is only cleared after a save.
        record[0] = record[1] = record[2] = 0;
      } else {
        // A log dated before the start of the previous log's day closes that day: two night logs
        // make a home day, otherwise two working-hour logs make an office day, and any log makes
        // an "any" day.
        if (date.before(DateUtil.startOfDay(curDate))) {
          // New day records start here
          if (record[0] >= 2) {
            result[0]++;
          } else if (record[1] >= 2) {
            result[1]++;
          }
          if (record[2] >= 1) {
            result[2]++;
          }
          record[0] = record[1] = record[2] = 0;
        }
      }
      int hour = DateUtil.hourOf(date);
      // Night hours wrap midnight, so hours 23 and 3 both count as home, and a night log is never
      // also counted as work.
      if (hour >= 22 || hour < 7) {
        record[0]++;
      } else {
        if (!DateUtil.isWeekend(date) && hour >= 10 && hour < 18) {
          record[1]++;
        }
      }
      record[2]++;
      curDate = new Date(addressLog.getLogTime());
      addId = addressLog.getAddressId();
    }
    saveAddressLearningInfo(addId, result, record);
  }

  /**
   * Closes the last open day the same way as the loop, then picks the first type with at least
   * three qualifying days, in the order home, office, any. Example: result {1,3,5} gives office
   * (1). When all are below three, nothing is written.
   */
  private void saveAddressLearningInfo(long addId, int result[], int record[]) {
    // Add last day's info.
    if (record[0] >= 2) {
      result[0]++;
    } else if (record[1] >= 2) {
      result[1]++;
    }

    if (record[2] >= 1) {
      result[2]++;
    }

    int type;

    if (result[0] >= 3) {
      type = 0; // home
    } else if (result[1] >= 3) {
      type = 1; // office
    } else if (result[2] >= 3) {
      type = Integer.MIN_VALUE; // other
    } else {
      return;
    }

    LocationCaptureDataAccess locationCaptureDataAccess = ComponentFactory.getComponent(LocationCaptureDataAccess.class);
    LocationAddress address = locationCaptureDataAccess.getAddressByAddressId(addId);
    if (address == null) {
      Logger.e("aggregateLocationAddressLearningData", "Error: addressId without address" + addId);
      return;
    }

    boolean flag = false;
    // MIN_VALUE marks that no location entry matches the address; only the first matching entry's
    // id is used.
    int existingLocId = Integer.MIN_VALUE;
    List<LocationEntry> entryList = (new LocationProfileDataAccess.LocationEntryDataAccess()).findMatchingEntries(address);
    if (entryList != null && entryList.size() > 0) {
      existingLocId = entryList.get(0).getLocationId();
    }

    LocationAddressLearningInfo learningInfo = locationCaptureDataAccess.getLocationLearningInfo(address, LearningTypes.TriggerType.ADDRESS_BY_USAGE.getCode());
    // A new NEW info is created only when no location entry already covers the address; otherwise
    // nothing is stored.
    if (learningInfo == null) {
      if (existingLocId == Integer.MIN_VALUE) {
        learningInfo = new LocationAddressLearningInfo(type, addId, address.getWifiSsid(), LearningTypes.TriggerType.ADDRESS_BY_USAGE.getCode(), LocationAddressLearningInfo.LocationAddressLearningState.NEW.ordinal());
        flag = true;
      }
    } else {
      if (learningInfo.getLearningState() == LocationAddressLearningInfo.LocationAddressLearningState.NEW.ordinal()) {
        // Only infos still in the NEW state are touched; SENT ones are left alone.
        if (existingLocId != Integer.MIN_VALUE) {
          // A matching location entry already exists, mark the info as sent
          learningInfo.setLearningState(LocationAddressLearningInfo.LocationAddressLearningState.SENT.ordinal());
          flag = true;
        } else if (type == 0 && learningInfo.getLocationId() != 0 || type == 1 && (learningInfo.getLocationId() != 1 && learningInfo.getLocationId() != 0)) {
          learningInfo.setLocationId(type);
          flag = true;
        }
      }
    }

    // Nothing is written unless one of the branches above changed or created the info.
    if (flag) {
      locationCaptureDataAccess.updateLocationLearningInfo(learningInfo);
    }
  }


  /**
   * Calls syncWifiIds once: the flag is stored after the first call, so later runs skip it.
   */
  private void ensureBssidsUpgraded(Context ctx) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

    boolean isLocationPatternDataAvailBssidsUpdated = pref.getBoolean("prefs_locationbasedpatterndata_availbssids_upgraded", false);
    if (!isLocationPatternDataAvailBssidsUpdated) {
      Logger.d(LOG_TAG, "LocationBasedPatternData table has not been upgraded yet!.");
      //fix old data in DB
      NetworkUtils2.syncWifiIds();
      pref.edit().putBoolean("prefs_locationbasedpatterndata_availbssids_upgraded", true).apply();
    }
  }

  /**
   * Every SSID counted under OTHER is first set to other, so the home and office choices made
   * afterwards overwrite it for their chosen SSIDs. When the home SSID is updated, the office pick
   * skips every SSID sharing its location id. The cache is reloaded at the end so the kept rows
   * show the new modes.
   */
  private void updateSsidModes(Context ctx, long start) {

    // We are not confirm the ssid to apply other mode.
    Map<String, Integer> otherSsids = countSsidsByMode(LocationInfo.LocationMode.OTHER, start);
    for (Map.Entry<String, Integer> ssid : otherSsids.entrySet()) {
      updateModeBySsid(ssid.getKey(), LocationInfo.LocationMode.OTHER);
    }

    countSsidsByMode(LocationInfo.LocationMode.UNKNOWN, start);
    for (Map.Entry<String, Integer> ssid : otherSsids.entrySet()) {
      updateModeBySsid(ssid.getKey(), LocationInfo.LocationMode.UNKNOWN);
    }

    final LocationInfo.LocationMode mode = LocationInfo.LocationMode.HOME;

    Map<String, Integer> ssids = countSsidsByMode(mode, start);
    // Returns an empty string when no SSID qualifies, which updateModeBySsid turns into a no-op.
    String ssid = pickMostFrequentSsid(ssids, null);
    Logger.v(LOG_TAG, "The home ssid is used for: " + ssid);
    String[] relatedByBssid = updateModeBySsid(ssid, mode);

    ssids = countSsidsByMode(LocationInfo.LocationMode.OFFICE, start);
    ssid = pickMostFrequentSsid(ssids, relatedByBssid);

    Logger.v(LOG_TAG, "The office ssid is used for: " + ssid);
    updateModeBySsid(ssid, LocationInfo.LocationMode.OFFICE);

    locationDao.reload();
  }

  // Set new Ssid to new mode.
  private String[] updateModeBySsid(String ssid, LocationInfo.LocationMode mode) {
    Logger.i(LOG_TAG, "Going to update mode by SSID : " + ssid + " mode:" + mode);
    if (ssid == null || ssid.equals("")) {
      return null;
    }

    List<String> allRelatedSsids = new ArrayList<>();
    List<LocationInfo> recordList = locationDao.getBySsid(ssid);
    if (recordList != null && recordList.size() > 0) {
      int locationId = recordList.get(0).getLocationId();
      LocationInfo.ConfirmState oldConfirmState = recordList.get(0).getConfirmed();
      if (oldConfirmState != null && oldConfirmState.getCode() >= LocationInfo.ConfirmState.MDCONFIRMED.getCode()) {
        return null;
      }

      // Get ssids sharing the same location id
      List<LocationInfo> rowList = locationDao.getByLocationId(locationId);
      for (LocationInfo row : rowList) {
        String ssid1 = row.getWifiSsid();
        if (!allRelatedSsids.contains(ssid1)) {
          allRelatedSsids.add(ssid1);
        }
      }

      // Update current ssid to new mode as not confirmed
      locationDao.updateLocationMode(ssid, mode, LocationInfo.ConfirmState.NOTCONFIRMED);
      return allRelatedSsids.toArray(new String[allRelatedSsids.size()]);
    }
    return null;
  }


  /**
   * Counts, per SSID, the distinct days in the seven days before todayStart. A row only counts
   * when its SSID's location row has confirmed below 2. For home and office, a day also needs at
   * least two distinct hours in the mode's hour range; other counts any day seen. Only SSIDs with
   * three or more days are returned.
   */
  public Map<String, Integer> countSsidsByMode(LocationInfo.LocationMode mode, long todayStart) {

    DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
    String sql;
    int dayEnd = DateUtil.toDayIndex(todayStart);
    int dayStart = DateUtil.toDayIndex(todayStart - 7 * DateUtil.MS_PER_DAY);
    String daySpan;
    Logger.d(LOG_TAG, "dayStart = " + dayStart + " dayEnd = " + dayEnd);
    // When the end index is not larger than the start index, the window wraps and is matched as
    // day <= end or day > start.
    if (dayEnd > dayStart) {
      daySpan = " and day <= " + dayEnd + " and day > " + dayStart + " ";
    } else {
      daySpan = " and ( day <=  " + dayEnd + " or day > " + dayStart + " ) ";
    }

    // Work hours are 10:00 to 18:00 on day_of_week 2 to 6; home hours are before 07:00 or from
    // 22:00.
    String workSql = " where a.wifissid is not null and hour >= 10 and hour < 18 and day_of_week > 1 and day_of_week < 7" + daySpan + " and a.wifissid = b.wifissid and b.confirmed < 2";
    String homeSql = " where a.wifissid is not null and (hour < 7 or hour >= 22)" + daySpan + " and a.wifissid = b.wifissid and b.confirmed < 2";
    String endSql = "where a.wifissid is not null " + daySpan + " and a.wifissid = b.wifissid and b.confirmed < 2";
    Cursor cursor;
    if (mode == LocationInfo.LocationMode.OFFICE) {
      sql = "SELECT wifissid, count(distinct day) from (select a.wifissid, a.day, count(distinct hour || '') as hournumber from v_timeBasedPatternData a,v_locationBasedPatternData b " +
          workSql +
          " group by a.wifissid, a.day) where hournumber >= 2 group by wifissid";
      cursor = db.rawQuery(sql, null);
    } else if (mode == LocationInfo.LocationMode.HOME) {
      sql = "SELECT wifissid, count(distinct day) from (select a.wifissid, a.day, count(distinct hour || '') as hournumber from v_timeBasedPatternData a,v_locationBasedPatternData b " +
          homeSql +
          " group by a.wifissid, a.day) where hournumber >= 2 group by wifissid";
      cursor = db.rawQuery(sql, null);
    } else {
      // other mode with show the most day distinct ssid.
      sql =
          "SELECT wifissid, count(distinct day) from (select a.wifissid, a.day from v_timeBasedPatternData a,v_locationBasedPatternData b " +
              endSql +
              " group by a.wifissid, a.day) group by wifissid";

      Logger.d(LOG_TAG, "sql = "+sql);
      cursor = db.rawQuery(sql, null);
    }

    HashMap<String, Integer> result = new HashMap<>();
    if (cursor != null && cursor.moveToFirst()) {
      do {
        try {
          String ssid = cursor.getString(0);
          int day_distinct_number = cursor.getInt(1);
          // Fewer than three days is dropped, so pickMostFrequentSsid only sees SSIDs seen on
          // three or more days.
          if (day_distinct_number >= 3 && !ssid.isEmpty()) {
            result.put(ssid, day_distinct_number);
          }
        } catch (Exception e) {
          // A row that fails to read is logged and skipped, and the loop moves on to the next row.
          Logger.v(LOG_TAG, "one invalid data returned, ignore it. the exception is: " + e);
        }
      } while (cursor.moveToNext());
    }

    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
    return result;
  }

  // "others" should not include these most used ssid, just for chose office and home
  private String pickMostFrequentSsid(Map<String, Integer> ssids, String[] others) {
    String mostFrequentSsid = "";
    int mostFrequentSsidFrequency = 0;
    for (Map.Entry<String, Integer> e : ssids.entrySet()) {
      if (others != null && ArrayUtils.contains(others, e.getKey())) {
        continue;
      }
      Integer frequency = e.getValue();
      if (frequency == null) {
        continue;
      }
      if (frequency > mostFrequentSsidFrequency) {
        mostFrequentSsid = e.getKey();
        mostFrequentSsidFrequency = frequency;
      }
    }
    return mostFrequentSsid;
  }

  /**
   * Reads events from the day's first to last millisecond and turns each into a NEW LocationInfo.
   * Records lacking an SSID or BSSID are skipped, while an unparsable cell id or LAC only leaves
   * that field unset. Any other exception stops loading and keeps what was gathered.
   */
  private void loadUsageRecords(Context ctx, long starTime0fDay) {
    newUsages.clear();
    try {
      Logger.v(LOG_TAG, " execute wifi usage pattern collect task." + "startOfDay:" + starTime0fDay);
      List<WifiRecord> recordList = DcEventDataAccess.getInstance(ctx).getEventsBetween(new Date(starTime0fDay), new Date(starTime0fDay + DateUtil.MS_PER_DAY - 1));
      if (recordList == null || recordList.size() == 0) {
        Logger.v(LOG_TAG, "getDataUsageResults returned no data");
        return;
      }
      Logger.v(LOG_TAG, "getDataUsageResults returned rows: " + recordList.size());

      for (WifiRecord dr : recordList) {
        LocationInfo locInfo = new LocationInfo();
        // Add Location
        try {
          locInfo.setCellId(Integer.parseInt(dr.getCellId()));
        } catch (NumberFormatException e) {
        }
        try {
          locInfo.setLac(Integer.parseInt(dr.getLac()));
        } catch (NumberFormatException e) {
        }
        String ssid = dr.getWifiSsid();
        if (ssid == null || ssid.trim().equals("")) {
          //Skip the record when wifi ssid is empty
          continue;
        }

        locInfo.setWifiSsid(ssid);
        String carrier = dr.getCarrier(); //bssid
        if (carrier == null || carrier.trim().equals("")) {
          continue;
        }

        locInfo.setWifiBssid(carrier);
        locInfo.setAvailBssids(dr.getExtra());
        locInfo.setConfirmed(LocationInfo.ConfirmState.NEW);
        newUsages.add(locInfo);
      }
    } catch (Exception e) {
      Logger.e(LOG_TAG, "Got exception when exec location aggregater", e);
    }
  }

  /**
   * A usage whose key was already updated or created today is merged into that row. It is still
   * compared with the learned rows, and the first match is merged and stored under the key. Only a
   * usage matching nothing, either way, becomes a new location with the current time.
   */
  private void matchUsageToLocations(Context ctx) {
    locationDao = LocationPatternDataAccess.getInstance();

    for (LocationInfo newUsage : newUsages) {
      boolean matched = false;

      String key = newUsage.getWifiSsid() + "_" + newUsage.getWifiBssid() + "_" + newUsage.getCellId() + "_" + newUsage.getLac();

      if (updatedLocations.get(key) != null) {
        LocationInfo setLoc = updatedLocations.get(key);
        mergeLocation(setLoc, newUsage);
        matched = true;
      } else if (newLocations.get(key) != null) {
        LocationInfo newLoc = newLocations.get(key);
        mergeLocation(newLoc, newUsage);
        matched = true;
      }

      for (LocationInfo learnedLocation : learnedLocations) {
        if (learnedLocation.matches(newUsage)) {
          mergeLocation(learnedLocation, newUsage);
          updatedLocations.put(key, learnedLocation);
          matched = true;
          break;
        }
      }

      if (!matched) {
        newUsage.setUpdateTime(System.currentTimeMillis());
        newLocations.put(key, newUsage);
      }
    }

    Logger.v(LOG_TAG, "new location size: " + newLocations.size() + "/ updated size:" + updatedLocations.size());
  }

  // Update currently known location value.
  private void mergeLocation(LocationInfo oldLocation, LocationInfo newData) {
    // Bssid merging
    String mergedAvailBssids = unionCsv(oldLocation.getAvailBssids(), newData.getAvailBssids());
    oldLocation.setAvailBssids(mergedAvailBssids);

    // Coordinate merging
    double newLat = newData.getLatitude();
    double newLng = newData.getLongitude();

    // Coordinates are copied only when both are farther than 0.0001 from zero, so a zero fix keeps
    // the old position.
    if (Math.abs(newLat) > 0.0001 && Math.abs(newLng) > 0.0001) {
      oldLocation.setLatitude(newLat);
      oldLocation.setLongitude(newLng);
    }

    oldLocation.setUpdateTime(System.currentTimeMillis());
  }

  // Merge bssid
  private String unionCsv(String csv1, String csv2) {

    Set<String> set1 = Sets.newHashSet(StringUtils.nullToEmpty(csv1).split(","));
    Set<String> set2 = Sets.newHashSet(StringUtils.nullToEmpty(csv2).split(","));
    Set<String> merged = Sets.union(set1, set2);
    return Joiner.on(",").skipNulls().join(merged);

  }

  private void saveLocations() {
    Logger.v(LOG_TAG, " Save new or updated location.");
    // Learned rows matched today are updated first, then unmatched usages are inserted.
    for (String key : updatedLocations.keySet()) {
      LocationInfo updateLoc = updatedLocations.get(key);
      locationDao.updateLocationInfo(updateLoc);
    }

    for (String key : newLocations.keySet()) {
      LocationInfo newLoc = newLocations.get(key);
      locationDao.insertPattern(newLoc);
    }

    // reload cached data so that newly inserted data can take effect.
    locationDao.reload();
  }

}
