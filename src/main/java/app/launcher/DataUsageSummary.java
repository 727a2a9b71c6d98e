package app.launcher;

import java.util.Date;

/**
 * Mobile data usage of the current billing cycle against the data plan, as shown by the data
 * usage card. Byte amounts are in bytes; the monthly threshold is the plan in MB, with -2 for no
 * data plan, -1 for an unlimited plan and 0 for a plan not set.
 */
public class DataUsageSummary {
    private int totalDays;
    private int cycleDay;
    private boolean exceedMonthThreshold;
    private boolean exceedPredictionConsumption;
    private long usedDataUsageInBillingCycle;
    private long remainingDaysInCycle;
    private long recommendAverageDailyUsage;
    private long dailyUsageLimit;
    private long monthlyThreshold;
    private long monthlyBytesLimit;
    private Date startDate;
    private Date endDate;
    private long passedAverageDailyUsage;

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getCycleDay() {
        return cycleDay;
    }

    public void setCycleDay(int cycleDay) {
        this.cycleDay = cycleDay;
    }

    public boolean isExceedMonthThreshold() {
        return exceedMonthThreshold;
    }

    public void setExceedMonthThreshold(boolean exceedMonthThreshold) {
        this.exceedMonthThreshold = exceedMonthThreshold;
    }

    public boolean isExceedPredictionConsumption() {
        return exceedPredictionConsumption;
    }

    public void setExceedPredictionConsumption(boolean exceedPredictionConsumption) {
        this.exceedPredictionConsumption = exceedPredictionConsumption;
    }

    public long getUsedDataUsageInBillingCycle() {
        return usedDataUsageInBillingCycle;
    }

    public void setUsedDataUsageInBillingCycle(long usedDataUsageInBillingCycle) {
        this.usedDataUsageInBillingCycle = usedDataUsageInBillingCycle;
    }

    public long getRemainingDaysInCycle() {
        return remainingDaysInCycle;
    }

    public void setRemainingDaysInCycle(long remainingDaysInCycle) {
        this.remainingDaysInCycle = remainingDaysInCycle;
    }

    public long getRecommendAverageDailyUsage() {
        return recommendAverageDailyUsage;
    }

    public void setRecommendAverageDailyUsage(long recommendAverageDailyUsage) {
        this.recommendAverageDailyUsage = recommendAverageDailyUsage;
    }

    /**
     * Holds yesterday's mobile usage.
     */
    public long getDailyUsageLimit() {
        return dailyUsageLimit;
    }

    public void setDailyUsageLimit(long dailyUsageLimit) {
        this.dailyUsageLimit = dailyUsageLimit;
    }

    public long getMonthlyThreshold() {
        return monthlyThreshold;
    }

    public void setMonthlyThreshold(long monthlyThreshold) {
        this.monthlyThreshold = monthlyThreshold;
    }

    public long getMonthlyBytesLimit() {
        return monthlyBytesLimit;
    }

    public void setMonthlyBytesLimit(long monthlyBytesLimit) {
        this.monthlyBytesLimit = monthlyBytesLimit;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setPassedAverageDailyUsage(long passedAverageDailyUsage) {
        this.passedAverageDailyUsage = passedAverageDailyUsage;
    }

    @Override
    public String toString() {
        return "DataUsageSummary [totalDays=" + totalDays + ", cycleDay=" + cycleDay
                + ", exceedMonthThreshold=" + exceedMonthThreshold + ", exceedPredictionConsumption="
                + exceedPredictionConsumption + ", usedDataUsageInBillingCycle=" + usedDataUsageInBillingCycle
                + ", remainingDaysInCycle=" + remainingDaysInCycle + ", recommendAverageDailyUsage="
                + recommendAverageDailyUsage + ", dailyUsageLimit=" + dailyUsageLimit + ", monthlyThreshold="
                + monthlyThreshold + ", monthlyBytesLimit=" + monthlyBytesLimit + ", startDate=" + startDate
                + ", endDate=" + endDate + ", passedAverageDailyUsage=" + passedAverageDailyUsage + "]";
    }
}
