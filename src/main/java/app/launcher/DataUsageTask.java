package app.launcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The goal is to understand which application tend to be the extreme data consumer
 */
public class DataUsageTask implements Runnable {
	
	//current data cycle has how many days
	private int cycleDays;
	//current date's remaining data  
	private  long remainingBytes;
	
	//collect all extreme application
	private List<DailyAppStats> extremeUsageApps = new ArrayList<DailyAppStats>();
	
	/**
	 * Shared component looked up once per task instance, when the field is initialised.
	 */
	private AvatarService avatarService =  ComponentFactory.getComponent(AvatarService.class);
	
	private Context context;

	public DataUsageTask(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		checkDataUsage();
	}

	/**
	 * Each run looks back exactly 24 hours from now, so back-to-back runs overlap and an app can
	 * be flagged on consecutive runs.
	 */
	private void checkDataUsage() {
		long endDate = DateUtil.now().getTime();
		long beginDate = endDate - DateUtil.MS_PER_DAY;

		// Type 2 is the avatar type this task writes; these are the entries it may refresh or
		// expire.
		List<AvatarData> currentEntriesInContext = getEntries(2);

		// Aggregate data usage for last 24 hours. 
		DailyAppAggDataAccess dal = DailyAppAggDataAccess.getInstance(context);

		Logger.d("DataAvatarTask", "app usage from " + new Date(beginDate) + " to " + new Date(endDate));
		List<DailyAppStats> aggDailyAppBeans = dal.getDailyAppUsage(new Date(beginDate), new Date(endDate));
		if (aggDailyAppBeans == null || aggDailyAppBeans.size() == 0) {
			// no aggregated data available, remove stale entries
			removeStaleEntries(currentEntriesInContext);

			Logger.d("DataAvatarTask", "data not available");
			return;
		}

		// for debug purpose
		for (DailyAppStats aggDailyAppBean : aggDailyAppBeans) {
			Logger.v("DataAvatarTask", "aggDailyAppBean:" + aggDailyAppBean.getAppName() + "/"
					+ aggDailyAppBean.getPackageName() + "/" + aggDailyAppBean.getMobileDataUsage() + "/"
					+ aggDailyAppBean.getForeMobileData());
		}

		DailyOverallAggDataAccess dailyOverallAggDataAccess = DailyOverallAggDataAccess.getInstance(context);

		// Index 1 is read as the cellular total; a zero there means no judgement is made for this
		// window.
		Long[] dataUsageTotals = dailyOverallAggDataAccess.getDataUsageTotals(new Date(beginDate), new Date(endDate));

		if (dataUsageTotals[1] == 0) {
			// total cellular data usage is 0, ignore this time's stats and remove stale entries
			removeStaleEntries(currentEntriesInContext);

			Logger.d("DataAvatarTask", "total cellular usage for yesterday is 0.");
			return;
		}

		// Fills the instance list; it is never cleared, so a reused task keeps apps from earlier
		// runs.
		collectExtremeApps(aggDailyAppBeans);
		// save attributes
		for (DailyAppStats aggDailyAppBean : extremeUsageApps) {
			// save avatar info ,just once
			if (aggDailyAppBean.getMobileDataUsage() > 0) {
				// record app name and extreme type to avatar table
				saveUsageState(aggDailyAppBean.getPackageName(), String.valueOf(ExtremeRankRule.ExtremeUserRank.EXTREME_USER.ordinal()));

				// disable this type in case there will be extra avatars
				disableEntry(aggDailyAppBean.getPackageName());
				// Refreshing the update time is what keeps a still-extreme entry out of the stale
				// sweep below.
				for (AvatarData availableEntry : currentEntriesInContext) {
					if (availableEntry.getPackageName().equals(aggDailyAppBean.getPackageName())
							&& availableEntry.getType() == 2) {
					availableEntry.setUpdateTime(System.currentTimeMillis());
						break;
					}
				}
			}
		}

		// Must run after the refresh loop above, otherwise entries just confirmed would be
		// removed.
		removeStaleEntries(currentEntriesInContext);
	}
	
	/***
	 * Remove stale DATA Usage entries, this should be executed after adding or removing data entries
	 * Stale is defined as not being created or updated for 1 minute
	 */
	private void removeStaleEntries(List<AvatarData> entries){
		for (AvatarData availableEntry : entries) {
			// An entry survives only if touched within the last 60000 ms, in practice during this
			// same run.
			if (availableEntry.getUpdateTime() < System.currentTimeMillis() - 60000L) {
				removeEntry(availableEntry.getPackageName());
			}
		}
	}
	
	/**
	 * Leaves the list unchanged when no billing plan is set or the plan is already used up.
	 */
	private void collectExtremeApps(List<DailyAppStats> aggDailyAppBeans){
		if(aggDailyAppBeans!= null && aggDailyAppBeans.size()>0){
			
			// Also sets cycleDays, which isExtremeUsage divides by, so this must run first.
			remainingBytes = computeRemainingBytes();
			
			//don't run the other check until user set the billing plan.
			if(!isBillingPlanSet()){
				return;
			}
			
			if(remainingBytes <=0){
				return;
			}
			
			for (DailyAppStats aggDailyAppBean : aggDailyAppBeans) {
				
				if(isExtremeUsage(aggDailyAppBean)){
					Logger.d("DataAvatarTask", "Extreme cellular data used app: " + aggDailyAppBean.getPackageName() + ", cellular usage: "
							+ aggDailyAppBean.getMobileDataUsage());
					extremeUsageApps.add(aggDailyAppBean);
				}
			}
		}
	}
	
	private boolean isBillingPlanSet(){
		return PrefsUtil.getBoolean(context, "is_billing_plan_set", false);
	}
	
	private long computeRemainingBytes(){
		
		// user can choose the  data plan is unlimited. When unlimited, set the value to max. 
		long monthlyThresholdBytes = 0L;
		long monthlyThresholdMb = PrefsUtil.getLong(context, "data_billing_plan_in_m", 0L);
		
		// -1 marks an unlimited plan; 0 or any other negative value leaves the threshold at 0
		// bytes.
		if (monthlyThresholdMb == -1L) {
			monthlyThresholdBytes = Long.MAX_VALUE;
		} else if (monthlyThresholdMb > 0) {
			// Megabytes to bytes, e.g. 2048 MB gives 2147483648 bytes.
			monthlyThresholdBytes = monthlyThresholdMb * 1024 * 1024;
		}
		
		Date endDate = new Date();
		int cycleDay = PrefsUtil.getInt(context, "data_billing_plan_day", 1);
		Date startDate1 = DataUsageUtils.startOfPeriod(endDate, cycleDay);
		cycleDays = DateUtil.cycleDays(cycleDay, endDate);
		// Usage is returned in MB and scaled to bytes before the estimate is added.
		long totalMobileUsage = (long) (BillingPlanAssessService.getDataUsageMb(startDate1, endDate) * 1024 * 1024 + 0.0f);
		Date startDate2 = DataUsageUtils.dayStart(endDate, cycleDay);
		long estimatedUsage = DataUsageUtils.fetchEstimatedUsage(context, startDate2);
		Logger.d("DataAvatarTask", "totalMobileUsage = " + totalMobileUsage + ", estimatedUsage = " + estimatedUsage + ", monthlyThresholdBytes = "
				+ monthlyThresholdBytes);

		totalMobileUsage += estimatedUsage;
		Logger.d("DataAvatarTask", "totalMobileUsage = totalMobileUsage + estimatedUsage = " + totalMobileUsage);

		// With an unlimited plan this is Long.MAX_VALUE minus usage, so it stays positive.
		return monthlyThresholdBytes - totalMobileUsage;

	}
	
	private boolean isExtremeUsage(DailyAppStats aggDailyAppBean){
		Logger.d("DataAvatarTask", aggDailyAppBean.getAppName() + "used " + aggDailyAppBean.getMobileDataUsage() + " remaining limitation " + remainingBytes / cycleDays);
		// An app is extreme if one day's cellular use beats an even daily share of what is left,
		// e.g. 300 MB left over 10 days gives a 30 MB limit.
		return aggDailyAppBean.getMobileDataUsage() > remainingBytes / cycleDays;
	}
	
	private void saveUsageState(String key, String attr){
		// Type 2 matches the type read back in getEntries(2).
		avatarService.saveAvatarInfo(key, 2, attr);
	}
	
	private List<AvatarData> getEntries(int type) {
		return avatarService.getAvatarsByType(type);
	}
	
	private void removeEntry(String key){
		avatarService.removeAvatars(key, 2);
	}
	
	private void disableEntry(String key){
		List<Integer> entries = new ArrayList<Integer>();
		entries.add(2);
		// Marks sub type 2 off for this package under avatar type 2.
		avatarService.saveSubTypeChoices(key, 2, entries,false);
	}

}
