package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data manager for application power consumption information
 */
public final class PowerDataManager implements PowerRepository {

	private static PowerRepository instance = new PowerDataManager();
	private DatabaseWrapper database = ComponentFactory.getComponent(WidgetService.class).getStore();

	private PowerDataManager() {
	}

	public static PowerRepository getInstance() {
		return instance;
	}

	@Override
	public void saveAppPowerInfos(List<AppPowerInfoBean> appPowerInfoBeanList) {

		if (null == appPowerInfoBeanList || appPowerInfoBeanList.size() <= 0) {
			return;
		}
		try {
			database.beginTransaction();
			boolean usageSamplerEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT; // Start from api level 19, start to use "UsageSampler"
			for (int i = 0; i < appPowerInfoBeanList.size(); i++) {
				AppPowerInfoBean appPowerInfoBean = appPowerInfoBeanList.get(i);
				ContentValues cv = new ContentValues();
				cv.put("time", appPowerInfoBean.time);
				cv.put("event_id", appPowerInfoBean.eventId);
				cv.put("uid", appPowerInfoBean.uid);
				cv.put("app_id", appPowerInfoBean.appId);
				cv.put("cpu_time", appPowerInfoBean.cpuTime);
				cv.put("cpu_fore_time", usageSamplerEnabled ? ComponentFactory.getComponent(UsageSampler.class).getSample(appPowerInfoBean.appId).getAppForegroundTime()
						: appPowerInfoBean.cpuForeTime);
				cv.put("wakelock_time", appPowerInfoBean.wakelockTime);
				cv.put("tcp_send_bytes", appPowerInfoBean.tcpSendBytes);
				cv.put("tcp_receive_bytes", appPowerInfoBean.tcpReceiveBytes);
				cv.put("wifi_running_time", appPowerInfoBean.wifiRunningTime);
				cv.put("wifi_scanning_time", appPowerInfoBean.wifiScanningTime);
				cv.put("wifi_full_time", appPowerInfoBean.wifiFullTime);
				cv.put("gps_time", appPowerInfoBean.gpsTime);
				cv.put("total_time", appPowerInfoBean.totalTime);
				cv.put("total_power", appPowerInfoBean.totalPower);
				if (database.insert("event_app_power_info", null, cv) == -1) {
					Logger.e("PowerAndBatteryManager", "Fail to insert data " + appPowerInfoBean.toString());
				}
			}
			if (usageSamplerEnabled) {
				ComponentFactory.getComponent(UsageSampler.class).clearSamples();
			}
			database.onUpgradeComplete();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void saveScreenPowerUsage(double[] screenUsageInfo) {
		if (null == screenUsageInfo || screenUsageInfo.length != 5) {
			return;
		}
		long time = System.currentTimeMillis();
		try {
			ContentValues cv = new ContentValues();
			cv.put("timestamp", time);
			cv.put("dark_level", screenUsageInfo[0]);
			cv.put("dim_level", screenUsageInfo[1]);
			cv.put("medium_level", screenUsageInfo[2]);
			cv.put("light_level", screenUsageInfo[3]);
			cv.put("bright_level", screenUsageInfo[4]);
			database.insert("screen_power_usage", null, cv);
		} catch (Exception e) {
			Logger.w("PowerAndBatteryManager", "persist screen power usage failed. " + e.getLocalizedMessage());
		}
	}

	@Override
	public List<AppAggregatePowerInfo> queryAppPowerInfos(Date st, Date et) {

		List<AppAggregatePowerInfo> appAggPowerInfos = new ArrayList<AppAggregatePowerInfo>();

		long lastTime = queryLastTime(st);
		long curTime = et.getTime();

		List<AppPowerInfoBean> appPowerInfos = loadAppPowerRecords(lastTime, curTime);

		if (null == appPowerInfos || appPowerInfos.size() < 1) {
			return appAggPowerInfos;
		}

		SparseArray<List<AppPowerInfoBean>> appPowerSpArray = new SparseArray<List<AppPowerInfoBean>>();
		for (AppPowerInfoBean appInfo : appPowerInfos) {
			long appID = appInfo.appId;
			List<AppPowerInfoBean> appPowerInfoList = appPowerSpArray.get((int) appID);
			if (null == appPowerInfoList) {
				appPowerInfoList = new ArrayList<AppPowerInfoBean>();
				appPowerInfoList.add(appInfo);
				appPowerSpArray.put((int) appID, appPowerInfoList);
			} else {
				appPowerInfoList.add(appInfo);
			}
		}
		Logger.d("PowerAndBatteryManager", "appPower SparseArray: " + appPowerSpArray.size());
		boolean usageSamplerEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT; // Start from api level 19, start to use "UsageSampler"
		// calculates power consumption by application id
		for (int i = 0; i < appPowerSpArray.size(); i++) {
			List<AppPowerInfoBean> appPowerInfoList = appPowerSpArray.get(appPowerSpArray.keyAt(i));
			if (null != appPowerInfoList && appPowerInfoList.size() > 1) {
				long totalPower = 0;
				long foregroundCpuTimeTotal = 0;
				long cpuTimeTotal = 0;
				int page = appPowerInfoList.size();
				AppAggregatePowerInfo apAggPowerInfo = new AppAggregatePowerInfo();
				AppPowerInfoBean recentRecord = appPowerInfoList.get(page - 1);
				for (int j = 0, k = 1; j < page - 1 && k < page; j++, k++) {
					long powerDiff = appPowerInfoList.get(k).totalPower - appPowerInfoList.get(j).totalPower;
					long timeDiff = appPowerInfoList.get(k).totalTime - appPowerInfoList.get(j).totalTime;
					long foregroungCpuTimeDiff = usageSamplerEnabled ? appPowerInfoList.get(k).cpuForeTime : appPowerInfoList.get(k).cpuForeTime
							- appPowerInfoList.get(j).cpuForeTime;
					long cpuTimeDiff = appPowerInfoList.get(k).cpuTime - appPowerInfoList.get(j).cpuTime;

					if (powerDiff < 0 && timeDiff < 0) {
						powerDiff = appPowerInfoList.get(k).totalPower;
					} else if (powerDiff < 0 && timeDiff >= 0) {
						powerDiff = 0;
					}
					if (foregroungCpuTimeDiff < 0) {
						foregroungCpuTimeDiff = appPowerInfoList.get(k).cpuForeTime;
					}
					if (cpuTimeDiff < 0) {
						cpuTimeDiff = appPowerInfoList.get(k).cpuTime;
					}
					foregroundCpuTimeTotal += foregroungCpuTimeDiff;
					cpuTimeTotal += cpuTimeDiff;
					totalPower += powerDiff;
				}
				long cpuTimeMax = cpuTimeTotal > foregroundCpuTimeTotal ? cpuTimeTotal : foregroundCpuTimeTotal;
				apAggPowerInfo.totalPower = totalPower;
				apAggPowerInfo.appName = recentRecord.appName;
				apAggPowerInfo.pkgName = recentRecord.pkgName;

				if (!"Phone".equals(recentRecord.pkgName) && !"Screen".equals(recentRecord.pkgName)) {
					apAggPowerInfo.foregroundPower = foregroundCpuTimeTotal == 0 ? 0 : (foregroundCpuTimeTotal * totalPower) / cpuTimeMax;
					apAggPowerInfo.backgroundPower = totalPower - apAggPowerInfo.foregroundPower;
				}else{
					apAggPowerInfo.foregroundPower = totalPower;
					apAggPowerInfo.backgroundPower = 0;
				}
				Logger.v("PowerAndBatteryManager", apAggPowerInfo.toString());
				appAggPowerInfos.add(apAggPowerInfo);
			}
		}

		Logger.d("PowerAndBatteryManager", "appAggPowerInfos: " + appAggPowerInfos.size());

		return appAggPowerInfos;
	}

	private long queryLastTime(Date st) {
		String[] selectionArgs = new String[] { "" + st.getTime() };
		long lastTime = 0L;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select max(time) from event_app_power_info where time <?", selectionArgs);
			if (null != cursor && cursor.moveToFirst()) {
				lastTime = cursor.getLong(0);
			}
		} catch (Exception e) {
			Logger.w("PowerAndBatteryManager", "query last time info exception. " + e.getLocalizedMessage());
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		Logger.d("PowerAndBatteryManager", "last time: " + lastTime);
		return lastTime;
	}

	private List<AppPowerInfoBean> loadAppPowerRecords(long st, long et) {

		List<AppPowerInfoBean> appPowerInfos = new ArrayList<AppPowerInfoBean>();
		if (st > et) {
			return appPowerInfos;
		}
		String[] selectionArgs = new String[] { "" + st, "" + et };
		Cursor cursor = null;
		try {
			cursor = database.queryDistinct(false, "v_event_app_power_info", new String[] { "time", "event", "package_name", "app_name", "total_time",
					"total_power", "app_id", "cpu_time", "cpu_fore_time" }, "time >= ? AND time <?", selectionArgs, null, null, "time", null);
			if (null != cursor && cursor.moveToFirst()) {
				do {
					AppPowerInfoBean appPowerInfo = new AppPowerInfoBean();
					appPowerInfo.time = cursor.getLong(0);
					appPowerInfo.eventName = cursor.getString(1);
					appPowerInfo.pkgName = cursor.getString(2);
					appPowerInfo.appName = cursor.getString(3);
					appPowerInfo.totalTime = cursor.getLong(4);
					appPowerInfo.totalPower = cursor.getLong(5);
					appPowerInfo.appId = cursor.getLong(6);
					appPowerInfo.cpuTime = cursor.getLong(7);
					appPowerInfo.cpuForeTime = cursor.getLong(8);
					appPowerInfos.add(appPowerInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.w("PowerAndBatteryManager", "query battery info exception. " + e.getLocalizedMessage());
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		Logger.d("PowerAndBatteryManager", "total appPower size: " + appPowerInfos.size());
		return appPowerInfos;
	}
}
