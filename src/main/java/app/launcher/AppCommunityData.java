/*
 * Extends AppInfo with per-app usage and install details: an installed flag, running minutes,
 * last-used time, a collection type and extra info. These are set and read through plain setters
 * and getters, and toString merges them with the package name, label and icon inherited from
 * AppInfo.
 */
package app.launcher;

import java.util.HashMap;
import java.util.Map;

public class AppCommunityData extends AppInfo {

	public AppCommunityData() {
		super();
	}
	
	boolean installed;
	public void setInstalled(boolean installed){
		this.installed = installed;
	}
	int runningMinutes;
	private long lastUsedTime;
	private String collectionType;
	private String appExtraInfo;
	
	private Map<Integer, Float> statsByIndex = new HashMap<Integer, Float> ();


	@Override
	public String toString() {
		// Running minutes appear under the label appTotalRunningMins, and lastUsedTime is not part
		// of the string.
		return "AppCommunityData [packageName=" + getPackageName() + ", appName="
				+ getLabel() + ", isInstalled=" + installed
				+ ", appTotalRunningMins=" + runningMinutes + ", icon="
				+ getIcon() + ", collectionType=" + collectionType
				+ ", appExtraInfo=" + appExtraInfo + "]";
	}
	public long getLastUsedTime() {
		return lastUsedTime;
	}
	public void setLastUsedTime(long lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}
	public String getCollectionType() {
		return collectionType;
	}
	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}
	public String getAppExtraInfo() {
		return appExtraInfo;
	}
	public void setAppExtraInfo(String appExtraInfo) {
		this.appExtraInfo = appExtraInfo;
	}


}
