/*
 * Decides whether today's idle or foreground battery drain is unusually high, and summarizes
 * battery and per-app usage from the daily aggregate stores. checkDrainThreshold builds today's
 * summary with buildDrainSummary. meetsDrainCount then requires at least three days with drain in
 * the window from daysAgo(8) to today, and evaluateDrain compares today's drain with the median
 * rate of those days. The state string, matched ignoring case, picks background fields for
 * DEVICE_IDLE and foreground fields for DEVICE_FORGROUND; any other string gives zero values and a
 * false result. One shared instance keeps the Context used for every data access.
 */
package app.launcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * To check whether idle battery drain is fast
 * The drain of today is compared to the median drain rate of the recent days. Once it exceeds
 * the given threshold percentage, then it will be honored.
 */
public final class BatteryIdleDrainFastManager{
	
	private Context context;
	
	/**
	 * Created lazily by getInstance; the Context from the first call is kept, and later arguments
	 * are ignored.
	 */
	static BatteryIdleDrainFastManager instance;

	public static BatteryIdleDrainFastManager getInstance(Context context) {
		if(instance == null)
			instance = new BatteryIdleDrainFastManager(context);
		
		return instance;
	}
	
	private BatteryIdleDrainFastManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Checks whether today's drain exceeds the threshold percentage.
	 * @param deviceState idle or foreground
	 */
	public boolean checkDrainThreshold(String deviceState, int threshold) {

		Date today = DateUtil.today();
		Date endOfToday = DateUtil.endOfToday();

		// The summary carries duration in ordinal, drain amount in level and rate in score. A null
		// summary, meaning no rows for today, gives false.
		MetricRecord metricRecord = buildDrainSummary(today,deviceState);
		if(metricRecord != null) {
			return meetsDrainCount(today,endOfToday,deviceState, threshold, metricRecord.getOrdinal(), 
					metricRecord.getLevel(), metricRecord.getScore());
		}

		return false;
	}

	/**
	 * we use the whole day's consumption and duration to compute but not the special time range.
	 */
	public MetricRecord buildDrainSummary(Date today, String state) {

		DailyOverallAggDataAccess dailyOverallAggDataAccess = DailyOverallAggDataAccess
				.getInstance(context);
		
		List<DailyOverallStats> overallInfo = dailyOverallAggDataAccess.getOverallInfo(today, null);

		if (overallInfo == null || overallInfo.size() == 0) {
			Logger.i("BatteryIdleDrainFastManager", "no data for " + today);
			return null;
		}

		MetricRecord drainSummaryBean = new MetricRecord();

		long duration = 0;
		int power = 0;
		double rate = 0.0;

		// Only the first row returned for today is read. Example: "device_idle" matches
		// DEVICE_IDLE and takes the background values. An unmatched state leaves all three values
		// at zero, which evaluateDrain later rejects.
		if (UsageConstants.DeviceState.DEVICE_IDLE.name().equalsIgnoreCase(state)) {
			duration = overallInfo.get(0).getBackgroundDrainDuration();
			power = overallInfo.get(0).getBackgroundDrainLevel();
			rate = overallInfo.get(0).getBackgroundDrainRate();
		} else if (UsageConstants.DeviceState.DEVICE_FORGROUND.name().equalsIgnoreCase(state)) {
			duration = overallInfo.get(0).getForegroundDrainDuration();
			power = overallInfo.get(0).getForegroundDrainLevel();
			rate = overallInfo.get(0).getForegroundDrainRate();
		}
		
		drainSummaryBean.setOrdinal((int)duration);
		drainSummaryBean.setLevel(power);
		drainSummaryBean.setScore(rate);
		drainSummaryBean.setRank(100);
		drainSummaryBean.setLabel(state);

		return drainSummaryBean;
	}

	/**
	 * Sums background and foreground duration and drain over every row from sinceDate to date, and
	 * returns null when there are no rows. The label is left unset.
	 */
	public MetricRecord summarizeBattery(Date sinceDate, Date date) {
		
		DailyOverallAggDataAccess dailyOverallAggDataAccess = DailyOverallAggDataAccess
				.getInstance(context);
		
		List<DailyOverallStats> overallInfo = dailyOverallAggDataAccess.getOverallInfo(sinceDate, date);

		if (overallInfo == null || overallInfo.size() == 0) {
			Logger.i("BatteryIdleDrainFastManager", "no data for " + sinceDate);
			return null;
		}

		MetricRecord drainSummaryBean = new MetricRecord();

		long duration = 0;
		int power = 0;
		double rate = 0.0;
		
		for(DailyOverallStats temp : overallInfo){
			duration = duration + temp.getBackgroundDrainDuration() + temp.getForegroundDrainDuration() ;
			power = power + temp.getBackgroundDrainLevel() + temp.getForegroundDrainLevel();
		}
		
		// The rate is drain per whole hour, and the division stays in integer arithmetic. Example:
		// drain 50 over 9,000,000 ms cuts to 2 hours and gives 25.0. Under one hour the rate stays
		// 0.
		if(duration != 0 && (duration / 3600L / 1000L) != 0){
			rate = power / (duration / 3600L / 1000L);
		}
		
		drainSummaryBean.setOrdinal((int)duration);
		drainSummaryBean.setLevel(power);
		drainSummaryBean.setScore(rate);
		drainSummaryBean.setRank(100);

		return drainSummaryBean;
	}
	
	
	/**
	 * Counts the days in the window that show any drain (duration or level above zero) for the
	 * state. Fewer than three such days, or no rows at all, gives false, so a median always has
	 * some history behind it.
	 */
	private boolean meetsDrainCount(Date today, Date endOfToday,String state, int threshold, long totalDuration, int totalPower, float rate) {

		DailyOverallAggDataAccess dailyOverallAggDataAccess = DailyOverallAggDataAccess
				.getInstance(context);
		
		List<DailyOverallStats> overallInfo = dailyOverallAggDataAccess.getOverallInfo(DateUtil.daysAgo(8), DateUtil.today());

		if (overallInfo == null || overallInfo.size() == 0) {
			Logger.i("BatteryIdleDrainFastManager", "no data for " + DateUtil.daysAgo(8));
			return false;
		}

		int count = 0;

		for (DailyOverallStats overallInfoBean : overallInfo) {
			if (UsageConstants.DeviceState.DEVICE_IDLE.name().equalsIgnoreCase(state)) {

				if (overallInfoBean.getBackgroundDrainDuration() > 0 || overallInfoBean.getBackgroundDrainLevel() > 0) {
					count++;
				}
			} else if (UsageConstants.DeviceState.DEVICE_FORGROUND.name().equalsIgnoreCase(state)) {

				if (overallInfoBean.getForegroundDrainDuration() > 0 || overallInfoBean.getForegroundDrainLevel() > 0) {
					count++;
				}
			}
		}

		if (count >= 3) {
			return evaluateDrain(totalDuration, totalPower, rate, threshold,state);
		}

		return false;

	}
	
	
	private boolean evaluateDrain(long totalDuration, int totalPower, float rate, int threshold,String state) {

		// All three of today's values must be positive, otherwise the result is false.
		if (totalDuration > 0 && totalPower > 0 && rate > 0) {

			DailyOverallAggDataAccess dailyOverallAggDataAccess = DailyOverallAggDataAccess
					.getInstance(context);
			
			List<DailyOverallStats> overallInfo = dailyOverallAggDataAccess.getOverallInfo(DateUtil.daysAgo(8), DateUtil.today());

			if (overallInfo == null || overallInfo.size() == 0) {
				Logger.i("BatteryIdleDrainFastManager", "no data for " + DateUtil.daysAgo(8));
				return false;
			}

			// Collects the rate of each day that has drain for this state, using the same day
			// filter as meetsDrainCount.
			List<Double> powerList = new ArrayList<Double>();

			for (DailyOverallStats overallInfoBean : overallInfo) {
				if (UsageConstants.DeviceState.DEVICE_IDLE.name().equalsIgnoreCase(state)) {

					if (overallInfoBean.getBackgroundDrainDuration() > 0 || overallInfoBean.getBackgroundDrainLevel() > 0) {
						powerList.add(overallInfoBean.getBackgroundDrainRate());
					}
				} else if (UsageConstants.DeviceState.DEVICE_FORGROUND.name().equalsIgnoreCase(state)) {

					if (overallInfoBean.getForegroundDrainDuration() > 0 || overallInfoBean.getForegroundDrainLevel() > 0) {
						powerList.add(overallInfoBean.getForegroundDrainRate());
					}					
				}

			}

			double medianPower = getMedian(powerList);

			return exceedsThreshold((int)totalDuration, totalPower, medianPower, threshold);

		}
		return false;

	}
	
	/**
	 * Copies the list into an array so medianValue can sort it without reordering the list. Null
	 * or empty input gives 0.0.
	 */
	private double getMedian(List<Double> powerList) {

		double medianPower = 0.0;

		if (powerList != null && powerList.size() > 0) {

			Double[] value = new Double[powerList.size()];
			powerList.toArray(value);

			medianPower = medianValue(value);

		}

		return medianPower;
	}
	
	/**
	 * The expected drain is today's duration in hours times the median rate, and the relative
	 * excess over it is compared with threshold percent. Example: 7,200,000 ms with median 3.0
	 * expects 6.0; a drain of 9 gives (9-6)/6 = 0.5, and threshold 40 gives 0.5-0.4 >= 0, so true.
	 * A zero expectation returns false before dividing.
	 */
	private boolean exceedsThreshold(int duration, int power, double medianPower, int threshold) {

		double drain = ((double) duration / (3600 * 1000)) * medianPower;

		if (drain == 0.0) {
			return false;
		}

		double usage = (power - drain) / drain;

		return (usage - (double) threshold / 100) >= 0.0;

	}
	
	/**
	 * Sorts in place and takes the middle element, or the lower of the two middle elements for an
	 * even length. Example: [5,1,3] sorts to [1,3,5], and index (3+1)/2-1 = 1 gives 3. [4,1,3,2]
	 * gives index 4/2-1 = 1, which is value 2.
	 */
	private double medianValue(Double[] value) {

		double medianValue = 0.0;

		if (value == null || value.length == 0) {
			return medianValue;
		}

		Arrays.sort(value);

		if (value.length % 2 == 1) {
			medianValue = value[(value.length + 1) / 2 - 1];
		} else {
			medianValue = value[(value.length) / 2 - 1];
		}

		return medianValue;
	}

	/**
	 * Turns each app row from sinceDate to date into an AppBatteryUsageData with power, used time
	 * and the app type from AppService. Returns null when there are no rows, but an empty list
	 * when every row is skipped.
	 */
	public List<AppBatteryUsageData> getAppUsageSummaries(Date sinceDate, Date date) {
		
		DailyAppAggDataAccess dailyAppAggDataAccess = DailyAppAggDataAccess
				.getInstance(context);

		List<DailyAppStats> topAppsTotal = dailyAppAggDataAccess.getDailyApps(sinceDate, date);

		if (topAppsTotal == null || topAppsTotal.size() == 0) {
			Logger.i("BatteryIdleDrainFastManager", "no data from " + sinceDate + " to " + date);
			return null;
		}

		List<AppBatteryUsageData> appBatteryList = new ArrayList<AppBatteryUsageData>();

		for (DailyAppStats topApp : topAppsTotal) {

			// The aggregate "zenvolio_total" row is skipped so only real apps are listed.
			if (!"zenvolio_total".equals(topApp.getAppName())) {
				AppBatteryUsageData appBatteryBean = new AppBatteryUsageData();
				String name = topApp.getAppName();
				String packageName = topApp.getPackageName();
				appBatteryBean.setPkgName(packageName);
				// A null or empty app name falls back to the package name.
				if (name == null || "".equals(name)) {
					name = packageName;
				}
				appBatteryBean.setAppName(name);
				appBatteryBean.setPower(topApp.getTotalDrainPower());
				appBatteryBean
						.setTime(topApp.getUsedTime());
				appBatteryBean.setAppType(AppService.getInstance(context).getAppType(
						packageName));
				appBatteryList.add(appBatteryBean);
			}
		}

		return appBatteryList;
	}
	
}
