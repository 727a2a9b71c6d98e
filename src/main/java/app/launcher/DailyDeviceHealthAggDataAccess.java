/*
 * Persists and reloads the device health aggregation results in three tables: agg_device_health
 * holds name/value pairs, agg_app_details holds per-app rows tagged with a category, and
 * agg_power_details holds timed battery samples. Each save method wraps its inserts in one
 * transaction on the store obtained from WidgetService. The clear methods empty the tables. The
 * load methods rebuild the objects and return null rather than an empty collection when no rows
 * exist. The aggregator clears and then refills these tables on each run, and the reader loads
 * them for display.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides methods to provide access to underlying datastore for the Daily Device Health Aggregation
 */
public class DailyDeviceHealthAggDataAccess {

	/**
	 * Obtained once when the object is built; every method here goes through this one store.
	 */
	private DatabaseWrapper database = ComponentFactory.getComponent(WidgetService.class).getStore();
	
	/**
	 * Save the overall data
	 */
	public void saveOverallData(Map<String, String> overallData) {
		// Null or empty input returns before a transaction is started, so nothing is written.
		if (overallData == null || overallData.size() == 0) {
			return;
		}
		
		try {
			database.beginTransaction();
			for (Map.Entry<String, String> entry : overallData.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("category_name", entry.getKey());
				values.put("category_value", entry.getValue());
				// A return of -1 means that row was not inserted; it is only logged and the loop
				// goes on, so the remaining entries are still written.
				long id = database.insert("agg_device_health", null, values);
				if (id == -1) {
					Logger.e("DailyDeviceHealthAggDataAccess", "Fail to insert overall data " + entry.getKey());
				}
			}
			// Reached only when no SQLException escaped the loop; the finally block below ends the
			// transaction on both paths.
			database.onUpgradeComplete();
		} catch (SQLException e) {
			Logger.e("DailyDeviceHealthAggDataAccess", "Fail to insert app data ", e);
		} finally {
			database.endTransaction();
		}
	}
	
	public void saveAppData(List<AppAggData> appDatas) {
		if (appDatas == null || appDatas.size() == 0) {
			return;
		}

		try {
			database.beginTransaction();
			for (AppAggData appData : appDatas) {
				ContentValues values = new ContentValues();
				values.put("pkg_name", appData.getPkgName());
				values.put("app_name", appData.getAppName());
				values.put("related_value", appData.getRelatedValue());
				values.put("category", appData.getCategory());
				long id = database.insert("agg_app_details", null, values);
				if (id == -1) {
					Logger.e("DailyDeviceHealthAggDataAccess", "Fail to insert app data details " + appData);
				}
			}
			database.onUpgradeComplete();
		} catch (SQLException e) {
			Logger.e("DailyDeviceHealthAggDataAccess", "Fail to insert app data ", e);
		} finally {
			database.endTransaction();
		}
	}
	
	public void savePowerData(List<SecondLevelPowerAggData> powerDatas) {
		if (powerDatas == null || powerDatas.size() == 0) {
			return;
		}

		try {
			database.beginTransaction();
			// Each row's power_off flag looks one element ahead, so the list must be in time
			// order; the last element has no successor and is always stored with 0.
			for (int i=0;i<powerDatas.size();i++) {
				SecondLevelPowerAggData powerData = powerDatas.get(i);
				boolean powerOff = false;
				if (i+1 < powerDatas.size()) {
					long gap = powerDatas.get(i+1).getTime() - powerData.getTime();
					// The threshold is 11 minutes, 660000 ms: samples at 0 and 12 minutes are
					// 720000 apart, so the first gets power_off 1, while a gap of exactly 660000
					// leaves it 0.
					if (gap > 11*60L*1000) {
						powerOff = true;
					}
				}
				
				ContentValues values = new ContentValues();
				values.put("time", powerData.getTime());
				values.put("value", powerData.getValue());
				values.put("category", powerData.getCategory());
				values.put("power_off", powerOff ? 1 : 0);
				values.put("charge_status", powerData.getChargeStatus());
				long id = database.insert("agg_power_details", null, values);
				if (id == -1) {
					Logger.e("DailyDeviceHealthAggDataAccess", "Fail to insert power data " + powerData);
				}
			}

			database.onUpgradeComplete();
		} catch (SQLException e) {
			Logger.e("DailyDeviceHealthAggDataAccess", "Fail to insert app data ", e);
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Empties the overall and power tables fully, but removes app rows only for categories that
	 * are AggKey names.
	 */
	public void clearAll() {
		clearDeviceHealth();
		clearAppDetails();
		clearPowerData();
	}
	
	public void clearDeviceHealth() {
		deleteTable("agg_device_health");
	}
	
	private void deleteTable(String tableName) {
		try {
			// A null where clause removes every row; a SQLException is logged and swallowed, so
			// callers cannot tell the delete failed.
			database.delete(tableName, null, null);
		} catch (SQLException e) {
			Logger.e("DailyDeviceHealthAggDataAccess", "Fail to insert app data ", e);
		}
	}
	
	public void clearAppDetails() {
		StringBuilder sb = new StringBuilder();
		// Builds a quoted, comma-separated list of every AggKey name, such as 'A','B' for two
		// constants; the break skips the comma after the last one.
		int len = AggKey.values().length;
		for (int i=0;i<len;i++) {
			sb.append("'" + AggKey.values()[i] + "'");
			if (i == len-1) {
				break;
			}
			sb.append(",");
		}
		deleteAppDetailsWhere(sb.toString());
	}
	
	/**
	 * The argument is pasted into the statement as is, so it must already be a list of quoted SQL
	 * string literals like the one clearAppDetails builds.
	 */
	public void deleteAppDetailsWhere(String categoryStr) {
		StringBuilder sb = new StringBuilder();
		sb.append("Delete from agg_app_details WHERE category");
		sb.append(" IN ( " + categoryStr + ")" + ";");
		
		database.execSql(sb.toString());
	}
	
	public void clearPowerData() {
		deleteTable("agg_power_details");
	}
	
	public Map<String, String> loadOverallData() {
		Map<String, String> result = null;
		String[] FROM = { "category_name",
						  "category_value" };
		// Columns 0 and 1 of each row become a key and a value; if two rows share a category_name,
		// the one read later replaces the earlier in the map.
		Cursor cursor = database.queryDistinct(false, "agg_device_health", FROM, null, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			result = new HashMap<String, String>();
			do {
				result.put(cursor.getString(0), cursor.getString(1));
			} while (cursor.moveToNext());
		}
		// The cursor is closed whether or not any rows were read.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return result;
	}
	
	public List<AppAggData> loadAppDataByCategory(String category) {
		String condition = "category = ?";
		// The category is passed as a bound argument, not placed inside the SQL text.
		String[] conditionVal = new String[] {category};
		
		return queryAppData(condition, conditionVal);
	}
	
	private List<AppAggData> queryAppData(String condition, String[] conditionVal) {
		List<AppAggData> result = null;
		String[] FROM = { "pkg_name",
						  "app_name",
						  "related_value",
						  "category" };
        // Rows come back with the highest related_value first, so callers see each category as a
        // ranking.
        String orderBy = "related_value desc";
        Cursor cursor = database.queryDistinct(false, "agg_app_details", FROM, condition, conditionVal, null, null, orderBy, null);
        // A null cursor or an empty result leaves the result null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
            	result = new ArrayList<AppAggData>();
            	do {
            		AppAggData appData = new AppAggData();
            		appData.setPkgName(cursor.getString(0));
            		appData.setAppName(cursor.getString(1));
            		appData.setRelatedValue(cursor.getDouble(2));
            		appData.setCategory(cursor.getString(3));
            		result.add(appData);
            	} while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
		
		return result;
	}
	
	public List<SecondLevelPowerAggData> loadPowerData() {
		List<SecondLevelPowerAggData> result = null;
		String[] FROM = { "time",
						  "value",
						  "category",
						  "power_off",
						  "charge_status" };
        // No order is requested here, so rows come back in whatever order the store returns them.
        Cursor cursor = database.queryDistinct(false, "agg_power_details", FROM, null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
            	result = new ArrayList<SecondLevelPowerAggData>();
            	do {
            		SecondLevelPowerAggData powerData = new SecondLevelPowerAggData();
            		powerData.setTime(cursor.getLong(0));
            		// The value column is read as text and parsed, so each stored value must be
            		// numeric text.
            		powerData.setValue(Double.valueOf(cursor.getString(1)));
            		powerData.setCategory(cursor.getString(2));
            		powerData.setPowerOff(cursor.getInt(3));
            		powerData.setChargeStatus(cursor.getInt(4));
            		result.add(powerData);
            	} while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
		
		return result;
	}
	
}
