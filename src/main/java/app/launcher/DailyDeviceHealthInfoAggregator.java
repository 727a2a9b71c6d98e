/*
 * Builds the device health summaries and stores them through DailyDeviceHealthAggDataAccess.
 * execute saves the context and hands off to the delayed-aggregation base class. aggregateRange
 * wipes the stored results, then rebuilds a 30-day app, data and battery summary followed by a
 * 7-day power summary. Each pass fills a map of AggKey names to numeric strings and a list of
 * AppAggData rows tagged by category, then saves both; the power pass also saves timed
 * battery-level samples. Window bounds come from the current time, not from the range arguments.
 */
package app.launcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements the aggregation logic for device health data.
 */
public class DailyDeviceHealthInfoAggregator extends AbstractDailyAggregationTask implements AggregationTask {
	
	/**
	 * Set only in execute; every helper below reads this field and passes it to the services, so
	 * execute must run before aggregateRange.
	 */
	private Context context;
	private DailyDeviceHealthAggDataAccess aggDataAccess = new DailyDeviceHealthAggDataAccess();
	
	@Override
	public void aggregateRange(Context context, long startTimeMillis, long endTimeMillis) {
		// Removing the previous results first makes each run replace them rather than add to them,
		// because the save methods only insert.
		aggDataAccess.clearAll();
		// The app pass covers 30 days back from now and the power pass 7 days.
		aggregateAppProcess(30);
		aggregatePowerProcess(7);
	}
	
	private void aggregateAppProcess(int passDays) {
		Date endTime = DateUtil.now();
		Date startTime = DateUtil.daysBefore(endTime, passDays);
		AppService appService = AppService.getInstance(context);
		long totalAppNum = appService.countApps();
		long appInstalledInLastMonth = appService.countInstalledBetween(startTime, endTime);
		
		UsageStore usageStore = ComponentFactory.getComponent(UsageStoreProvider.class).getUsageStore();
		// The first query is given a limit of 5 and feeds the most-used rows; the second is
		// unlimited, and its size becomes the used-app count.
		List<AppUsageRecord> usedApps = usageStore.getUsageLimited(startTime, endTime, 5);
		List<AppUsageRecord> appUsedInLastMonth = usageStore.getUsage(startTime, endTime);
		
		Map<String, String> overallMap = new HashMap<String, String>();
		overallMap.put(AggKey.APP_TOTAL_INSTALLED_NUM.name(), String.valueOf(totalAppNum));
		overallMap.put(AggKey.APP_INSTALLED_NUM_IN_LAST_MONTH.name(), String.valueOf(appInstalledInLastMonth));
		// A null usage list counts as 0 apps used.
		overallMap.put(AggKey.APP_USED_NUM_IN_LAST_MONTH.name(), String.valueOf(appUsedInLastMonth == null ? 0 : appUsedInLastMonth.size()));
		
		List<AppAggData> results = new ArrayList<AppAggData>();
		if (usedApps != null) {
			// The same usage record can be written under both categories; the rows are told apart
			// only by their category string.
			for (AppUsageRecord appData : usedApps) {
				AppAggData result = new AppAggData();
				result.setAppName(appData.getDisplayName());
				result.setCategory(AggKey.APP_MOST_USED_IN_LAST_MONTH.name());
				result.setPkgName(appData.getPackageName());
				result.setRelatedValue(appData.getUsedQuantity());
				results.add(result);
			}
		}
		if (appUsedInLastMonth != null) {
			for (AppUsageRecord appData : appUsedInLastMonth) {
				AppAggData result = new AppAggData();
				result.setAppName(appData.getDisplayName());
				result.setCategory(AggKey.APP_USED_IN_LAST_MONTH.name());
				result.setPkgName(appData.getPackageName());
				result.setRelatedValue(appData.getUsedQuantity());
				results.add(result);
			}
		}
		
		// Index 0 is taken as the Wi-Fi total and index 1 as the cellular total.
		Long[] dataResult = DailyOverallAggDataAccess.getInstance(context).getDataUsageTotals(startTime, endTime);
		long total_wifi = dataResult[0];
		long total_cellular = dataResult[1];
		overallMap.put(AggKey.WIFI_USAGE_IN_LAST_MONTH.name(), String.valueOf(total_wifi));
		overallMap.put(AggKey.MOBILE_USAGE_IN_LAST_MONTH.name(), String.valueOf(total_cellular));
		
		long sumMobileDataUsage = 0;
		long sumMobileDataUsageTopApp = 0;
		List<DailyAppStats> overalls = DailyAppAggDataAccess.getInstance(context).getNetworkDataRanking(startTime, endTime);
		int rankingInex = 0;
		// The sum covers every app in the list, including those with zero mobile data, but only
		// nonzero apps take a ranking slot. The first five nonzero entries become rows and also
		// feed the top-app sum. For example, with mobile values 0, 50 and 30, the sum is 80, two
		// rows are added and the top-app sum is also 80.
		if (overalls != null && overalls.size() > 0) {
			for (DailyAppStats dailyAppStats : overalls) {
				long mobileData = dailyAppStats.getMobileDataUsage();
				sumMobileDataUsage += mobileData;
				if (mobileData == 0) {
					continue;
				}
				if (rankingInex < 5) {
					sumMobileDataUsageTopApp += mobileData;
					AppAggData result = new AppAggData();
					result.setAppName(dailyAppStats.getAppName());
					result.setCategory(AggKey.APP_MOST_OVERALL_DATA_USED_IN_LAST_MONTH.name());
					result.setPkgName(dailyAppStats.getPackageName());
					result.setRelatedValue(mobileData);
					results.add(result);
				}
				rankingInex++;
			}
		}
		
		overallMap.put(AggKey.OVERALL_USAGE_PER_APP_IN_LAST_MONTH.name(), String.valueOf(sumMobileDataUsage));
		overallMap.put(AggKey.OVERALL_USAGE_PER_TOP_APP_IN_LAST_MONTH.name(), String.valueOf(sumMobileDataUsageTopApp));
		
		// The same accumulator is reused; here zero values are skipped before summing, which
		// yields the same total because zeros add nothing.
		sumMobileDataUsage = 0;
		List<DailyAppStats> dailyAppStatss = DailyAppAggDataAccess.getInstance(context).getMobileDataRanking(startTime, endTime);
		rankingInex = 0;
		if (dailyAppStatss != null && dailyAppStatss.size() > 0) {
			for (DailyAppStats dailyAppStats : dailyAppStatss) {
				long mobileDataUsage = dailyAppStats.getMobileDataUsage();
				if (mobileDataUsage == 0) {
					continue;
				}
				sumMobileDataUsage += mobileDataUsage;
				if (rankingInex < 5) {
					AppAggData result = new AppAggData();
					result.setAppName(dailyAppStats.getAppName());
					result.setCategory(AggKey.APP_MOST_MOBILE_DATA_USED_IN_LAST_MONTH.name());
					result.setPkgName(dailyAppStats.getPackageName());
					result.setRelatedValue(mobileDataUsage);
					results.add(result);
				}
				rankingInex++;
			}
		}
		overallMap.put(AggKey.MOBILE_USAGE_PER_APP_IN_LAST_MONTH.name(), String.valueOf(sumMobileDataUsage));
		
		// From here the accumulator holds the Wi-Fi total, despite its name, and is stored under
		// the Wi-Fi per-app key.
		sumMobileDataUsage = 0;
		dailyAppStatss = DailyAppAggDataAccess.getInstance(context).getWifiDataRanking(startTime, endTime);
		rankingInex = 0;
		if (dailyAppStatss != null && dailyAppStatss.size() > 0) {
			for (DailyAppStats dailyAppStats : dailyAppStatss) {
				long wifiDataUsage = dailyAppStats.getWifiDataUsage();
				sumMobileDataUsage += wifiDataUsage;
				if (wifiDataUsage == 0) {
					continue;
				}
				if (rankingInex < 5) {
					AppAggData result = new AppAggData();
					result.setAppName(dailyAppStats.getAppName());
					result.setCategory(AggKey.APP_MOST_WIFI_DATA_USED_IN_LAST_MONTH.name());
					result.setPkgName(dailyAppStats.getPackageName());
					result.setRelatedValue(wifiDataUsage);
					results.add(result);
				}
				rankingInex++;
			}
		}
		overallMap.put(AggKey.WIFI_USAGE_PER_APP_IN_LAST_MONTH.name(), String.valueOf(sumMobileDataUsage));

		List<AppBatteryUsageData> batteryUsageDatas = BatteryIdleDrainFastManager.getInstance(context).getAppUsageSummaries(startTime, endTime);
		List<AppBatteryUsageData> systemApps = new ArrayList<AppBatteryUsageData>();
		List<AppBatteryUsageData> installedApps = new ArrayList<AppBatteryUsageData>();
		double sumBatterUsed = 0;
		// The grand total covers every entry. Entries of app type 9 go to the virtual list and all
		// others to the installed list, so the two sub-totals computed below add up to it.
		if (batteryUsageDatas != null) {
			for (AppBatteryUsageData appBatteryUsageData : batteryUsageDatas) {
				sumBatterUsed += appBatteryUsageData.getPower();
				// app type 9 entries are counted as virtual apps
				if (appBatteryUsageData.getAppType() == 9) {
					systemApps.add(appBatteryUsageData);
				} else {
					installedApps.add(appBatteryUsageData);
				}
			}
		}
		overallMap.put(AggKey.APP_TOTAL_BATTERY_USED_IN_LAST_MONTH.name(),
					   String.valueOf(sumBatterUsed));
		
		// The full list is passed with a limit of 5, and each returned entry becomes one row; the
		// same is done separately for the virtual and installed lists further down.
		List<AppBatteryUsageData> mostBatteryUsageDatas = UsageListFilter.getInstance(context).filterUsageList("background", batteryUsageDatas, 5, context);
		for (AppBatteryUsageData appBatteryUsageData : mostBatteryUsageDatas) {
			AppAggData result = new AppAggData();
			result.setAppName(appBatteryUsageData.getAppName());
			result.setCategory(AggKey.APP_MOST_BATTERY_USED_IN_LAST_MONTH.name());
			result.setPkgName(appBatteryUsageData.getPkgName());
			result.setRelatedValue(appBatteryUsageData.getPower());
			results.add(result);
		}
		
		
		// The accumulator is reset before each sub-total so it does not carry the grand total
		// forward.
		sumBatterUsed = 0;
		if (systemApps != null) {
			for (AppBatteryUsageData systemApp : systemApps) {
				sumBatterUsed += systemApp.getPower();
			}
		}
		overallMap.put(AggKey.APP_VIRTUAL_TOTAL_BATTERY_USED_IN_LAST_MONTH.name(),
				String.valueOf(sumBatterUsed));
		
		mostBatteryUsageDatas = UsageListFilter.getInstance(context).filterUsageList("background", systemApps, 5, context);
		for (AppBatteryUsageData appBatteryUsageData : mostBatteryUsageDatas) {
			AppAggData result = new AppAggData();
			result.setAppName(appBatteryUsageData.getAppName());
			result.setCategory(AggKey.APP_VIRTUAL_MOST_BATTERY_USED_IN_LAST_MONTH.name());
			result.setPkgName(appBatteryUsageData.getPkgName());
			result.setRelatedValue(appBatteryUsageData.getPower());
			results.add(result);
		}
		
		sumBatterUsed = 0;
		if (installedApps != null) {
			for (AppBatteryUsageData installedApp : installedApps) {
				sumBatterUsed += installedApp.getPower();
			}
		}
		overallMap.put(AggKey.APP_INSTALLED_TOTAL_BATTERY_USED_IN_LAST_MONTH.name(),
				String.valueOf(sumBatterUsed));

		mostBatteryUsageDatas = UsageListFilter.getInstance(context).filterUsageList("background", installedApps, 5, context);
		for (AppBatteryUsageData appBatteryUsageData : mostBatteryUsageDatas) {
			AppAggData result = new AppAggData();
			result.setAppName(appBatteryUsageData.getAppName());
			result.setCategory(AggKey.APP_INSTALLED_MOST_BATTERY_USED_IN_LAST_MONTH.name());
			result.setPkgName(appBatteryUsageData.getPkgName());
			result.setRelatedValue(appBatteryUsageData.getPower());
			results.add(result);
		}
		
		// Overall values and app rows are saved in two separate transactions, so a failure in one
		// does not undo the other.
		aggDataAccess.saveOverallData(overallMap);
		aggDataAccess.saveAppData(results);
	}
	
	private void aggregatePowerProcess(int passDays) {
		Logger.d("DailyDeviceHealthInfoAggregator", "powerAggProcess() with passedDays: " + passDays);
		Date endTime = DateUtil.now();
		Date startTime = DateUtil.daysBefore(endTime, passDays);
		// Battery entries are split and summed the same way as in the app pass, but over the 7-day
		// window and stored under the week keys.
		List<AppBatteryUsageData> batteryUsageDatas = BatteryIdleDrainFastManager.getInstance(context).getAppUsageSummaries(startTime, endTime);
		List<AppBatteryUsageData> systemApps = new ArrayList<AppBatteryUsageData>();
		List<AppBatteryUsageData> installedApps = new ArrayList<AppBatteryUsageData>();
		double sumBatterUsed = 0;
		if (batteryUsageDatas != null) {
			for (AppBatteryUsageData appBatteryUsageData : batteryUsageDatas) {
				sumBatterUsed += appBatteryUsageData.getPower();
				// app type 9 entries are counted as virtual apps
				if (appBatteryUsageData.getAppType() == 9) {
					systemApps.add(appBatteryUsageData);
				} else {
					installedApps.add(appBatteryUsageData);
				}
			}
		}
		
		Map<String, String> overallMap = new HashMap<String, String>();
		overallMap.put(AggKey.APP_TOTAL_BATTERY_USED_IN_LAST_WEEK.name(), String.valueOf(sumBatterUsed));
		
		List<DailyOverallStats> overalls = DailyOverallAggDataAccess.getInstance(context).getOverallInfo(startTime, endTime);
		long chargeTime = 0;
		// A float, so the per-day average is divided before it is truncated.
		float chargeTimes = 0;
		int fullCharged = 0;
		int runOutPower = 0;
		int lowBattery = 0;
		if (overalls != null) {
			for (DailyOverallStats dailyOverallStats : overalls) {
				chargeTime += dailyOverallStats.getChargeDuration();
				chargeTimes += (float) dailyOverallStats.getChargeTimes();
				
				fullCharged += dailyOverallStats.getFullChargeTimes();
				runOutPower += dailyOverallStats.getOutOfPowerTimes();
				lowBattery += dailyOverallStats.getLowBatteryTimes();
			}
		}
		// Duration and charge count are daily averages with the fraction dropped: 50000 over 7
		// days gives 7142, and 10 charges give 1. The full-charge, out-of-power and low-battery
		// counts are stored as totals.
		overallMap.put(AggKey.CHARGE_DURATION_IN_LAST_WEEK.name(), "" + (chargeTime/passDays));
		overallMap.put(AggKey.CHARGE_TIMES_IN_LAST_WEEK.name(), "" + ((long)(chargeTimes/passDays)));
		overallMap.put(AggKey.FULL_CHARGE_TIMES_IN_LAST_WEEK.name(), "" + fullCharged);
		overallMap.put(AggKey.RUN_OUTOF_POWER_TIMES_IN_LAST_WEEK.name(), "" + runOutPower);
		overallMap.put(AggKey.LOW_BATTERY_TIMES_IN_LAST_WEEK.name(), "" + lowBattery);
		
		List<AppBatteryUsageData> mostBatteryUsageDatas = UsageListFilter.getInstance(context).filterUsageList("background", batteryUsageDatas, 5, context);
		List<AppAggData> results = new ArrayList<AppAggData>();
		for (AppBatteryUsageData appBatteryUsageData : mostBatteryUsageDatas) {
			AppAggData result = new AppAggData();
			result.setAppName(appBatteryUsageData.getAppName());
			result.setCategory(AggKey.APP_MOST_BATTERY_USED_IN_LAST_WEEK.name());
			result.setPkgName(appBatteryUsageData.getPkgName());
			result.setRelatedValue(appBatteryUsageData.getPower());
			results.add(result);
		}
		
		sumBatterUsed = 0;
		if (systemApps != null) {
			for (AppBatteryUsageData systemApp : systemApps) {
				sumBatterUsed += systemApp.getPower();
			}
		}
		overallMap.put(AggKey.APP_VIRTUAL_TOTAL_BATTERY_USED_IN_LAST_WEEK.name(),
					   String.valueOf(sumBatterUsed));
		
		mostBatteryUsageDatas = UsageListFilter.getInstance(context).filterUsageList("background", systemApps, 5, context);
		for (AppBatteryUsageData appBatteryUsageData : mostBatteryUsageDatas) {
			AppAggData result = new AppAggData();
			result.setAppName(appBatteryUsageData.getAppName());
			result.setCategory(AggKey.APP_VIRTUAL_MOST_BATTERY_USED_IN_LAST_WEEK.name());
			result.setPkgName(appBatteryUsageData.getPkgName());
			result.setRelatedValue(appBatteryUsageData.getPower());
			results.add(result);
		}
		
		sumBatterUsed = 0;
		if (installedApps != null) {
			for (AppBatteryUsageData installedApp : installedApps) {
				sumBatterUsed += installedApp.getPower();
			}
		}
		overallMap.put(AggKey.APP_INSTALLED_TOTAL_BATTERY_USED_IN_LAST_WEEK.name(),
				String.valueOf(sumBatterUsed));

		mostBatteryUsageDatas = UsageListFilter.getInstance(context).filterUsageList("background", installedApps, 5, context);
		for (AppBatteryUsageData appBatteryUsageData : mostBatteryUsageDatas) {
			AppAggData result = new AppAggData();
			result.setAppName(appBatteryUsageData.getAppName());
			result.setCategory(AggKey.APP_INSTALLED_MOST_BATTERY_USED_IN_LAST_WEEK.name());
			result.setPkgName(appBatteryUsageData.getPkgName());
			result.setRelatedValue(appBatteryUsageData.getPower());
			results.add(result);
		}
		
		// The week keys differ from the month keys written by the app pass, so after a run both
		// sets sit side by side in the overall table.
		aggDataAccess.saveOverallData(overallMap);
		aggDataAccess.saveAppData(results);
		
		List<SecondLevelPowerAggData> powerResults = new ArrayList<SecondLevelPowerAggData>();
		
		// Each battery level reading becomes one power row carrying its event time in epoch
		// milliseconds, its level and its charge status. power_off is derived later in
		// savePowerData from the gap to the next reading, so the order of this list matters.
		BatteryDrainDiagnosticData batteryDrainDiagnosticData = BatteryDrainDiagnosticService.getInstance(startTime, endTime, true).getDiagnosticData();
		if (batteryDrainDiagnosticData != null) {
			List<BatteryLevel> levelDatas = batteryDrainDiagnosticData.getLevelDataList();
			if (levelDatas != null && levelDatas.size() > 0) {
				for (BatteryLevel batteryLevel : levelDatas) {
					SecondLevelPowerAggData powerData = new SecondLevelPowerAggData();
					powerData.setCategory(AggKey.POWER_BATTERY_LEVEL.name());
					powerData.setTime(batteryLevel.getEventTime().getTime());
					powerData.setValue(batteryLevel.getBatteryLevel());
					powerData.setChargeStatus(batteryLevel.getChargeStatus());
					powerResults.add(powerData);
				}
			}
		}
		
		// An empty list is skipped by savePowerData without opening a transaction.
		aggDataAccess.savePowerData(powerResults);
	}

	@Override
	public void execute(Context context) {
		// Stored first because aggregateRange and its helpers read this field instead of a
		// parameter.
		this.context = context;
		runDelayedAggregation(context, "prefs_datacapture_devicehealth_agg");
	}
	
}
