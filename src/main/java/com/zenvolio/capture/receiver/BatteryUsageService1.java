package com.zenvolio.capture.receiver;

import android.content.Intent;

import com.zenvolio.common.wakelock.WakefullIntentService;

import app.launcher.AppBatteryUsageData;
import app.launcher.AppListLoader;
import app.launcher.AppPowerInfoBean;
import app.launcher.ComponentFactory;
import app.launcher.KeyedLongCache;
import app.launcher.Logger;
import app.launcher.PowerDataManager;
import app.launcher.PowerRepository;
import app.launcher.SysEventDataAccess;
import app.launcher.UsageStoreProvider;
import app.launcher.WidgetService;

import java.util.ArrayList;
import java.util.List;

/**
 * Records per-app power use for any event. It writes one row per app whose CPU total changed since
 * the previous run, and all rows share one timestamp and event id.
 */
public class BatteryUsageService1 extends WakefullIntentService {
	public BatteryUsageService1() {
		super("BatteryUsageService1");
	}

	@Override
	public void onIntentStorm(Intent wrappedIntent) {
		
	}

	@Override
	public void processIntent(Intent wrappedIntent) {
		if(!ComponentFactory.getComponent(WidgetService.class).isAvailable()){
			Logger.e("BatteryUsageService1", "db is not ready yet.  Ignoring: " + wrappedIntent);
			return;
		}
		
		String eventName = wrappedIntent.getStringExtra("eventName");
		int eventId = SysEventDataAccess.getInstance().getEventType(eventName);
		Logger.d("BatteryUsageService1",
				"start processing battery and power info, eventName: "
						+ eventName + ", eventId: " + eventId);
		AppListLoader loader = AppListLoader.getInstance(this);
		PowerRepository dbRepository = PowerDataManager.getInstance();
		long when = System.currentTimeMillis();
		List<AppPowerInfoBean> appPowerInfoList = new ArrayList<AppPowerInfoBean>();

		KeyedLongCache kLongCache = KeyedLongCache.getInstance();
		List<AppBatteryUsageData> usageList = loader.collectUsage();
		for (AppBatteryUsageData usage : usageList) {
			// skip apps whose cpu time has not changed since the last run
			long oldCpuValue = kLongCache.getValue((int) usage.getAppId());
			if(oldCpuValue == usage.getTotalTime()){
				Logger.v("BatteryUsageService1", usage.getPkgName() +" cpu value " + usage.getTotalTime() + " is not changed.");
				continue;
			}
			// The cache is updated before the rows are saved, so this value is treated as seen on
			// the next run either way.
			kLongCache.putValue((int) usage.getAppId(), usage.getTotalTime());
			AppPowerInfoBean pwrInfo = new AppPowerInfoBean();
			appPowerInfoList.add(pwrInfo);
			pwrInfo.time = when;
			pwrInfo.eventId = eventId;
			pwrInfo.uid = usage.getUid();
			pwrInfo.appId = usage.getAppId();
			pwrInfo.cpuForeTime = usage.getCpuFgTime();
			pwrInfo.wakelockTime = usage.getWakelockTime();
			pwrInfo.tcpSendBytes = usage.getTcpSendBytes();
			pwrInfo.tcpReceiveBytes = usage.getTcpReceiveBytes();
			pwrInfo.wifiRunningTime = usage.getWifiRunningTime();
			pwrInfo.wifiScanningTime = usage.getWifiScanningTime();
			
			pwrInfo.wifiFullTime = usage.getWifiFullTime(); 
			pwrInfo.gpsTime = usage.getGpsTime();
			pwrInfo.cpuTime = usage.getTotalTime();
			// Sum of the time fields in their shared unit, e.g. cpu 1200 + wakelock 300 + wifi
			// full 0 + scanning 50 + running 400 + gps 0 = 1950.
			pwrInfo.totalTime = pwrInfo.cpuTime + pwrInfo.wakelockTime
					+ pwrInfo.wifiFullTime + pwrInfo.wifiScanningTime
					+ pwrInfo.wifiRunningTime + pwrInfo.gpsTime;
			// The fractional part is dropped: 12.9 is stored as 12.
			pwrInfo.totalPower = (long) usage.getPower();
			
		}

		Logger.d("BatteryUsageService1",
				"Finished gathering app power usage info, record number: "
						+ appPowerInfoList.size()
						+ ", persisting to db...");
		ComponentFactory.getComponent(UsageStoreProvider.class).getBackupUsageStore();
		// Called even when no app changed, with an empty list.
		dbRepository.saveAppPowerInfos(appPowerInfoList);
	}

	@Override
	public String getServiceName() {
		return "BatteryUsageService1";
	}

}
