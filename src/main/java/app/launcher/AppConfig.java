package app.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The class keeps app config
 * The config value is held by the PreferenceStore.
 * An instance also carries the package's own version, built at application start.
 */
public abstract class AppConfig {

    private final Context context;
    private final String packageName;
    private final String versionName;
    private final int versionCode;

    protected AppConfig(Context context, String packageName, String versionName, int versionCode) {
        this.context = context;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public Context getContext() {
        return context;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isDebug() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Subclasses return true to start without the identity store.
     */
    public boolean isIdentityInitSkipped() {
        return false;
    }

    @Override
    public String toString() {
        return "AppConfig [" + packageName + " " + versionName + " (" + versionCode + ")]";
    }

    /**
     * The config store
     */
    private static PreferenceStore configStore = PolicyManager2.getInstance().getPolicyStore();

    /**
     * @return The usage log upload URL
     */
    public static String getUsageLogUploadUrl() {
        // Empty string when unset, which leaves getUploadProcessorUrl with only the relative path.
        return configStore.getString("dataCapture", PolicyKey.usageLogUploadURL, "");
    }

    public static int getMaxPendingLogFiles() {
        // Defaults to 10 files when the policy gives no value.
        return configStore.getInt("dataCapture", PolicyKey.maxPendingLogFiles, 10);
    }

    /**
     * @return The battery check interval in minutes
     */
    public static int getBatteryCheckInterval() {
        // Default 1440 minutes is one day; a value of zero or less disables the battery alarm.
        return configStore.getInt("dataCapture", PolicyKey.batteryCheckInterval, 1440);
    }
    /**
     * @return The data usage check interval in minutes
     */
    public static int getDataUsageCheckInterval() {
        // Default 1440 minutes is one day; zero or less skips the data usage alarm.
        return configStore.getInt("dataCapture", PolicyKey.dataUsageCheckInterval, 1440);
    }

    public static String getUploadProcessorUrl() {
        return getUsageLogUploadUrl() + "uploadprocessor/upload";
    }


    /**
     * Defaults to 0, which places no lower bound on battery level.
     */
    public static int getMinBatteryLevel() {
        return configStore.getInt("dataCapture", PolicyKey.minBatteryLevel, 0);
    }
    /**
     * Defaults to 30 when unset.
     */
    public static int getAppUsageMonitorInterval() {
        return configStore.getInt("dataCapture", PolicyKey.appUsageMonitorInterval, 30);
    }

    /**
     * Defaults to 5; the unit is whatever the power storm detector expects.
     */
    public static int getPowerStormCheckDuration() {
        return configStore.getInt("dataCapture", PolicyKey.eventStormPowerConnectionChangeCheckDuration, 5);
    }

    /**
     * Defaults to 5 occurrences within the check duration.
     */
    public static int getPowerStormCheckOccurrence() {
        return configStore.getInt("dataCapture", PolicyKey.eventStormPowerConnectionChangeCheckOccurence, 5);
    }

    /**
     * Defaults to 5, the same as the power storm duration.
     */
    public static int getWifiStormCheckDuration() {
        return configStore.getInt("dataCapture", PolicyKey.eventStormWiFiConnectionChangeCheckDuration, 5);
    }

    /**
     * Defaults to 5 occurrences.
     */
    public static int getWifiStormCheckOccurrence() {
        return configStore.getInt("dataCapture", PolicyKey.eventStormWiFiConnectionChangeCheckOccurence, 5);
    }

    /**
     * Default 30 * 60 = 1800, much longer than the wifi and power defaults.
     */
    public static int getBtStormCheckDuration() {
        return configStore.getInt("dataCapture", PolicyKey.eventStormBTConnectionChangeCheckDuration, 30 * 60);
    }

    /**
     * Defaults to 6 occurrences.
     */
    public static int getBtStormCheckOccurrence() {
        return configStore.getInt("dataCapture", PolicyKey.eventStormBTConnectionChangeCheckOccurrence, 6);
    }

    /**
     * Reads the store from ConfigManager2 each call instead of the cached configStore field; false
     * when unset.
     */
    public static boolean isNewCaptureEnabled() {
        return PolicyManager2.getInstance().getPolicyStore().getBoolean("dataCapture", PolicyKey.enableNewCapture, false);
    }

    /**
     * The key that identifies a policy
     */
    public enum PolicyKey {

        /**
         * Constant names are used as stored keys, so renaming one loses any value already saved
         * under it.
         */
        bearer,

        /**
         * The interval for event log upload
         */
        eventLogUploadInterval,

        /**
         * The interval for oem log upload
         */
        oemLogUploadInterval,

        /**
         * The interval for CIC check
         */
        cicCheckInterval,

        /**
         * The interval for self update check
         */
        selfUpdateInterval,

        /**
         * The interval in minutes for battery periodic monitoring
         */
        batteryCheckInterval,

        /**
         * The policy server URL
         */
        policyURL,

        /**
         * The self update URL
         */
        selfUpdateURL,

        /**
         * The upload URL
         */
        uploadURL,

        /**
         * The retry timeout
         */
        retryTimeout,

        /**
         * The request timeout
         */
        requestTimeout,

        /**
         * The max log size
         */
        maxlogSize,

        /**
         * The max oem log size
         */
        maxOemlogSize,

        /**
         * Minimum battery level
         */
        minBatteryLevel,

        /**
         * The log validity period
         */
        logValidityPeriod,

        /**
         * Max number of pending log files
         */
        maxPendingLogFiles,

        /**
         * Max database size
         */
        maxDbSize,

        /**
         * Max backup index
         */
        maxBackupIndex,

        /**
         * Customer name
         */
        customerName,

        /**
         * The URL to upload the usagelog
         */
        usageLogUploadURL,

        /**
         * The data usage check interval in minutes
         */
        dataUsageCheckInterval,

        /**
         * The wifi status check interval
         */
        wifiStatusCheckInterval,

        /**
         * The app usage monitor interval
         */
        appUsageMonitorInterval,

        /**
         * The interval between wifi connect and disconnect changes
         */
        eventStormWiFiConnectDisconnectChangeInterval,
        
        /**
         * The time duration for checking wifi storm
         */
        eventStormWiFiConnectionChangeCheckDuration,
        
        /**
         * The min no of occurrences to constitute wifi storm
         */
        eventStormWiFiConnectionChangeCheckOccurence,

        /**
         * The time duration for checking power storm
         */
        eventStormPowerConnectionChangeCheckDuration,

        /**
         * The min no of occurrences to constitute power storm
         */
        eventStormPowerConnectionChangeCheckOccurence,

        /**
         * Whether to take action for storm events
         */
        eventStormActionNotification,

        /**
         * The time duration for checking BT storm
         */
        eventStormBTConnectionChangeCheckDuration,

        /**
         * The min no of occurrences to constitute BT storm
         */
        eventStormBTConnectionChangeCheckOccurrence,

        /**
         * The time duration for checking GPS storm
         */
        eventStormGPSConnectionChangeCheckDuration,

        /**
         * The min no of occurrences to constitute GPS storm
         */
        eventStormGPSConnectionChangeCheckOccurrence,

        /**
         * Read by isNewCaptureEnabled.
         */
        enableNewCapture
    }
}
