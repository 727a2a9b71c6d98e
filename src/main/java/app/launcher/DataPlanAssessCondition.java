/*
 * Decides whether to warn about mobile data use against the user's billing plan, reading plan
 * size, billing day and notification bookkeeping from PrefsUtil. Once a notification time is
 * recorded, a new billing cycle or an hourly limit can make the result false early. Otherwise the
 * warning requires a plan to be set, no warning already sent for the plan, and measured plus
 * estimated usage at or above the threshold percentage from BillingPlanAssessService. The
 * measuring path may enable the data-warning flag on the billing day and writes usage text into
 * the context params as the alert state.
 */
package app.launcher;

import android.content.Context;

import app.launcher.ConditionKeys.StateKey;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Checks whether the mobile data usage in the current billing period
 * reaches the configured percentage of the data plan.
 *
 */
public class DataPlanAssessCondition implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        Context appContext = context.getContext();

        boolean result = false;

        boolean planSet = PrefsUtil.getBoolean(appContext, "is_billing_plan_set", false);
        long lastPlanningNotifTime = PrefsUtil.getLong(appContext, "data_planning_notif_time", -1L);
        // This gate runs only once a positive notification time has been stored and params are
        // present; with no stored time it is skipped entirely.
        if (lastPlanningNotifTime > 0 && params != null) {
            long currTime = DateUtil.currentTimeMillis();
            Date currentDate = new Date();
            int day = PrefsUtil.getInt(appContext, "data_billing_plan_day", 1);
            long currBillingCycleFirstDayTime = DataUsageUtils.startOfPeriod(currentDate, day).getTime();
            Logger.d("DataPlanAssessCondition", "currBillingCycleFirstDayTime: " + currBillingCycleFirstDayTime
                    + " lastNotifiedTime: " + lastPlanningNotifTime);
            // A last notification older than the first day of the current billing cycle makes the
            // condition false here, before any usage is measured.
            if (currBillingCycleFirstDayTime > lastPlanningNotifTime) // new cycle
                return false;

            String strHouralyNotifLimit = params.get("hourlyNotificationLimit");
            if (strHouralyNotifLimit != null) {
                int nHouralyNotifLimit = Integer.parseInt(strHouralyNotifLimit);
                // Elapsed time is truncated to whole hours, so 5 h 59 min counts as 5. With a
                // limit of 6, up to 6 whole hours is still suppressed, and evaluation continues
                // only from 7 hours on.
                int diffHours = (int) ((currTime - lastPlanningNotifTime) / 3600000);
                if (diffHours <= nHouralyNotifLimit) {
                    Logger.d("DataPlanAssessCondition", "diffHours : " + diffHours
                            + " hourlyNotificationLimit: " + nHouralyNotifLimit);
                    return false;
                }
            }
        }

        int threshold = BillingPlanAssessService.getDataPlanThreshold();
        // The && chain short-circuits, so usage is measured and the context state is written only
        // when a plan is set and no warning has yet been sent for the plan.
        result = planSet && !PrefsUtil.getBoolean(appContext,
                                                   "data_warning_already_sent_within_billing_plan", false)
                && isOverThresholdForLatestBillCycle(appContext, context, threshold);

        return result;
    }

    private boolean isOverThresholdForLatestBillCycle(Context context, EventContext conditionContext, int threshold) {
        boolean result = false;
        // Plan size in MB falls back to getFirstPlanSize(). A zero or negative size, or a billing
        // day that DateUtil.isValidBillingDay rejects, gives false without measuring.
        long dataBillingPlanInM = PrefsUtil.getLong(context, "data_billing_plan_in_m",
                                                     BillingPlanAssessService.getFirstPlanSize());

        if (dataBillingPlanInM <= 0) {
            return false;
        }

        int day = PrefsUtil.getInt(context, "data_billing_plan_day", 1);
        if (!DateUtil.isValidBillingDay(day)) {
            return false;
        }
        
        // flag the data warning when today is the billing day
        checkBillingCycleStart();

        Date currentDate = new Date();
        // The date returned by getBillingPeriodEnd is used as the start of the measured range,
        // which ends now.
        Date startDate = BillingPlanAssessService.getBillingPeriodEnd();
        float consumed = BillingPlanAssessService.getDataUsageMb(startDate, currentDate);
        // The estimate is divided by 1024 twice, so 52428800 becomes 50.0, and it is added to the
        // measured usage for the threshold test.
        float estimatedUsage = DataUsageUtils.fetchEstimatedUsage(context, DataUsageUtils.dayStart(new Date(), day))/1024/1024;
        Logger.d("DataPlanAssessCondition", "startDate; " + startDate 
                  +" endDate: "+ currentDate +" threshold: " + threshold + " totalMobileData in MB: "+ consumed
                + " estimatedUsage in MB: " + estimatedUsage
                + " dataPlan in MB: " + dataBillingPlanInM);
        //now check
        result = isOverThreshold(threshold, consumed + estimatedUsage, dataBillingPlanInM);
        // The alert state records only the estimated part and the plan size, for example "50.0,
        // 2048".
        updateAlertLogEntry(estimatedUsage, dataBillingPlanInM, conditionContext); 
        return result;
    }

    private void updateAlertLogEntry(float totalMobileData, long dataBillingPlanInM,
            EventContext context) {
       
        Logger.d("DataPlanAssessCondition",
                "updateAlertLogEntry: totalMobileData = " + totalMobileData +" dataPlanInM=" + dataBillingPlanInM);
       
       String state = Float.toString(totalMobileData) + ", " +Long.toString(dataBillingPlanInM);
       Logger.d("DataPlanAssessCondition","updateAlertLogEntry : alertLog state field entry : "+ state);
       Map<String, String> contextParams = context.getParams();
       contextParams.put(StateKey.state.name(), state);
    }

    /**
     * Computes the percentage of the plan used. Example: 1800 MB of a 2000 MB plan is 90%, which
     * meets a threshold of 80 and returns true. A zero plan size returns false and avoids the
     * division.
     */
    private boolean isOverThreshold(int threshold, float totalMobileData, long dataPlanInM) {
        boolean result = false;
        if (0 != dataPlanInM) {
            float percentage = ((totalMobileData * 100) / dataPlanInM);
            if (percentage >= threshold) {
                // We need to send the notification
                Logger.d("DataPlanAssessCondition",
                        "percentage: " + percentage + " >= threshold: " + threshold + ". Send notification.");
                result = true;
            }
        }
        return result;
    }

    /**
     * When the data warning is not yet enabled, this enables it if today is the billing-plan day.
     * On other days the flag is left as it is; this method never disables it.
     */
    private boolean checkBillingCycleStart() {

        // Reset the already warn and reset if the condition
        // satisfies to warn the user
        boolean alreadyWarn = BillingPlanAssessService.isDataWarningEnabled();
        if (!alreadyWarn) {
            Context context = ApplicationMobileMD.getAppContext();
            int billingPlanDay = PrefsUtil.getInt(context, "data_billing_plan_day", 1);
            Date currentDate = DateUtil.now();
            alreadyWarn = isDayOfMonth(currentDate, billingPlanDay);
            if (alreadyWarn) {

                BillingPlanAssessService.setDataWarningEnabled(alreadyWarn);
            }
        }
        return alreadyWarn;
    }
    /**
     * Only days 1 to 31 are accepted. A day beyond the month's length, such as 31 in a 30-day
     * month, never matches.
     */
    private boolean isDayOfMonth(Date date, int day) {
        boolean result = false;
        if (date != null && (day > 0 && day <= 31)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            if (dayOfMonth == day) {
                result = true;
            }
        }
        return result;
    }

}
