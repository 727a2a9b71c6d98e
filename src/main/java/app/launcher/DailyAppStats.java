/*
 * Per-app, per-day statistics bean holding foreground, background and total power drain, mobile
 * and Wi-Fi data, used time, foreground data figures and a rank. The natural ordering compares
 * mobile data usage ascending, so sorting a list puts the lightest mobile-data users first. day
 * and dayOfWeek are set only by the two-argument constructor and have getters only.
 */
package app.launcher;

public final class DailyAppStats implements Comparable{
    private int dayOfWeek;
    private int day;
    private String packageName;
    private String appName;
    private long foregroundDrainPower;
    private long backgroundDrainPower;
    private long totalDrainPower;
    private long mobileDataUsage;
    private long wifiDataUsage;
    private long usedTime;
    
    /**
     * These foreground figures are stored apart from mobileDataUsage and wifiDataUsage; only
     * mobileDataUsage takes part in ordering.
     */
    private long foreWiFiData;
    private long foreMobileData;
    
    private int rank;

    /**
     * Comparable is raw, so the argument is cast. Anything other than a DailyAppStats throws
     * ClassCastException, and two entries with equal mobile data compare as 0 whatever their other
     * fields hold.
     */
    public int compareTo(Object o) {
        int ret = this.compareByMobileData((DailyAppStats)o);

        return ret;
    }

    /**
     * Compares the long values directly, so large gaps keep the correct sign.
     */
    public int compareByMobileData(DailyAppStats dds) {
        long a = this.getMobileDataUsage();
        long b = dds.getMobileDataUsage();
        // Mobile data of 5 against 9 gives -1, and 9 against 5 gives 1. 3000000000 against 0 gives
        // 1, where an int-cast subtraction would come out negative.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * Leaves day and dayOfWeek at 0; the two explicit zero assignments match the Java defaults.
     */
    public DailyAppStats() {
        this.foregroundDrainPower = 0;
        this.backgroundDrainPower = 0;
    }
    
    /**
     * The drain fields stay at their default of 0 here.
     */
    public DailyAppStats(int day, int dayOfWeek) {
        this.day = day;
        this.dayOfWeek = dayOfWeek;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getForegroundDrainPower() {
        return foregroundDrainPower;
    }

    public void setForegroundDrainPower(long foregroundDrainPower) {
        this.foregroundDrainPower = foregroundDrainPower;
    }

    public long getBackgroundDrainPower() {
        return backgroundDrainPower;
    }

    public void setBackgroundDrainPower(long backgroundDrainPower) {
        this.backgroundDrainPower = backgroundDrainPower;
    }

    public long getTotalDrainPower() {
        return totalDrainPower;
    }

    public void setTotalDrainPower(long totalDrainPower) {
        this.totalDrainPower = totalDrainPower;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }

    public int getDay() {
        return this.day;
    }

    public long getMobileDataUsage() {
        return mobileDataUsage;
    }

    public void setMobileDataUsage(long mobileDataUsage) {
        this.mobileDataUsage = mobileDataUsage;
    }

    public long getWifiDataUsage() {
        return wifiDataUsage;
    }

    public void setWifiDataUsage(long wifiDataUsage) {
        this.wifiDataUsage = wifiDataUsage;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }
    
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    /**
     * Prints under the name AggDailyAppBean and leaves out rank.
     */
    @Override
    public String toString() {
        return "AggDailyAppBean [dayOfWeek=" + dayOfWeek + ", day=" + day + ", packageName="
                + packageName + ", appName=" + appName + ", foregroundDrainPower="
                + foregroundDrainPower + ", backgroundDrainPower=" + backgroundDrainPower
                + ", totalDrainPower=" + totalDrainPower + ", mobileDataUsage=" + mobileDataUsage
                + ", wifiDataUsage=" + wifiDataUsage + ", usedTime=" + usedTime + ", foreWiFiData="
                + foreWiFiData + ", foreMobileData=" + foreMobileData + "]";
    }

    public long getForeWiFiData() {
        return foreWiFiData;
    }

    public void setForeWiFiData(long foreWiFiData) {
        this.foreWiFiData = foreWiFiData;
    }

    public long getForeMobileData() {
        return foreMobileData;
    }

    public void setForeMobileData(long foreMobileData) {
        this.foreMobileData = foreMobileData;
    }
}
