/*
 * Works out mobile data plan figures: the plan sizes offered for the device's SIM operator, the
 * current plan, the data used in a period, and the billing period bounds. Plan text comes from the
 * per-operator plan map and is parsed into megabyte sizes. The threshold and the warning switch
 * live in the policy store, while the chosen plan and the billing day come from app preferences.
 * Usage joins daily aggregated totals with live traffic samples, split at the last aggregated day.
 */
package app.launcher;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;

import java.util.Date;

public final class BillingPlanAssessService {
    private static BillingPlanAssessService instance = null;

    /**
     * Converts one plan label to megabytes. A label containing MB is parsed as is, GB is
     * multiplied by 1024, and a label with KB or neither unit gives 0. The localized unlimited and
     * no-plan labels then override the value with -1 and -2. Example: "2 GB" gives 2048; leftover
     * non-digit text beside the unit makes parseLong throw NumberFormatException.
     */
    public static long parsePlanSize(String planInfo) {

        long val = 0l;
        if (!planInfo.contains("KB")) {
            if (planInfo.contains("MB"))
                val = Long.parseLong(planInfo.replaceAll("MB", "").trim());
            else if (planInfo.contains("GB")) {
                val = Long.parseLong(planInfo.replaceAll("GB", "").trim()) * 1024l;
            }
        }
        if (planInfo.contains(ApplicationMobileMD.getAppContext().getString(R.string.unlimited_data_plan))) {
            val = -1l;
        } else if (planInfo.contains(ApplicationMobileMD.getAppContext().getString(R.string.data_usage_information_no_data_plan))) {
            val = -2l;
        }
        return val;

    }

    /**
     * Returns the raw comma-separated plan string stored for the operator code, or null when the
     * operator has no entry.
     */
    public static String getBillingPlanValue(String simOperator) {

        String billingPlanValue = BillingPlanMap.getPlans().get(simOperator);
        if (billingPlanValue != null) {
            billingPlanValue.replaceAll("\\s", "").trim();
        }

        return billingPlanValue;

    }

    /**
     * Chooses its data sources by where the last aggregated day falls. Before fromTime, only live
     * traffic samples are used; after tillTime, only aggregated totals; otherwise both are used.
     * Bytes are divided by 1024 twice, so 3,145,728 bytes give 3.0.
     */
    public static float getDataUsageMb(final Date fromTime, final Date tillTime) {


        long totalMobileData;
        DailyOverallAggDataAccess appUsageTracker = DailyOverallAggDataAccess.getInstance(ApplicationMobileMD.getAppContext());
        Date lastInDb = getLastAggregatedDate();
        if (lastInDb.before(fromTime)) {
            // Refresh set to true rebuilds the shared traffic service for exactly this window
            // instead of reusing one built for other dates.
            DataUsageDiagnosticService dataUsageService = DataUsageDiagnosticService.getInstance(fromTime, tillTime, true);
            totalMobileData = dataUsageService.getTotalMobileTraffic();
        } else {
            if (lastInDb.after(tillTime)) {
                Long[] all = appUsageTracker.getDataUsageTotals(fromTime, tillTime);
                // Index 1 of the totals array is taken as the mobile byte count, here and in the
                // mixed case below.
                totalMobileData = all[1];
            } else {
                // Aggregated totals run to the day after the last aggregated day, and live samples
                // start at that following day, so the two sources meet at that boundary.
                Long[] auggregated = appUsageTracker.getDataUsageTotals(fromTime, DateUtil.addDays(lastInDb, 1));
                DataUsageDiagnosticService dataUsageService = DataUsageDiagnosticService.getInstance(DateUtil.addDays(lastInDb, 1), tillTime, true);
                totalMobileData = auggregated[1] + dataUsageService.getTotalMobileTraffic();
            }
        }
        float dataMb = (float)totalMobileData/1024f/1024f;
        return dataMb;
    }

    /**
     * Returns 0 when no policy store is available; 50 is passed to the store as the default.
     */
    public static int getDataPlanThreshold() {

        PolicyManager2 config = PolicyManager2.getInstance();
        PreferenceStore ps = config.getPolicyStore();
        int threshold = 0;
        if (ps != null) {
            threshold = ps.getInt("mobileMD", Settings2.SettingKey.dataPlanThreshold, 50);
        }
        return threshold;

    }

    /**
     * Returns false when no policy store is available or the store falls back to its default.
     */
    public static boolean isDataWarningEnabled() {

        PolicyManager2 config = PolicyManager2.getInstance();
        PreferenceStore ps = config.getPolicyStore();
        boolean warning = false;
        if (ps != null ) {
            warning = ps.getBoolean("mobileMD", Settings2.SettingKey.startCheckMobileDataWarning, false);
        }
        return warning;

    }

    /**
     * Does nothing when no policy store is available.
     */
    public static void setDataWarningEnabled(boolean warning) {


        PolicyManager2 config = PolicyManager2.getInstance();
        PreferenceStore ps = config.getPolicyStore();
        if (ps != null) {
            ps.putBoolean("mobileMD", Settings2.SettingKey.startCheckMobileDataWarning.name(), warning);
        }
    }

    /**
     * Splits the operator's plan string on commas and parses each label with parsePlanSize,
     * keeping their order. Example: "500MB,2GB" gives {500, 2048}. Returns null when the operator
     * has no plan string.
     */
    public static long[] getPlanSizes() {
        TelephonyManager telephonyManager = (TelephonyManager) ApplicationMobileMD.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        String simOperatorPlans = getBillingPlanValue(simOperator);
        if (simOperatorPlans != null) {
            String[] plans = simOperatorPlans.split(",");
            if (plans != null && plans.length > 0) {
                long[] data = new long[plans.length];
                for (int j=0; j<plans.length; j++) {
                    data[j] = parsePlanSize(plans[j]);
                }
                return data;
            }
        }


        return null;

    }

    /**
     * Returns the unparsed labels in the same order as getPlanSizes, so the indexes of the two
     * arrays line up.
     */
    public static String[] getSimOperatorPlans() {

        TelephonyManager telephonyManager = (TelephonyManager) ApplicationMobileMD.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        String simOperatorPlans = getBillingPlanValue(simOperator);
        if (simOperatorPlans != null) {
            String[] plans = simOperatorPlans.split(",");
            return plans;
        }
        return null;
    }

    /**
     * Returns the index of the first plan whose size is at least the predicted value, 0 when no
     * plan is large enough, and -1 when no plans are known. List order decides: with sizes {500,
     * 2048}, a prediction of 800 gives 1 and 3000 gives 0.
     */
    public static int getNextPlanIndex(long predit) {

        final long[] planSizes = getPlanSizes();
        if (planSizes != null) {
            for (int i = 0; i < planSizes.length; i++) {
                if (planSizes[i] >= predit)
                    return i;
            }
            return 0;
        } else {
            Logger.e("BillingPlanAssessService", "getNextMobilePlanIndex returned NULL");
        }
        return -1;

    }

    /**
     * Falls back to 100 when no plan sizes are known.
     */
    public static long getFirstPlanSize() {

        final long[] planSizes = getPlanSizes();
        if (planSizes != null && planSizes.length > 0)
            return planSizes[0];

        return 100l;
    }

    /**
     * Finds the stored plan (default -2) among the sizes and returns the entry after it, or the
     * last entry when it is already last. A value not in the list gives the first entry, and no
     * plan list gives 200. Example: sizes {500, 2048, 5120} and a stored 500 give 2048.
     */
    public static long getCurrentPlanSize() {

        long currentPlan = PrefsUtil.getLong(ApplicationMobileMD.getAppContext(), "data_billing_plan_in_m", -2L);
        final long[] planSizes = getPlanSizes();
        long currentPlanzSize = 200l;
        if (planSizes != null && planSizes.length > 0) {
            int planIndex = indexOfPlan(planSizes, currentPlan);
            if (planIndex >= 0) {
                if (planIndex == planSizes.length - 1 )
                    currentPlanzSize = planSizes[planSizes.length - 1] ;
                else
                    currentPlanzSize =  planSizes[planIndex + 1];
            }  else
                currentPlanzSize =  planSizes[0];

        }



        return currentPlanzSize;
    }

    /**
     * Returns the position of the first exact match, so duplicate sizes resolve to the earliest
     * one; -1 when there is none.
     */
    private static int indexOfPlan(final long[] planSizes, long currentPlan) {
        if (planSizes != null && planSizes.length > 0) {
            for (int j=0; j<planSizes.length; j++) {
                if (currentPlan == planSizes[j])
                    return j;
            }
        }

        return -1;
    }

    /**
     * @return the billingPeriodEnd
     */
    public static Date getBillingPeriodEnd() {

        Date today = new java.util.Date();

        // The candidate date is built from today and the stored billing day (default 1). With the
        // warning on and today still before the candidate, it is replaced by
        // DateUtil.dayOfLastMonth for that day. With the warning off, a later install date
        // replaces it.
        boolean warning = BillingPlanAssessService.isDataWarningEnabled();
        int billingDay =  PrefsUtil.getInt(ApplicationMobileMD.getAppContext(),"data_billing_plan_day", 1);

        Date dueDay = DataUsageUtils.dayStart(today, billingDay);
        if (warning) {
            if (today.before(dueDay)) {
                dueDay = DateUtil.dayOfLastMonth(billingDay);
            }
        } else {
            Date installDate = AppInstallInfo.getMdInstallDate(ApplicationMobileMD.getAppContext());
            if (installDate.after(dueDay))
                dueDay = installDate;

        }

        return dueDay;
    }

    /**
     * @return the billingPeriodStart
     */
    public static Date getBillingPeriodStart() {
        Date today = new java.util.Date();
        Date installDate = AppInstallInfo.getMdInstallDate(ApplicationMobileMD.getAppContext());
        // Returns the later of the install date and DateUtil.dayOfMonth(1); when the two are
        // equal, the latter is returned.
        Date firstAfterDiagnostic = DateUtil.dayOfMonth(1);
        if (!installDate.after(firstAfterDiagnostic)) {
                return firstAfterDiagnostic;
        } else {
            return installDate;
        }
    }


    /**
     * @return the lastDate
     */
    public static Date getLastAggregatedDate() {
        // Converts the latest day reported by the daily aggregate access into a date truncated to
        // the start of the day; getDataUsageMb compares its windows against this value.
        DailyOverallAggDataAccess tracker = DailyOverallAggDataAccess.getInstance(ApplicationMobileMD.getAppContext());
        Logger.i("BillingPlanAssessService", " last date in db is " + tracker.getLatestDay());
        Date dob = DateUtil.toDate(tracker.getLatestDay());
        Logger.i("BillingPlanAssessService", " last date is " + DateUtil.startOfDay(dob));
        return DateUtil.startOfDay(dob);
    }

}
