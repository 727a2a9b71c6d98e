package app.launcher;

/**
 * App power info
 */
public class AppPowerInfoBean {
	// collect time
	public long time;
	// event Id
	public int eventId;
	// uid
	public long uid;
	// APP ID
	public long appId;
	// CPU time for APP (all processes)
	public long cpuTime;
	// CPU time for APP (processes in foreground)
	public long cpuForeTime;
	// Wakelock time for APP
	public long wakelockTime;
	// Bytes sent by APP
	public long tcpSendBytes;
	// Bytes received by APP
	public long tcpReceiveBytes;
	// Wifi running time for APP
	public long wifiRunningTime;
	// Wifi scanning time for APP
	public long wifiScanningTime;
	// Wifi full time for APP
	public long wifiFullTime;
	// GPS running time for APP
	public long gpsTime;
	// total collect time
	public long totalTime;
	// total power used
	public long totalPower;
	// event name
	public String eventName;
	// pkg name
	public String pkgName;
	// application name
	public String appName;
	/**
	 * Some labels differ from the field names (eventID, appID, event), so anything reading these
	 * logs must match the labels. The three name fields are filled only when records are loaded
	 * back from the view; saving never writes them.
	 */
	@Override
	public String toString() {
		return "AppPowerInfoBean{" +
				"time=" + time +
				", eventID=" + eventId +
				", uid=" + uid +
				", appID=" + appId +
				", cpuTime=" + cpuTime +
				", cpuForeTime=" + cpuForeTime +
				", wakelockTime=" + wakelockTime +
				", tcpSendBytes=" + tcpSendBytes +
				", tcpReceiveBytes=" + tcpReceiveBytes +
				", wifiRunningTime=" + wifiRunningTime +
				", wifiScanningTime=" + wifiScanningTime +
				", wifiFullTime=" + wifiFullTime +
				", gpsTime=" + gpsTime +
				", totalTime=" + totalTime +
				", totalPower=" + totalPower +
				", event='" + eventName + '\'' +
				", pkgName='" + pkgName + '\'' +
				", appName='" + appName + '\'' +
				'}';
	}
}
