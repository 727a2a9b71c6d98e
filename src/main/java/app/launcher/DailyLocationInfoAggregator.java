/*
 * Builds one row of per-location statistics for the previous day and inserts it into
 * agg_daily_location_info. execute sets the window fields and clears the shared map. Three
 * collectors then fill the map through BatteryDao. saveAggregates writes one row for each entry.
 * aggregateRange is empty, so ranges are ignored.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DailyLocationInfoAggregator implements AggregationTask {
	
	/**
	 * Shared between the collectors and saveAggregates within one execute call, and kept on the
	 * instance between calls.
	 */
	private Map<Integer, LocationStats> locationMap = new HashMap<Integer, LocationStats>();
	private BatteryDao locationStore = null;
	
	private long startTime;
	private long endTime;

	public DailyLocationInfoAggregator(){
		locationStore = BatteryDao.getInstance(ApplicationMobileMD.getAppContext());
	}
	
	@Override
	public void execute(Context context) {
		// Aggregate location information
		
		// Start time should be calculated day boundry minus 24 Hrs.
		Date today = DateUtil.today();
		
		// The window is the 24 hours ending at the start of today, which is yesterday.
		endTime = today.getTime();
		startTime = endTime - 24 * 60 * 60 * 1000L;

		// Without this, statistics left from an earlier execute call would be inserted again.
		locationMap.clear();
		
		// Each collector catches and logs its own exception, so one failure still lets the others
		// and the save run with partial data.
		collectLocationDuration();
		collectNetworkUsage();
		collectBatteryInfo();

		//Save in db location_info table
		saveAggregates();
	}
	
	private void collectBatteryInfo(){
		try{
			locationStore.addChargeByLocation(startTime, endTime, locationMap);
		}catch(Exception ex){
			Logger.e("DailyLocationInfoAggregator", "Got exception while getting battery info", ex);
		}
	}
	
	private void collectNetworkUsage(){
		try{
			locationStore.addTrafficByLocation(startTime, endTime, locationMap);
		}catch(Exception ex){
			Logger.e("DailyLocationInfoAggregator", "Got exception while getting network usage", ex);
		}
	}

	private void saveAggregates(){
		DatabaseWrapper database = ComponentFactory.getComponent(WidgetService.class).getStore();
		// One ContentValues is reused and cleared on each pass, so no column carries over from the
		// previous location.
		ContentValues row = new ContentValues();
		
		// day and day_of_week both come from startTime, so they describe yesterday, not the day
		// the insert runs.
		int day = DateUtil.getDay(
					new Date(startTime));
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		
		for(LocationStats stats: locationMap.values()){
			row.clear();
			row.put("day", day);
			row.put("day_of_week", day_of_week);
			row.put("location_id", stats.getLocationId());
			row.put("location_duration", stats.getLocationDuration());
			row.put("mobile_data_usage", stats.getMobileDataUsage());
			row.put("wifi_data_usage", stats.getWifiDataUsage());
			row.put("mobile_used_time", stats.getMobileUsedTime());
			row.put("wifi_used_time", stats.getWifiUsedTime());
			row.put("charge_duration", stats.getChargeDuration());
			row.put("total_charge_level", stats.getTotalChargeLevel());
			row.put("drain_duration", stats.getDrainDuration());
			row.put("total_drain_level", stats.getTotalDrainLevel());
			row.put("update_time", System.currentTimeMillis());

			// An empty map inserts nothing.
			database.insert("agg_daily_location_info", null, row);
		}
	}
	
	@Override
	public void aggregateRange(Context context, long startTime, long endTime) {
		// This we are doing for whole day only.. Not as a range
	}
	
	private void collectLocationDuration(){
		try{
			locationStore.addLocationDurations(startTime, endTime, locationMap);
		}catch(Exception ex){
			Logger.e("DailyLocationInfoAggregator", "Got exception while getting location duration", ex);
		}
	}
}
