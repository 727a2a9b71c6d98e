/*
 * Names result values whose name() serves as a key in the condition context params, as
 * MobieVisitsYesterdayCondition does with mobieVisits.
 */
package app.launcher;

public enum ResultVariable {
    remainDurationAsHours,
    remainStorageAsPercentage,
    currentBatteryTemperature,
    currentBatteryLevel,
    SSID,
    currentLocation,
    defaultLauncher,
    previousLauncher,
    deviceModel,
    appCount,
    preInstalledAppCount,
    preInstalledAppPercentage,
    badAppCount,
    badAppPercentage,
    dlAppCount,
    dlAppPercentage,
    wifiSsidCount,
    level3PermissionCount,
    lowBatteryDays,
    //估计剩余时间
    batteryForecast,
    //垃圾文件大小
    cacheSize,
    /**
     * Written by MobieVisitsYesterdayCondition as text, only when the install predates yesterday.
     */
    mobieVisits,

    /**
     * 推荐应用的名字
     */
    recAppName,

    /**
     * 推荐应用的图标
     */
    recAppIcon,

    level3AppCount,
    level3AppPercentage,

    mobieGramNotificationCount,

    onBoardRecAppName,
    onBoardRecAppIcon,
    ;
}
