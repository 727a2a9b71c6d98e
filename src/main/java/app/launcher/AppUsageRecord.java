/*
 * Describes one installed app: id, package and version data, type and risk fields, install,
 * upgrade and remove dates, a used quantity, foreground Wi-Fi and mobile data counts, and extra
 * values. The display name is not a field here; it lives in the inherited DataHolder value,
 * written by setDisplayName through setValue and read back by getDisplayName through getText.
 * Every other accessor stores or returns its own field unchanged.
 */
package app.launcher;

import java.io.Serializable;
import java.util.Date;

public class AppUsageRecord extends DataHolder implements Serializable {
    /**
     * Exposed as the app id through getAppId and setAppId rather than under its field name.
     */
    private long id;
    private String packageName;
    private String appDescription;
    private String versionName;
    private int versionCode;
    private int appType;
    /**
     * Kept as an int rather than a boolean; setInitialScan stores any int and getIsInitialScan
     * returns it unchanged, so callers decide which values mean set. isLaunchable and riskIgnored
     * follow the same pattern.
     */
    private int isInitialScan;
    private int riskIgnored;
    private int riskLevel;
    /**
     * The three Date fields are stored by reference, so a caller that later changes a Date object
     * it passed in changes this record as well.
     */
    private Date installTime;
    private Date upgradeTime;
    private Date removeTime;
    private long usedQuantity;
    private long extraCount;
    private int isLaunchable;
    @SuppressWarnings("unused")
    private long extraTime;
    
    /**
     * Set by setExtraText, whose parameter is named message, and returned by getExtraText;
     * toString leaves it out.
     */
    private String extraText;
    private long foreWiFiData;
    private long foreMobileData;

    public long getUsedQuantity() {
        return usedQuantity;
    }

    public void setUsedQuantity(final long usedQuantity) {
        this.usedQuantity = usedQuantity;
    }
    
    public String getDisplayName() {
        return this.getText();
    }

    public void setDisplayName(final String displayName) {
        setValue(displayName);
    }

    public long getAppId() {
        return this.id;
    }

    public void setAppId(final long id) {
        this.id = id;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setVersionName(final String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionCode(final int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(final int appType) {
        this.appType = appType;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(final int riskLevel) {
        this.riskLevel = riskLevel;
    }

    public int getRiskIgnored() {
        return riskIgnored;
    }

    public void setRiskIgnored(final int riskIgnored) {
        this.riskIgnored = riskIgnored;
    }

    public Date getInstallTime() {
        return installTime;
    }

    public void setInstallTime(final Date installTime) {
        this.installTime = installTime;
    }

    public Date getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(final Date upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    public Date getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(final Date removeTime) {
        this.removeTime = removeTime;
    }

    public void setExtraCount(final long extraCount) {
        this.extraCount = extraCount;
    }

    public int getIsInitialScan() {
        return isInitialScan;
    }

    public void setInitialScan(final int isInitialScan) {
        this.isInitialScan = isInitialScan;
    }

    public int getIsLaunchable() {
        return isLaunchable;
    }

    public void setLaunchable(final int isLaunchable) {
        this.isLaunchable = isLaunchable;
    }

    public void setExtraTime(final long extraTime) {
        this.extraTime = extraTime;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(final String message) {
        this.extraText = message;
    }

    public long getForeWiFiData() {
        return foreWiFiData;
    }

    public void setForeWiFiData(final long foreWiFiData) {
        this.foreWiFiData = foreWiFiData;
    }

    public long getForeMobileData() {
        return foreMobileData;
    }

    public void setForeMobileData(final long foreMobileData) {
        this.foreMobileData = foreMobileData;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(final String appDescription) {
        this.appDescription = appDescription;
    }

    /**
     * Prints the id under the label appId and the mobile figure under foreMobieData; the display
     * name, extraCount and extraText are not printed.
     */
    @Override
    public String toString() {
        return "AppData [appId=" + id
                + ", packageName=" + packageName
                + ", versionName=" + versionName
                + ", versionCode=" + versionCode
                + ", appType=" + appType
                + ", riskIgnored=" + riskIgnored
                + ", riskLevel=" + riskLevel
                + ", installTime=" + installTime
                + ", appDescription=" + appDescription
                + ", upgradeTime=" + upgradeTime
                + ", removeTime=" + removeTime
                + ", usedQuantity=" + usedQuantity
                + ", isLaunchable=" + isLaunchable
                + ", isInitialScan=" + isInitialScan
                + ", foreWiFiData=" + foreWiFiData
                + ", foreMobieData=" + foreMobileData + "]";
    }
}
