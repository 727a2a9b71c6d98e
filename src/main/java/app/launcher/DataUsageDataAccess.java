/*
 * Stores and reads per-app network traffic. snapshot merges the given list by package and inserts
 * one event_data_usage row per package inside a single transaction; all rows share one timestamp
 * and get app ids from AppService. The read methods query the v_event_data_usage view: events in a
 * time range, the latest event before an instant, or each package's latest row. WhereClause builds
 * the parameterised time filter and the optional package filter for those reads.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataUsageDataAccess {

  private DatabaseWrapper database;
  private static DataUsageDataAccess instance;

  /**
   * constructor.
   */
  private DataUsageDataAccess() {
    database = ComponentFactory.getComponent(WidgetService.class).getStore();
  }

  /**
   * Singleton class.
   */
  public static synchronized DataUsageDataAccess getInstance() {
    if (instance == null) {
      instance = new DataUsageDataAccess();
    }
    return instance;
  }

  /**
   * snapshot.
   */
  public void snapshot(final Context context, final List<AppTraffic> traffics) {
    Logger.d("DataUsageDataAccess", "snapshot now ...");
    // A null or empty list returns without opening a transaction.
    if (traffics == null || traffics.size() == 0) {
      return;
    }
    storeSnapshot(context, traffics);
  }

  /**
   * Merging keeps the first AppTraffic seen for each package and adds later entries' traffic into
   * it, so the caller's first objects are changed in place. Network type and event id come from
   * that first entry. Example: two entries for one package with sent 10 and 5 and received 20 and
   * 30 give one row with sent 15, received 50 and total 65.
   */
  private void storeSnapshot(final Context context, final List<AppTraffic> traffics) {
    long current = System.currentTimeMillis();
    //aggregate traffic for each package.
    Map<String, AppTraffic> aggTraffics = new HashMap<String, AppTraffic>();
    for (AppTraffic traffic : traffics) {
      String packageName = traffic.getPackageName();
      AppTraffic aggTraffic = aggTraffics.get(packageName);
      if (aggTraffic == null) {
        aggTraffics.put(packageName, traffic);
      } else {
        aggTraffic.setTotalTraffic(aggTraffic.getTotalTraffic() + traffic.getTotalTraffic());
        aggTraffic.setTrafficReceived(aggTraffic.getTrafficReceived() + traffic.getTrafficReceived());
        aggTraffic.setTrafficSent(aggTraffic.getTrafficSent() + traffic.getTrafficSent());
      }
    }

    try {
      database.beginTransaction();
      Collection<AppTraffic> values = aggTraffics.values();
      for (AppTraffic traffic : values) {
      ContentValues values1 = new ContentValues();
      values1.put("time", current);
      values1.put("network_type", 
          traffic.getNetworkType());
      values1.put("app_id",
          AppService.getInstance(context).getOrCreateAppId(
              traffic.getPackageName(), traffic.getAppName()));
      values1.put("traffic_sent",
          traffic.getTrafficSent());
      values1.put("traffic_received",
          traffic.getTrafficReceived());
      // total_traffic is recomputed as sent plus received instead of using the merged total field.
      values1.put("total_traffic",
          (traffic.getTrafficSent() + traffic.getTrafficReceived()));
      values1.put("event_id", traffic.getEventId());
      long result = database.insert("event_data_usage", null, values1);
      // A failed insert is logged, and the loop goes on to the next package.
      if (result == -1) {
        Logger.e("DataUsageDataAccess", "Fail to insert data " + traffic.toString());
      }
      }
      // Reached only when every insert ran without an SQLException; the finally block ends the
      // transaction in both cases.
      database.onUpgradeComplete();
    } catch (SQLException e) {
      Logger.e("DataUsageDataAccess", "Fail to insert app data ", e);
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Query Events.
   */
  public List<AppTraffic> queryEvents(final Date start, final Date end) {
    List<AppTraffic> result = null;
    WhereClause whereClause = new WhereClause(start, end, null);
    String selection = whereClause.getSelection();
    String[] selectionArgs = whereClause.getSelectionArgs();
    boolean distinct = false;
    String[] columns = new String[] {
            "time", 
            "event",
            "network_type",
            "package_name",
            "app_name",
            "traffic_sent", 
            "traffic_received",
            "total_traffic",
    };
    Cursor cursor = database.queryDistinct(distinct, "v_event_data_usage",
    		columns, selection,
            selectionArgs, null, null, "package_name"
            + "," + "time", null);
    if (cursor != null && cursor.moveToFirst()) {
      result = new ArrayList<AppTraffic>();
      do {
        AppTraffic traffic = new AppTraffic();
        traffic.setTime(cursor.getLong(0));
        traffic.setEvent(cursor.getString(1));
        traffic.setNetworkType(cursor.getInt(2));
        traffic.setPackageName(cursor.getString(3));
        traffic.setAppName(cursor.getString(4));
        traffic.setTrafficSent(cursor.getLong(5));
        traffic.setTrafficReceived(cursor.getLong(6));
        traffic.setTotalTraffic(cursor.getLong(7));
        result.add(traffic);
      } while (cursor.moveToNext());
    }
    CursorUtils.closeQuietly(cursor);
    return result;
  }

  /**
   * Find event's information before time. 
   * @return first element: network type, second: event
   */
  public String[] getLastEventBefore(final long time) {
    String network = "-1";
    String event = "";
    // prepare where clause
    StringBuilder whereClause = new StringBuilder();
    whereClause.append(" where ");
    whereClause.append("time");
    whereClause.append(" < ");
    whereClause.append(time);

    String sql = "Select event, " 
        + "network_type" 
        + ", max(time)"
        + " from v_event_data_usage" + whereClause;
    Cursor cursor = database.rawQuery(sql, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        String tmpEvent = cursor.getString(0);
        int tmpNetwork = cursor.getInt(1);
        long tmpTime = cursor.getLong(2);
        if (tmpTime > 0) {
          network = tmpNetwork + "";
          event = tmpEvent;
        }
      }
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
    return new String[] { network, event };
  }

  /**
   * Find latest record per package.
   */
  public List<AppTraffic> getLatestPerPackage(final Date time) {
    List<AppTraffic> latestList = null;
    String sql = "select a.package_name,a.network_type,a.total_traffic from "
            + "v_event_data_usage a,"
            + "(select package_name as pkg_name,max(time) as max_time"
            + " from v_event_data_usage"
            + " where time < ? group by package_name) b"
            + " where a.package_name=b.pkg_name and a.[time]=b.max_time ";
    Cursor cursor = null;
    try {
      cursor = database.rawQuery(sql, new String[] { time.getTime() + "" });
      if (cursor != null && cursor.moveToFirst()) {
        latestList = new ArrayList<AppTraffic>();
        do {
          AppTraffic traffic = new AppTraffic();
          traffic.setPackageName(cursor.getString(0));
          traffic.setNetworkType(cursor.getInt(1));
          traffic.setTotalTraffic(cursor.getLong(2));
          latestList.add(traffic);
        } while (cursor.moveToNext());
      }
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
    return latestList;
  }

  /**
   * Builds the selection and arguments once, in the constructor. When a package is given, its
   * equality comes first in both. When both dates are null, no branch matches and both stay null
   * after the error log.
   */
  static class WhereClause {
    private String selection;
    private String[] selectionArgs;
    private Date startDate;
    private Date endDate;

    public WhereClause(final Date startDate, final Date endDate, final String packageName) {
      this.startDate = startDate;
      this.endDate = endDate;
      if (packageName == null) {
        buildTimeSelection();
      } else {
        buildPackageSelection(packageName);
      }
    }

    private void buildTimeSelection() {
      // A start date alone gives time >= start millis, an end date alone gives time < end millis,
      // and both give the half-open range [start, end).
      if (startDate != null && endDate == null) {
        selection = "time >= ?";
        selectionArgs = new String[] { String.valueOf(startDate.getTime()) };
      } else if (startDate == null && endDate != null) {
        selection = "time < ?";
        selectionArgs = new String[] { String.valueOf(endDate.getTime()) };
      } else if (startDate != null && endDate != null) {
        selection = "time" 
            + " >= ? AND " + "time" + " <?";
        selectionArgs = new String[] { 
            String.valueOf(startDate.getTime()),
            String.valueOf(endDate.getTime()), };
      } else {
        Logger.e("DataUsageDataAccess", "parameter is empty!");
      }
    }

    private void buildPackageSelection(final String packageName) {
      if (startDate != null && endDate == null) {
        selection =  "package_name" 
            + " = ? AND " + "time" + " >= ?";
        selectionArgs = new String[] {packageName, String.valueOf(startDate.getTime()) };
      } else if (startDate == null && endDate != null) {
        selection = "package_name" 
            + " = ? AND " + "time" + " < ?";
        selectionArgs = new String[] {packageName, String.valueOf(endDate.getTime()) };
      } else if (startDate != null && endDate != null) {
        selection =  "package_name" 
            + " = ? AND " + "time" 
            + " >= ? AND " + "time" + " <?";
        selectionArgs = new String[] { packageName,
            String.valueOf(startDate.getTime()),
            String.valueOf(endDate.getTime()), };
      } else {
        Logger.e("DataUsageDataAccess", "parameter is empty!");
      }
    }

    public String getSelection() {
      return selection;
    }

    public String[] getSelectionArgs() {
      return selectionArgs;
    }
  }

}
