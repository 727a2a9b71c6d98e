/*
 * Serializable record of one app's usage in a logged period: appId, logTime, usage seconds, launch
 * count, location id, short class name, and foreground Wi-Fi and mobile data figures. Callers grow
 * the usage and launch figures in place through addUsageSeconds and incrementLaunchCount. The
 * setters overwrite values without validation.
 */
package app.launcher;

import java.io.Serializable;

public class AppUsageData implements Serializable {
    
    private long logTime;
    private long appId;
    private long usageSeconds;
    private long launchCount;
    private int locationId;
    /**
     * Neither constructor assigns this field. It stays null until setShortClassName is called, and
     * toString then prints "null".
     */
    private String shortClassName;
    private long foreWiFiData;
    private long foreMobileData;
    
    public AppUsageData() {
    }

    /**
     * appId comes before logTime here, although toString lists them in the same order. Both
     * foreground data counters start at zero.
     */
    public AppUsageData(long appId, long logTime, long usageSeconds, long launchCount, int locationId) {
        this.appId = appId;
        this.usageSeconds = usageSeconds;
        this.launchCount = launchCount;
        this.logTime = logTime;
        this.locationId = locationId;
        this.foreWiFiData = 0;
        this.foreMobileData = 0;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }
    
    public long getUsageSeconds() {
        return usageSeconds;
    }
    
    public void setUsageSeconds(long usageSeconds) {
        this.usageSeconds = usageSeconds;
    }
    
    /**
     * Adds to the total rather than replacing it, with no range check. For example, 120 then 30
     * gives 150, and a negative secs lowers the total.
     */
    public void addUsageSeconds(long secs) {
        usageSeconds += secs;
    }
    
    public void incrementLaunchCount() {
        launchCount++;
    }
    
    public long getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(long launchCount) {
        this.launchCount = launchCount;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getShortClassName() {
        return shortClassName;
    }

    public void setShortClassName(String shortClassName) {
        this.shortClassName = shortClassName;
    }

    @Override
    public String toString() {
        // usageSeconds is printed under the label usagePeriodInSecs.
        return "AppUsageData{" +
                "appId=" + appId +
                ", logTime=" + logTime +
                ", usagePeriodInSecs=" + usageSeconds +
                ", launchCount=" + launchCount +
                ", locationId=" + locationId +
                ", shortClassName='" + shortClassName + '\'' +
                ", foreWiFiData=" + foreWiFiData +
                ", foreMobileData=" + foreMobileData +
                '}';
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
