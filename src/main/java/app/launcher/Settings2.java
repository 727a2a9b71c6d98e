/*
 * Declares two enums of named constants, one for card kinds and one for setting keys; the class
 * holds no state or behavior.
 */
package app.launcher;

public final class Settings2 {
    /**
     * Card kinds, in ordinal order from homePage at 0 to mostUsedAppsCommunityCard at 5.
     */
    public enum CardType{
        homePage,
        deviceHealthCard,
        powerCard,
        dataCard,
        mostUsedAppsCard,
        mostUsedAppsCommunityCard

    }

    /**
     * Renaming a constant changes its name() text, and inserting or reordering constants shifts
     * ordinal() values; any code that stores or compares either would see the change.
     */
    public enum SettingKey{
        usageLogUploadInterval,
        usageLogUploadURL,
        bearer,
        userUsageLogging,
        customerName,
        screenTimeoutThreshold,
        batteryChargeColor,
        batteryDischargeColor,
        internalStorageUsedThreshold,
        batteryDrainFastThreshold,
        batteryForegroundThreshold,
        batteryDiagnosticRule,
        cellLocationRetrieval,
        signalLevelThreshold,
        malwareDetectionUrl,
        malwareDetectionServerTimeout,
        malwareScanAppPackageName,
        firstDayOfBilling,
        realCapacity,
        billingPlan,
        dataPlanThreshold,
        addedMobileData4Test,
        startCheckMobileDataWarning,
        mdInstalledTime,
        batteryWarmThreshold,
        batteryHotThreshold,
        batteryHealthIndexCheckURL,
        communityInfoURL,
        communityInfoDownloadInterval,
        operatorBannerDownloadInterval,
        serviceNoticeDownloadInterval,
        socialShareMessageDownloadInterval,
        recommAppsDownloadInterval,
        recommExprDownloadInterval,
        videoIntroDownloadInterval,
        mobieRestoreRequestUrl,
        lock_supported_models
    }
}
