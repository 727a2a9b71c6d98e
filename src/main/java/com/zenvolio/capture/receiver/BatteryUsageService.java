package com.zenvolio.capture.receiver;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.common.wakelock.WakefullIntentService;

import app.launcher.AppBatteryUsageData;
import app.launcher.AppListLoader;
import app.launcher.BatteryDao;
import app.launcher.BatteryInfoManager;
import app.launcher.BatteryStatus;
import app.launcher.ComponentFactory;
import app.launcher.EventHandler;
import app.launcher.Logger;
import app.launcher.PowerDataManager;
import app.launcher.PowerRepository;
import app.launcher.PrefsUtil;
import app.launcher.SignalPowerDataAccess;
import app.launcher.WidgetService;

import java.util.List;

/**
 * Wakeful worker for battery usage. It imports the battery history once, on the first
 * EVENT_APP_STARTED, and saves cell and screen power snapshots on EVENT_PERIODIC_CHECK.
 */
public class BatteryUsageService extends WakefullIntentService {

	public BatteryUsageService() {
		super("BatteryUsageService");
	}

	@Override
	public void onIntentStorm(Intent wrappedIntent) {
		
	}

	@Override
	public void processIntent(Intent wrappedIntent) {
		// Nothing is stored until WidgetService reports the database available. Requests arriving
		// earlier are dropped, not retried.
		if(!ComponentFactory.getComponent(WidgetService.class).isAvailable()){
			Logger.e("BatteryUsageService", "db is not ready yet.  Ignoring: " + wrappedIntent);
			return;
		}
		
		String eventName = wrappedIntent.getStringExtra("eventName");
		Logger.v("BatteryUsageService", "begin to handle battery usage, eventName is : "
				+ eventName);
		if ("EVENT_APP_STARTED".equals(eventName)) {
			if (isFirstTimeCapture(this)) {
				// The timestamp is written before the import, so the import runs at most once,
				// even when no history is found.
				PrefsUtil.setLong(this, "FIRST_TIME_FOR_BATTERY_USAGE_CAPTURE",
						System.currentTimeMillis());
				saveBatteryHistory();
			}
		}

		// Compared case-insensitively, unlike the exact match for EVENT_APP_STARTED above.
		if (EventHandler.EventName.EVENT_PERIODIC_CHECK.name().equalsIgnoreCase(eventName)) {
			AppListLoader loader = AppListLoader.getInstance(this);
			// One usage collection feeds both updates below.
			List<AppBatteryUsageData> cpuAsCellUsage = loader.collectUsage();
			updateCellUsage(cpuAsCellUsage);
			updateScreenUsage(cpuAsCellUsage);
		}
	}

	private void saveBatteryHistory() {
		AppListLoader loader = AppListLoader.getInstance(this);
		List<BatteryStatus> batteryHistory = loader.getBatteryHistory();
		if (batteryHistory != null && batteryHistory.size() > 0) {
			BatteryDao dao = BatteryDao.getInstance(this);
			dao.insertBatteryHistory(batteryHistory);

			BatteryInfoManager infoManager = ComponentFactory
					.getComponent(BatteryInfoManager.class);
			infoManager.notifyFreshInstall();
		} else {
			Logger.v("BatteryUsageService",
					"can't get any battery history information.");
		}
	}

	private void updateCellUsage(List<AppBatteryUsageData> appBatteryUsageDatas) {
		if (appBatteryUsageDatas == null)
			return;

		for (AppBatteryUsageData data : appBatteryUsageDatas) {
			if (data == null)
				continue;
			// Only the first entry named "Cell" is saved; later matches are ignored.
			if ("Cell".equals(data.getAppName())) {
				SignalPowerDataAccess spdAcc = SignalPowerDataAccess
						.getInstance();
				spdAcc.saveSignalPower(data.getSignalPowerDetails());
				break;
			}
		}
	}

	private void updateScreenUsage(List<AppBatteryUsageData> appBatteryUsageDatas) {
		if (appBatteryUsageDatas == null)
			return;

		for (AppBatteryUsageData data : appBatteryUsageDatas) {
			if (data == null)
				continue;
			// Only the first entry named "Screen" is saved; later matches are ignored.
			if ("Screen".equals(data.getAppName())) {
				PowerRepository pdm = PowerDataManager.getInstance();
				pdm.saveScreenPowerUsage(data.getScreenPowerDetails());
				break;
			}
		}
	}

	@Override
	public String getServiceName() {
		return "BatteryUsageService";
	}

	/**
	 * 0 is the default for an unset key, so any stored timestamp marks the first capture as done.
	 */
	private boolean isFirstTimeCapture(Context context) {
		long firstTimeMillis = PrefsUtil.getLong(context,
				"FIRST_TIME_FOR_BATTERY_USAGE_CAPTURE", 0L);
		return firstTimeMillis == 0l;
	}

}
