/*
 * Carries one app's battery usage figures: identity fields such as package name, app name, uid and
 * app id, an overall power value, CPU, wakelock, Wi-Fi and GPS times, TCP byte counts and two
 * arrays of power details. Each setter stores its argument as given and each getter returns the
 * stored value, with no checks or unit conversion. toString prints every field.
 */
package app.launcher;

import java.util.Arrays;

public class AppBatteryUsageData {

    private String pkgName;
    private String appName;
    private long time;
    private double power;
    private String eventType;
    @SuppressWarnings("unused")
    private int phoneState;
    /**
     * A long id kept alongside the int uid; this class never derives one from the other.
     */
    private long appId;
    private int appType;
    /**
     * Held by reference: setSignalPowerDetails keeps the caller's array and getSignalPowerDetails
     * returns that same array, so element changes made on either side show up in this object.
     */
    private double[] signalPowerDetails;
    private long usageTime;
    private int uid;
    private long cpuBgTime;
    private long cpuFgTime;
    private long wakelockTime;
    private long tcpSendBytes;
    private long tcpReceiveBytes;
    private long wifiRunningTime;
    private long wifiScanningTime;
    private long wifiFullTime;
    private long gpsTime;
    /**
     * Set on its own by setTotalTime; it is not computed from the CPU, wakelock, Wi-Fi or GPS
     * times, so it need not equal their sum.
     */
    private long totalTime;
    private double[] screenPowerDetails;

    public void setCpuBgTime(long cpuBgTime) {
        this.cpuBgTime = cpuBgTime;
    }

    public void setCpuFgTime(long cpuFgTime) {
        this.cpuFgTime = cpuFgTime;
    }

    public void setWakelockTime(long wakelockTime) {
        this.wakelockTime = wakelockTime;
    }

    public void setTcpSendBytes(long tcpSendBytes) {
        this.tcpSendBytes = tcpSendBytes;
    }

    public void setTcpReceiveBytes(long tcpReceiveBytes) {
        this.tcpReceiveBytes = tcpReceiveBytes;
    }

    public void setWifiRunningTime(long wifiRunningTime) {
        this.wifiRunningTime = wifiRunningTime;
    }

    public void setWifiFullTime(long wifiFullTime) {
        this.wifiFullTime = wifiFullTime;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Keeps the caller's array itself, like the signal details, so later edits to that array
     * change this object.
     */
    public void setScreenPowerDetails(double[] screenPowerDetails) {
        this.screenPowerDetails = screenPowerDetails;
    }


    public long getCpuFgTime() {
        return this.cpuFgTime;
    }

    public long getWakelockTime() {
        return this.wakelockTime;
    }

    public long getTcpSendBytes() {
        return this.tcpSendBytes;
    }

    public long getTcpReceiveBytes() {
        return this.tcpReceiveBytes;
    }

    public long getWifiRunningTime() {
        return this.wifiRunningTime;
    }

    public long getWifiScanningTime() {
        return this.wifiScanningTime;
    }

    public long getWifiFullTime() {
        return this.wifiFullTime;
    }

    public long getGpsTime() {
        return this.gpsTime;
    }

    public long getTotalTime() {
        return this.totalTime;
    }

    public double[] getScreenPowerDetails() {
        return this.screenPowerDetails;
    }

    public long getCpuBgTime() {
        return this.cpuBgTime;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return this.uid;
    }

    public int getAppType() {
        return this.appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getPower() {
        return this.power;
    }

    public void setPower(double power) {
        this.power = power;
    }

    public long getAppId() {
        return this.appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public double[] getSignalPowerDetails() {
        return this.signalPowerDetails;
    }

    public void setSignalPowerDetails(double[] signalPowerDetails) {
        this.signalPowerDetails = signalPowerDetails;
    }

    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }

    /**
     * Arrays.toString prints the two detail arrays element by element and prints null for an unset
     * array. Two labels differ from the field names, signalPowerDetais and uId, so searches of
     * logged output must use the printed spellings.
     */
    @Override
    public String toString() {
        return "AppBatteryUsageData{" +
                "pkgName='" + pkgName + '\'' +
                ", appName='" + appName + '\'' +
                ", time=" + time +
                ", power=" + power +
                ", eventType='" + eventType + '\'' +
                ", phoneState=" + phoneState +
                ", appId=" + appId +
                ", appType=" + appType +
                ", signalPowerDetais=" + Arrays.toString(signalPowerDetails) +
                ", usageTime=" + usageTime +
                ", uId=" + uid +
                ", cpuBgTime=" + cpuBgTime +
                ", cpuFgTime=" + cpuFgTime +
                ", wakelockTime=" + wakelockTime +
                ", tcpSendBytes=" + tcpSendBytes +
                ", tcpReceiveBytes=" + tcpReceiveBytes +
                ", wifiRunningTime=" + wifiRunningTime +
                ", wifiScanningTime=" + wifiScanningTime +
                ", wifiFullTime=" + wifiFullTime +
                ", gpsTime=" + gpsTime +
                ", totalTime=" + totalTime +
                ", screenPowerDetails=" + Arrays.toString(screenPowerDetails) + "}";
    }
}
