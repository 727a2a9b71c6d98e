/*
 * Groups the enum constants that condition classes use as string keys. StateKey names entries
 * written into event context params, ParamKey names policy parameters read from the params map,
 * and two small value enums sit alongside them.
 */
package app.launcher;

public interface ConditionKeys {
    /**
     * These keys are used through name(), so renaming a constant changes the string stored or
     * looked up. For example, state carries the battery state or data-usage text that several
     * conditions put into the context.
     */
    public enum StateKey{
        category,
        subCategory,
        sendOncePerDay,
        state, //device state, maybe used as param for alert log
        priority,
        notifyUI,
        notifyTray,
        forceCleanup,
        scoreCategory,
        score,
        mobileDataConsumePercentageSize,
        learningBtUsage,
        action,
        wifiOffByMD,
        wifiOnByMD,
        activateOnDay,
        activityParas,
        paramNeedLocalization,
        //power optimization
        powerOptimizationMode,
        delay,
        malwarePkgs,
        isForCurrentLauncher,
        clearCacheManually,
        expireTime
    }
    
    public enum AnswerOption {
        Y,N,ALL
    }
    /**
     * Each category constant carries a fixed weight set through the private constructor: 1 for H,
     * 3 for N and 2 for the rest.
     */
    public enum PowerCategory {
        I(2),E(2),N(3),OTHER(2),P(2),H(1);
        
        private final int weight;
        private PowerCategory(int weight) {
            this.weight = weight;
        }
        
    }
    /**
     * Policy parameter names are looked up with name() or toString(), and both give the constant's
     * identifier here since toString is not overridden. A policy that spells a key differently
     * reads as absent.
     */
    public enum ParamKey {
        minTemperature,
        maxTemperature,
        durationAsMinutes,
        durationAsHours,
        durationAsDays,
        remainDurationAsHours,
        minRemainDurationAsHours,
        chargeHappenPercentage,
        minBatteryLevel,
        maxBatteryLevel,
        powerUnplugged,
        isRoaming,
        wifiUsedTimes,
        maxDataUsageThreshold,
        wifiStatus,
        mobileDataStatus,
        locationAccuracy,
        isInSaveBatteryState,
        batteryWillLast,
        minCrashes,
        chargeTimes,
        storageTheshold,
        category,
        expected,
        isReverted,
        currentLocationMode,
        lastLocationMode,
        batteryConsumptionThreshold,
        revaluateOnDisconnect,
        turnOnWiFiState,
        blueToothStatus,
        blueToothConnected,
        blueToothRevertedCount,
        btUseMode,
        notBtUser,
        btUser,
        commutingBtUser,
        btOperation,
        mmdOpenBt,
        mmdCloseBt,
        homeMode,
        officeMode,
        unknownMode,
        otherMode,
        homeEnter,
        homeExit,
        officeEnter,
        officeExit,
        knownEnter,
        knownExit,
        airplaneStatus,
        simStateReady,
        wifiScanFlag,
        /**
         * In BatteryLevelBetweenCondition these two bounds are inclusive. The within flag chooses
         * whether the level must lie inside them (true) or outside them (false).
         */
        batteryReceiverStartUpperBound,
        batteryReceiverStartLowerBound,
        within, // see previous 2 items
        isWiFiConnected,
        minApps,
        forceScan,
        includeMe,
        isEnabled,
        dayOfWeek, // for day of week condition
        onBoardDay,
        xWeekSinceInstallation,
        isLastDailyHighlight,
        operator, // for days-since-first-launch
        key,
        value,
        store,
        packageName,
        step,
        eventName,
        displayMethod,
        homeScreenUser,
        messageId,
        expressionCustomizedNum,
        days,
        dateTime,
        date,
        time,
        showMessageNow,
        mobieVisits,
        currentBatteryLevel,        
        preInstalledAppPercentage,   
        l3appPercentage,
        isScreenOn,
        wifiScanningSetting
    }
}
