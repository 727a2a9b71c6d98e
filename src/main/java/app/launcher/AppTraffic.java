/*
 * Serializable record of one app's network traffic sample: time, package and app name, network
 * type, sent, received and total byte counts, an event label and id, a reset flag and a Wi-Fi
 * SSID. Accessors store and return values unchanged.
 */
package app.launcher;

import java.io.Serializable;

public class AppTraffic implements Serializable {

    private long time;
    private String packageName;
    private String appName;
    private int networkType;
    private long trafficSent;
    private long trafficReceived;
    /**
     * Written only through setTotalTraffic; it is not computed from trafficSent and
     * trafficReceived, so the three can disagree if callers set them separately.
     */
    private long totalTraffic;

    private boolean trafficReset;
    private String event;
    private int eventId;
    private String wifiSsid;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(final int eventId) {
        this.eventId = eventId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(final int networkType) {
        this.networkType = networkType;
    }

    public long getTotalTraffic() {
        return totalTraffic;
    }

    public void setTotalTraffic(final long totalTraffic) {
        this.totalTraffic = totalTraffic;
    }

    public void setEvent(final String event) {
        this.event = event;
    }

    public long getTrafficSent() {
        return trafficSent;
    }

    public void setTrafficSent(final long trafficSent) {
        this.trafficSent = trafficSent;
    }

    public long getTrafficReceived() {
        return trafficReceived;
    }

    public void setTrafficReceived(final long trafficReceived) {
        this.trafficReceived = trafficReceived;
    }

    @Override
    public String toString() {
        // Prints under the name AppTrafficData and passes the SSID through
        // LocationMaskedValue.getDisplayValue instead of printing it directly, the same treatment
        // LocationInfo gives its location fields.
        return "AppTrafficData [time=" + time +
                ", packageName=" + packageName +
                ", appName=" + appName +
                ", networkType=" + networkType +
                ", trafficSent=" + trafficSent +
                ", trafficReceived=" + trafficReceived +
                ", totalTraffic=" + totalTraffic +
                ", isTrafficReset=" + trafficReset +
                ", event=" + event +
                ", wifiSSID=" + new LocationMaskedValue(wifiSsid).getDisplayValue() + "]";
    }
}
