/*
 * Builds one summary row per day in the agg_daily_overall_info table and reads those rows back.
 * aggregate takes a day number and weekday from the start date, then runs six collectors in turn.
 * Each collector fills part of one shared DailyOverallStats from battery, drain, traffic,
 * Bluetooth and overnight-charge sources. Each sits in its own try/catch, so a failing collector
 * leaves its fields at their defaults while the rest still run. saveOverallInfo then updates that
 * day's row if queryOverallInfo finds one, or inserts a new one. The other public methods only
 * read and sum the stored rows.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DailyOverallAggDataAccess {
  private Context context;
  /**
   * Created lazily by getInstance; the Context from the first call is kept for the lifetime of the
   * instance.
   */
  private static DailyOverallAggDataAccess instance;
  /**
   * Fetched once when the instance is built; every method except getLowBatteryTimes queries and
   * writes through this handle.
   */
  private DatabaseWrapper database = ComponentFactory.getComponent(WidgetService.class).getStore();

  /**
   * Constructor.
   */
  private DailyOverallAggDataAccess(final Context context) {
    this.context = context;
  }

  /**
   * Singleton.
   */
  public static DailyOverallAggDataAccess getInstance(final Context context) {
    if (instance == null) {
      instance = new DailyOverallAggDataAccess(context);
    }
    return instance;
  }

  /**
   * Aggregate daily data.
   */
  public void aggregate(final Date start, final Date end) {
    int day = DateUtil.getDay(start);
    int dayOfWeek = DateUtil.getDayOfWeek(start);

    DailyOverallStats overallStats = new DailyOverallStats(day, dayOfWeek);

    try {
      aggregateBackgroundForeground(start, end, overallStats);
    } catch (Exception e) {
      Logger.e("DailyOverallAggDataAccess", "failed to aggregate background and " 
              + "foreground drain, so ignore it", e);
    }
    try {
      aggregateOvernightCharge(start, end, overallStats);
    } catch (Exception e) {
      Logger.e("DailyOverallAggDataAccess", "failed to aggregate overnight charge, " 
              + "so ignore it", e);
    }
    try {
      aggregateNetworkTraffic(start, end, overallStats);
    } catch (Exception e) {
      Logger.e("DailyOverallAggDataAccess", "failed to aggregate network traffic, " 
              + "so ignore it", e);
    }
    try {
      aggregateBtConnection(start, end, overallStats);
    } catch (Exception e) {
      Logger.e("DailyOverallAggDataAccess", "failed to aggregate BT connection, so ignore it", e);
    }
    try {
      aggregateChargeLevels(start, end, overallStats);
    } catch (Exception e) {
      Logger.e("DailyOverallAggDataAccess", "failed to aggregate charge, so ignore it", e);
    }
    try {
      aggregateDrain(start, end, overallStats);
    } catch (Exception e) {
      Logger.e("DailyOverallAggDataAccess", "failed to aggregate drain, so ignore it", e);
    }
    // Outside any try: saveOverallInfo catches its own insert and update errors, but an exception
    // from its queryOverallInfo lookup reaches the caller.
    saveOverallInfo(overallStats);
  }

  /**
   * Sums charge sessions in the range into totals for duration, level gain and session count, plus
   * per-group duration and gain for the three mode groups. Sessions whose mode falls in no group
   * still count toward the totals. Example: gains 0, 5 (mode 2) and 10 (mode 9) give times 2,
   * totalChargeLevel 15 and usbChargeLevel 5, and the 0-gain session adds nothing.
   */
  private void aggregateChargeLevels(final Date start, final Date end,
                                     final DailyOverallStats overallStats) {
    List<ChargeRecord> chargeSessions = BatteryDao.getInstance(
        context).getChargeSessions(start, end);
    Logger.v("DailyOverallAggDataAccess", "chargeAggProcess");
    // A null list leaves every charge field at its default, including the out-of-power and
    // low-battery counts. An empty list still runs both count queries and stores zeros for the
    // sums.
    if (chargeSessions == null) {
      Logger.v("DailyOverallAggDataAccess", "no charge data between " 
              + start + " and " + end);
    } else {
      long chargeDuration = 0L;
      long acChargeDuration = 0L;
      long usbChargeDuration = 0L;
      long wirelessChargeDuration = 0L;
      int acChargeLevel = 0;
      int usbChargeLevel = 0;
      int wirelessChargeLevel = 0;
      int totalChargeLevel = 0;
      int fullChargeTimes = 0;
      int times = 0;
      for (ChargeRecord charge : chargeSessions) {
        int levelGain = charge.getLevelGain();
        // A session with no gain is skipped entirely, so its duration is not added and it is not
        // counted as a charge time.
        if (levelGain < 1) {
          continue;
        }
        chargeDuration += charge.getDuration();
        // wireless charge modes
        if (charge.getChargeMode() == 4
            || charge.getChargeMode() == 7) {
          wirelessChargeDuration += charge.getDuration();
          wirelessChargeLevel += levelGain;
        // USB charge modes
        } else if (charge.getChargeMode() == 2
              || charge.getChargeMode() == 5) {
          usbChargeDuration += charge.getDuration();
          usbChargeLevel += levelGain;          
        // AC charge modes
        } else if (charge.getChargeMode() == 3
            || charge.getChargeMode() == 6) {
          acChargeDuration += charge.getDuration();
          acChargeLevel += levelGain;
        }
        // Checked for every session that gained at least one level, whatever its mode group.
        if (isFullChargeState(charge)) {
          fullChargeTimes++;
        }
        times++;
        totalChargeLevel += levelGain;
      }
      // These two counts come from separate BatteryDao queries over the same range, not from the
      // session list; the numeric arguments are passed as given.
      int outOfPowerTimes = BatteryDao.getInstance(context).countOutOfPower(start, end, 2);
      int lowBatteryTimes = BatteryDao.getInstance(context).countLowBatteryTimes(start, end, 30);

      Logger.v("DailyOverallAggDataAccess", "chargeDuration:" + chargeDuration 
              + " fullChargeTimes:" + fullChargeTimes 
              + " outOfPowerTimes:" + outOfPowerTimes 
              + " chargeTimes:" + times 
              + " lowBatteryTimes:" + lowBatteryTimes 
              + " totalChargeLevel:" + totalChargeLevel);

      overallStats.setChargeTimes(times);
      overallStats.setChargeDuration(chargeDuration);
      overallStats.setFullChargeTimes(fullChargeTimes);
      overallStats.setOutOfPowerTimes(outOfPowerTimes);
      overallStats.setLowBatteryTimes(lowBatteryTimes);
      overallStats.setTotalChargeLevel(totalChargeLevel);
      overallStats.setWirelessChargeDuration(wirelessChargeDuration);
      overallStats.setUsbChargeDuration(usbChargeDuration);
      overallStats.setAcChargeDuration(acChargeDuration);
      overallStats.setWirelessChargeLevel(wirelessChargeLevel);
      overallStats.setUsbChargeLevel(usbChargeLevel);
      overallStats.setAcChargeLevel(acChargeLevel);
      
    }
  }

  /**
   * Judges only the mode recorded at the end of the session: values 5, 6 and 7 return true,
   * anything else false.
   */
  private boolean isFullChargeState(final ChargeRecord charge) {
    int state = charge.getEndChargeMode();
    if ((state == 5)
        || (state == 6)
        || (state == 7)) {
      return true;
    }
    return false;
  }

  /**
   * Adds up getDeltaLevel over the range's intervals, counting only deltas of 1 or more. Example:
   * deltas 3, 0, -2 and 4 give 7. Only the level total is stored on overallStats.
   */
  private void aggregateDrain(final Date start, final Date end, final DailyOverallStats overallStats) {
    List<ChargeInterval> drainSessions = BatteryDao.getInstance(
            context).getChargeIntervals(start, end);
    Logger.v("DailyOverallAggDataAccess", "drainAggProcess");
    if (drainSessions == null) {
      Logger.v("DailyOverallAggDataAccess", "no drain data between " + start + " and " + end);
    } else {
      long drainDuration = 0l;
      int drainlevel = 0;
      for (ChargeInterval drain : drainSessions) {
        int level = drain.getDeltaLevel();
        if (level >= 1) {
          drainlevel = drainlevel + level;
        }
      }
      Logger.v("DailyOverallAggDataAccess", "drainDuration:" + drainDuration + " totalDrainLevel:"
          + drainlevel);
      overallStats.setTotalDrainLevel(drainlevel);
    }
  }

  private void aggregateBtConnection(final Date start, final Date end, 
          final DailyOverallStats overallStats) {
    // The count comes straight from BluetoothUsageDataAccess for the same range.
    int btConnectedTimes = BluetoothUsageDataAccess.getInstance().getConnectedTimes(start, end);
    overallStats.setBtConnectedTimes(btConnectedTimes);
  }

  /**
   * Copies level, duration and derived rate from the row whose description matches the idle state
   * name into the background fields. The row matching the foreground state name fills the
   * foreground fields. Matching ignores case. If several rows match one state, the last one wins
   * because each match overwrites the setters.
   */
  private void aggregateBackgroundForeground(final Date start, final Date end,
          final DailyOverallStats overallStats) {
    List<BatteryDrainBean> drianList = BatteryDrainRecorder.getInstance(
            context).queryDrainInfo(start, end);
    if (drianList == null || drianList.size() == 0) {
      Logger.v("DailyOverallAggDataAccess", "No Battery Drain data between " + start + " and " + end);
    } else {
      for (BatteryDrainBean drainBean : drianList) {
        String state = drainBean.getDescription();
        int level = drainBean.getDrainLevel();
        long duration = drainBean.getDrainDuration();
        if (UsageConstants.DeviceState.DEVICE_IDLE.name().equalsIgnoreCase(state)) {
          overallStats.setBackgroundDrainLevel(level);
          overallStats.setBackgroundDrainDuration(duration);
          // computeDrainRate turns the level and millisecond duration into a per-hour rate.
          double rate = computeDrainRate(level, duration);
          overallStats.setBackgroundDrainRate(rate);
        }
      }
      for (BatteryDrainBean drainBean : drianList) {
        String state = drainBean.getDescription();
        int level = drainBean.getDrainLevel();
        long duration = drainBean.getDrainDuration();
        if (UsageConstants.DeviceState.DEVICE_FORGROUND.name().equalsIgnoreCase(state)) {
          overallStats.setForegroundDrainLevel(level);
          overallStats.setForegroundDrainDuration(duration);
          double rate = computeDrainRate(level, duration);
          overallStats.setForegroundDrainRate(rate);
        }
      }
    }
  }

  private void aggregateOvernightCharge(final Date start, final Date end,
          final DailyOverallStats overallStats) {
    // A new analyzer is built on every call from the start date and three integer arguments passed
    // as given; only its status code is stored.
    OvernightChargeAnalyzer nightChargeAnalyzer = new OvernightChargeAnalyzer(context, start, 20, 6, 3);
    int status = nightChargeAnalyzer.getChargeStatus();
    overallStats.setOvernightCharge(status);
  }

  /**
   * Get the average battery health index.
   */
  public long getAverageBatteryHealth() {
    long result = 0;
    String sql = "select sum(battery_health_index)/count(*) from agg_daily_overall_info"
    		    + " where battery_health_index > 0";
    Cursor cursor = database.rawQuery(sql, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        result = cursor.getLong(0);
      }
    } finally {
      CursorUtils.closeQuietly(cursor);
    }

    return result;

  }

  /**
   * Sums mobile and Wi-Fi usage over the interval records for the range. It also adds one extra
   * record holding the growth between a sample found from start to end and one found from end to a
   * day later. Each counter in that delta is set only where the later sample is larger; otherwise
   * that field keeps whatever a new TrafficRecord holds.
   */
  private void aggregateNetworkTraffic(final Date start, final Date end,
          final DailyOverallStats overallStats) {
    List<TrafficRecord> netTrafficRates = BatteryDao.getInstance(
            context).getTrafficStats(start, end);
    // With no interval records both usage fields keep their defaults, even if the two samples
    // exist.
    if (netTrafficRates == null || netTrafficRates.size() == 0) {
      Logger.v("DailyOverallAggDataAccess", "No data traffic between " + start + " and " + end);
    } else {
      long totalMobile = 0;
      long totalWifi = 0;
      TrafficRecord startR = BatteryDao.getInstance(
              context).getTrafficSample(start, end, false);
      TrafficRecord endR = BatteryDao.getInstance(
              context).getTrafficSample(end, DateUtil.addDays(end, 1), true);
      TrafficRecord delta = new TrafficRecord();
      // The delta is built only when both samples were found; otherwise only the interval records
      // are summed.
      if (endR != null && startR != null) {
        if (endR.getMobileRx() > startR.getMobileRx()) {
          delta.setMobileRx(endR.getMobileRx() - startR.getMobileRx());
        }
        if (endR.getMobileTx() > startR.getMobileTx()) {
          delta.setMobileTx(endR.getMobileTx() - startR.getMobileTx());
        }
        if (endR.getTotalRx() > startR.getTotalRx()) {
          delta.setAllRx(endR.getTotalRx() - startR.getTotalRx());
        }
        if (endR.getTotalTx() > startR.getTotalTx()) {
          delta.setAllTx(endR.getTotalTx() - startR.getTotalTx());
        }
        // Appending to the fetched list makes the delta go through the same filter and sums as the
        // interval records below.
        netTrafficRates.add(delta);
      }
      for (TrafficRecord rate : netTrafficRates) {
        // A record with any negative counter is dropped as a whole.
        if (rate.getTotalRx() < 0 || rate.getTotalTx() < 0 || rate.getMobileRx() < 0
            || rate.getMobileTx() < 0) {
          continue;
        }
        // Wi-Fi traffic is derived as total minus mobile, for sent and received separately.
        // Example: total Rx 100, mobile Rx 40, total Tx 30, mobile Tx 10 give 60 + 20 = 80 Wi-Fi
        // and 40 + 10 = 50 mobile.
        long wifiUpLoad = rate.getTotalTx() - rate.getMobileTx();
        long mobileUpload = rate.getTotalRx() - rate.getMobileRx();
        long totalUpload = mobileUpload + wifiUpLoad;
        // The mobile bytes are credited only when the derived Wi-Fi sum is not negative, so both
        // totals skip the same records.
        if (totalUpload >= 0) {
          totalWifi = totalWifi + totalUpload;
          totalMobile = totalMobile + rate.getMobileRx() + rate.getMobileTx();
        }
      }
      overallStats.setMobileDataUsage(totalMobile);
      overallStats.setWifiDataUsage(totalWifi <= 0 ? 0 : totalWifi);
    }
  }

  /**
   * Maps each stats field to its column and stamps update_time with the current wall-clock time.
   * Whether a row exists is decided by reading the day back through queryOverallInfo. That returns
   * null for no match or for a day of 0 or less, and in both cases a new row is inserted. Insert
   * and update failures are logged and not rethrown.
   */
  private void saveOverallInfo(final DailyOverallStats overallStats) {
    ContentValues values = new ContentValues();
    values.put("day", overallStats.getDay());
    values.put("day_Of_week", overallStats.getDayOfWeek());
    values.put("fore_drain_level", overallStats
        .getForegroundDrainLevel());
    values.put("fore_drain_dur", overallStats
        .getForegroundDrainDuration());
    values.put("fore_drain_rate", overallStats
        .getForegroundDrainRate());
    values.put("back_drain_level", overallStats
        .getBackgroundDrainLevel());
    values.put("back_drain_dur", overallStats
        .getBackgroundDrainDuration());
    values.put("back_drain_rate", overallStats
        .getBackgroundDrainRate());
    values.put("is_overnight_charge", overallStats.getOvernightCharge());
    values.put("mobile_data_usage", overallStats.getMobileDataUsage());
    values.put("wifi_data_usage", overallStats.getWifiDataUsage());
    values.put("mobile_used_time", overallStats.getMobileUsedTimeAsMs());
    values.put("wifi_used_time", overallStats.getWifiUsedTimeAsMs());

    values.put("bt_connected_times", overallStats.getBtConnectedTimes());

    // With no usage mode set, the column is written as NULL instead of a code.
    values.put("bt_usage_mode", overallStats.getBtUsageMode() != null ? overallStats.getBtUsageMode().getValue() : null);
    values.put("charge_times", overallStats.getChargeTimes());
    values.put("charge_duration", overallStats.getChargeDuration());
    values.put("total_charge_level", overallStats.getTotalChargeLevel());
    values.put("full_charge_times", overallStats.getFullChargeTimes());
    values.put("outof_power_times", overallStats.getOutOfPowerTimes());
    values.put("battery_health_index", overallStats.getBatteryHealthIndex());
    values.put("score", overallStats.getScore());
    values.put("low_battery_times", overallStats.getLowBatteryTimes());
    values.put("drain_duration", overallStats.getDrainDuration());
    values.put("total_drain_level", overallStats.getTotalDrainLevel());
    values.put("update_time", System.currentTimeMillis());

    values.put("wireless_charge_duration", overallStats.getWirelessChargeDuration());
    values.put("usb_charge_duration", overallStats.getUsbChargeDuration());
    values.put("ac_charge_duration", overallStats.getAcChargeDuration());
    values.put("wireless_charge_level", overallStats.getWirelessChargeLevel());
    values.put("usb_charge_level", overallStats.getUsbChargeLevel());
    values.put("ac_charge_level", overallStats.getAcChargeLevel());

    List<DailyOverallStats> aggList = queryOverallInfo(overallStats.getDay(), 0);
    if (aggList != null && aggList.size() > 0) {
      try {
        // The int day is concatenated into the where clause, so every row with that day is
        // overwritten.
        long result = database.update("agg_daily_overall_info",
                values, "day = " + overallStats.getDay(), null);
        if (result == -1) {
          Logger.e("DailyOverallAggDataAccess", "Fail to update overall data " 
                  + overallStats.toString());
        }
      } catch (Exception e) {
        Logger.e("DailyOverallAggDataAccess", "Fail to update overall data " 
                + overallStats.toString(), e);
      }
    } else {
      try {
        long result = database.insert("agg_daily_overall_info", null,
                  values);
        if (result == -1) {
          Logger.e("DailyOverallAggDataAccess", "Fail to insert overall data " 
                  + overallStats.toString());
        }
      } catch (Exception e) {
        Logger.e("DailyOverallAggDataAccess", "Fail to insert overall data " 
                + overallStats.toString(), e);
      }
    }
  }

  /**
   * Compute drain rate. 
   * @return drain rate
   */
  private double computeDrainRate(final int level, final long duration) {
    if (duration == 0 || level == 0) {
      return 0.001f;
    }
    double per = level / (duration / (double) (60 * 60 * 1000));
    return per;
  }

  /**
   * Get Overall stats.
   */
  public List<DailyOverallStats> getOverallInfo(final Date from, final Date to) {
    int fromDay = 0;
    int toDay = 0;
    if (from != null && to == null) {
      fromDay = DateUtil.getDay(from);
    } else if (from != null && to != null) {
      fromDay = DateUtil.getDay(from);
      toDay = DateUtil.getDay(to);
    }
    return queryOverallInfo(fromDay, toDay);
  }

  /**
   * Get low battery times.
   */
  public int getLowBatteryTimes(final int from, final int to) {
    int times = 0;
    DatabaseWrapper database = ComponentFactory.getComponent(WidgetService.class).getStore();
    String sql = "select sum(low_battery_times)"  + " from " 
        + "agg_daily_overall_info" 
        + " where day > ? and day < ?";
    Cursor db = database.rawQuery(sql, new String[] {String.valueOf(from), String.valueOf(to)});
    try {
      if (db != null && db.moveToFirst()) {
        times = db.getInt(0);
      }
    } finally {
      CursorUtils.closeQuietly(db);
    }
    return times;
  }

  /**
   * Query overall info.
   */
  public List<DailyOverallStats> 
      queryOverallInfo(final int fromDay, final int toDay) {
    List<DailyOverallStats> aggList = null;
    String selection = null;
    String[] selectionArgs = null;
    boolean distinct = false;
    if (fromDay > 0 && toDay == 0) {
      selection = "day = ?";
      selectionArgs = new String[] { String.valueOf(fromDay) };
    } else if (fromDay > 0 && toDay > 0) {
      selection = "day >= ? AND " 
          + "day <?";
      selectionArgs = new String[] { 
          String.valueOf(fromDay),
          String.valueOf(toDay), };
    } else {
      Logger.e("DailyOverallAggDataAccess", "parameter is empty!");
      return aggList;
    }

    // The cursor reads below use these positions by index, so adding or reordering a column means
    // shifting every read after it.
    String[] columns = new String[] { "day",
            "day_Of_week",
            "fore_drain_level",
            "fore_drain_dur",
            "fore_drain_rate",
            "back_drain_level",
            "back_drain_dur",
            "back_drain_rate",
            "is_overnight_charge",
            "mobile_data_usage",
            "wifi_data_usage",
            "mobile_used_time",
            "wifi_used_time",
            "bt_connected_times",
            "bt_usage_mode",
            "charge_times",
            "charge_duration",
            "full_charge_times",
            "outof_power_times",
            "battery_health_index",
            "score",
            "low_battery_times",
            "total_charge_level",
            "drain_duration",
            "total_drain_level",
            "wireless_charge_duration",
            "usb_charge_duration",
            "ac_charge_duration",
            "wireless_charge_level",
            "usb_charge_level",
            "ac_charge_level"
    };
    // Every filter passed here is parameterised, and no order is given, so rows come back in the
    // store's own order.
    Cursor cursor = database.queryDistinct(distinct, "agg_daily_overall_info",
            columns, selection,
            selectionArgs, null, null, null, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        DailyOverallStats stats = null;
        aggList = new ArrayList<DailyOverallStats>();
        do {
          stats = new DailyOverallStats(cursor.getInt(0), cursor.getInt(1));
          stats.setForegroundDrainLevel(cursor.getInt(2));
          stats.setForegroundDrainDuration(cursor.getInt(3));
          stats.setForegroundDrainRate(cursor.getDouble(4));
          stats.setBackgroundDrainLevel(cursor.getInt(5));
          stats.setBackgroundDrainDuration(cursor.getInt(6));
          stats.setBackgroundDrainRate(cursor.getDouble(7));
          stats.setOvernightCharge(cursor.getInt(8));
          stats.setMobileDataUsage(cursor.getLong(9));
          stats.setWifiDataUsage(cursor.getLong(10));
          stats.setMobileUsedTimeAsMs(cursor.getInt(11));
          stats.setWifiUsedTimeAsMs(cursor.getInt(12));
          stats.setBtConnectedTimes(cursor.getInt(13));
          stats.setBtUsageMode(DailyOverallStats.BtUserType.fromValue(cursor.getInt(14)));
          stats.setChargeTimes(cursor.getInt(15));
          stats.setChargeDuration(cursor.getLong(16));
          stats.setFullChargeTimes(cursor.getInt(17));
          stats.setOutOfPowerTimes(cursor.getInt(18));
          stats.setBatteryHealthIndex(cursor.getInt(19));
          stats.setScore(cursor.getInt(20));
          stats.setLowBatteryTimes(cursor.getInt(21));
          stats.setTotalChargeLevel(cursor.getLong(22));
          stats.setDrainDuration(cursor.getLong(23));
          stats.setTotalDrainLevel(cursor.getLong(24));
          
          stats.setWirelessChargeDuration(cursor.getLong(25));
          stats.setUsbChargeDuration(cursor.getLong(26));
          stats.setAcChargeDuration(cursor.getLong(27));
          stats.setWirelessChargeLevel(cursor.getInt(28));
          stats.setUsbChargeLevel(cursor.getInt(29));
          stats.setAcChargeLevel(cursor.getInt(30));
          aggList.add(stats);
        } while (cursor.moveToNext());
      }
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
    return aggList;
  }

  /**
   * Get data usage totals.
   */
  public Long[] getDataUsageTotals(final Date from, final Date to) {
    Long[] result = {-1l, -1l};
    if (from == null || to == null) {
      return result;
    }
    String[] selectionArgs = new String[] { 
        String.valueOf(DateUtil.getDay(from)),
        String.valueOf(DateUtil.getDay(to)) };
    String[] columns = new String[] {
            "sum(wifi_data_usage)",
            "sum(mobile_data_usage)",
    };
    Cursor cursor = database.queryDistinct(false,
            "agg_daily_overall_info",
            columns, "day >= ? AND " 
            + "day <?", selectionArgs,
            null, null, null,
            null);
    try {
      if (!CursorUtils.hasRows(cursor)) {
        Logger.v("DailyOverallAggDataAccess", "No wifi data information");
        return result;
      } else if (cursor.moveToFirst()) {
        result[0] = cursor.getLong(0);
        result[1] = cursor.getLong(1);
      }
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
    return result;
  }

  /**
   * get the total count of records in agg_daily_overall_info table.
   */
  public int countDailyRecords() {
    Cursor cursor = null;
    int count = 0;
    try {
      String sql = "SELECT count(*)" + " FROM " + "agg_daily_overall_info";
      cursor = database.rawQuery(sql, null);
      if (!CursorUtils.hasRows(cursor)) {
        return count;
      }
      if (!cursor.moveToFirst()) {
        return count;
      }
      return cursor.getInt(0);
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
  } 

  /**
   * Get the total charge duration in range [from, to]. 
   * @return long[0]: USB_CHARGE_DURATION, long[1]:AC_CHARGE_DURATION, long[2]: WIREESS_CHARGE_DURATON
   */
  public long[] getChargeDurations(final Date from, final Date to) {
    long[] result = null;
    String[] selectionArgs = new String[] { 
        String.valueOf(DateUtil.getDay(from)),
        String.valueOf(DateUtil.getDay(to)) };
    Cursor cursor = null;
    try {
      String sql = "SELECT sum( usb_charge_duration), sum(ac_charge_duration),"
              + "sum(wireless_charge_duration) from "
              + " agg_daily_overall_info where day >= ? and day<= ?";
      cursor = database.rawQuery(sql, selectionArgs);

      if (!CursorUtils.hasRows(cursor)) {
        return result;
      }
       else if (cursor.moveToFirst()) {
        result = new long[] {cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)};
      }
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
    return result;
  }
  
  /**
   * Latest day which has the records.
   */
  public long getLatestDay() {
    Cursor cursor = null;
    long result = 0;
    try {
      String sql = "SELECT day from agg_daily_overall_info ORDER BY day DESC LIMIT 1";
      cursor = database.rawQuery(sql, null);

      if (!CursorUtils.hasRows(cursor)) {
      }
      // An empty table makes moveToFirst false, so 0 is returned.
      if (!cursor.moveToFirst()) {
        return result;
      }
      return cursor.getLong(0);
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
  }
}
