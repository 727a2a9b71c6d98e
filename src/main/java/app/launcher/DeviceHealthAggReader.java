/*
 * Lazily created singleton that caches the stored device health results for display. load always
 * refreshes the overall name/value map and, depending on the report type, refreshes some of the
 * per-app lists or the power samples. The usage getters read numbers from the cached map, so they
 * return 0 until load has found overall data.
 */
package app.launcher;

import java.util.List;
import java.util.Map;

public final class DeviceHealthAggReader {
	
	private static DeviceHealthAggReader instance = null;
	
	private DailyDeviceHealthAggDataAccess dataAccess = null;
	private Map<String, String> overallData = null;
	private List<AppAggData> appMostUsed = null;
	private List<AppAggData> appUsed = null;
	private List<AppAggData> appMostMobile = null;
	private List<AppAggData> appMostBattery = null;
	private List<AppAggData> appMostBatteryWeek = null;
	private List<SecondLevelPowerAggData> powerData = null;
	private List<AppAggData> appMostWifi = null;
	private List<AppAggData> appMostMobileData = null;
	private List<AppAggData> appMostOverall = null;
	
	private DeviceHealthAggReader() {
		dataAccess = new DailyDeviceHealthAggDataAccess();
	}
	
	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized DeviceHealthAggReader getInstance() {
		if (instance == null) {
			instance = new DeviceHealthAggReader();
		}
		
		return instance;
	}
	
	/**
	 * Lists belonging to other report types keep whatever an earlier load left, and each list is
	 * null when its category has no rows.
	 */
	public void load(ReportType reportType) {
		overallData = dataAccess.loadOverallData();
		switch (reportType) {
		case APP:
			appMostUsed = dataAccess.loadAppDataByCategory(AggKey.APP_MOST_USED_IN_LAST_MONTH.name());
			appUsed = dataAccess.loadAppDataByCategory(AggKey.APP_USED_IN_LAST_MONTH.name());
			appMostMobile = dataAccess.loadAppDataByCategory(AggKey.APP_MOST_MOBILE_DATA_USED_IN_LAST_MONTH.name());
			appMostBattery = dataAccess.loadAppDataByCategory(AggKey.APP_MOST_BATTERY_USED_IN_LAST_MONTH.name());
			appMostOverall = dataAccess.loadAppDataByCategory(AggKey.APP_MOST_OVERALL_DATA_USED_IN_LAST_MONTH.name());
			break;
		case POWER:
			appMostBatteryWeek = dataAccess.loadAppDataByCategory(AggKey.APP_MOST_BATTERY_USED_IN_LAST_WEEK.name());
			powerData = dataAccess.loadPowerData();
			break;
		case DATA:
			appMostWifi = dataAccess.loadAppDataByCategory(AggKey.APP_MOST_WIFI_DATA_USED_IN_LAST_MONTH.name());
			appMostMobileData = dataAccess.loadAppDataByCategory(AggKey.APP_MOST_MOBILE_DATA_USED_IN_LAST_MONTH.name());
			appMostOverall = dataAccess.loadAppDataByCategory(AggKey.APP_MOST_OVERALL_DATA_USED_IN_LAST_MONTH.name());
			break;

		default:
			break;
		}
	}
	
	public long getWifiUsage(int days) {
		long usage = 0;
		if (overallData == null || overallData.size() == 0) {
			return usage;
		}
		
		AggKey aggKey = null;
		// Only 7 and 30 map to a key; any other day count leaves the key null, and getValue then
		// returns 0.
		if (days == 7) {
			aggKey = AggKey.WIFI_USAGE_IN_LAST_WEEK;
		} else if (days == 30) {
			aggKey = AggKey.WIFI_USAGE_IN_LAST_MONTH;
		}
		
		usage = getValue(aggKey);
		
		return usage;
	}
	
	public long getMobileUsage(int days) {
		long usage = 0;
		if (overallData == null || overallData.size() == 0) {
			return usage;
		}
		
		AggKey aggKey = null;
		if (days == 7) {
			aggKey = AggKey.MOBILE_USAGE_IN_LAST_WEEK;
		} else if (days == 30) {
			aggKey = AggKey.MOBILE_USAGE_IN_LAST_MONTH;
		}
		
		usage = getValue(aggKey);
		
		return usage;
	}
	
	/**
	 * The stored text must be a whole number, as the usage totals are written with String.valueOf
	 * of a long; otherwise parseLong throws NumberFormatException. A missing key gives 0.
	 */
	private long getValue(AggKey aggKey) {
		long value = 0;
		if (aggKey != null) {
			String valStr = overallData.get(aggKey.name());
			if (valStr != null) {
				value = Long.parseLong(valStr);
			}
		}
		return value;
	}
	
	public enum ReportType {
		POWER, APP, DATA;
	}
}
