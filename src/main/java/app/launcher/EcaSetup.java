/*
 * Brings up the event-condition-action machinery in a fixed sequence. Alarms and listeners are set
 * up first, then every event schedule is cleared and rebuilt through one EventProducer. The engine
 * is then initialized with the md_eca raw resource, and last each condition and action class is
 * registered in PluginRegistry under a string key. initialize drives the whole sequence, while
 * registerRules only fills the registry and is public, so it can also be called on its own. The
 * registrations go into the object returned by PluginRegistry.getInstance, not into anything this
 * class keeps, so they outlive the EcaSetup instance that made them.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.cm.eca.event.EventProducer;
import com.zenvolio.mobilemd.R;

/**
 * Has no fields; each helper it uses is created inside the method that needs it. Calling
 * initialize on a reused instance therefore behaves the same as on a fresh one.
 */
public class EcaSetup {

    /**
     * Each step runs in the written order and starts only after the previous call returns. An
     * exception from an early step skips scheduling, engine setup and plugin registration alike.
     * Only the producer and the engine are given the context.
     */
    public void initialize(Context context) {
        // Takes no context argument, unlike the producer and engine calls below. The alarm
        // registrar is created, used once and dropped.
        new ECAEventRegister().scheduleAlarms();
        // Runs after alarm scheduling and before the producer touches any event schedule; like the
        // line above, it is given no context and keeps no reference to the registry it creates.
        new EventListenerRegistry().registerListeners();

        // One producer instance serves both the clearing call and the rescheduling call that
        // follow.
        EventProducer producer = new EventProducer();
        // Clears every previously scheduled event before scheduling them again, so a new start of
        // the app does not leave stale or doubled schedules behind. initialize runs once a
        // process: the engine refuses a second initialize.
        producer.unscheduleAll(context);
        // Runs only after unscheduleAll has returned, so the schedules it creates are not removed
        // by that clearing step.
        producer.scheduleAll(context);

        // Receives the raw resource id of the rule file together with the context. This happens
        // before registerRules in this method, so work done during this call cannot see the
        // plugins registered below unless registerRules was already called earlier in the process.
        EcaEngine.initialize(context, R.raw.md_eca);

        // Registration comes last, after the schedules are rebuilt and the engine is set up. Any
        // plugin lookup made before this line returns finds only what was registered earlier, so
        // moving this call changes which keys exist at engine setup.
        registerRules();
    }

    /**
     * Maps each string key to a plugin class in two builder chains, conditions first and actions
     * second. Each register call returns an object that takes the next call, so one statement
     * covers a whole group. Only classes are passed, so no plugin instance is created here. Many
     * keys differ from their class, for example "MalwarePreScreen" maps to PackageAddedCondition,
     * "SetBedTimeAction" to OpenLocationSetupAction and "ClearMobieAsLauncherAction" to
     * LaunchOnBoardAction. Trace a rule by its key, not by a class name.
     */
    public void registerRules() {
        // All calls below write into this one registry object. To add a plugin, append a register
        // call to the matching chain. The key string is stored exactly as written, so spellings
        // such as "MobieNotLaunchedCondition", "RatingMoibeAction" and "CustomziedDialogPopAction"
        // are part of the key. Renaming one means changing each place that uses the old string.
        // The action classes in this package, such as AppScanAction, AppPermissionCheckAction,
        // AggregationTaskTriggerAction and ActivityRecognitionAction, are registered under keys
        // equal to their class names.
        PluginRegistry registry = PluginRegistry.getInstance();
        // Condition Plugin Registration
        registry.registerCondition("AppRemoveCondition", AppRemoveCondition.class)
                .registerCondition("BatteryNextChargeWindowCondition", BatteryNextChargeWindowCondition.class)
                .registerCondition("BatteryRemainingTimeCondition", BatteryRemainingTimeCondition.class)
                .registerCondition("MalwareCheck", MalwareCheckCondition.class)
                .registerCondition("MalwareScanResultCheck", MalwareResultCondition.class)
                .registerCondition("MalwarePreScreen", PackageAddedCondition.class)
                .registerCondition("PowerStatusCondition", PowerStatusCondition.class)
                .registerCondition("DeviceStateCondition", DeviceStateCondition.class)
                .registerCondition("UserDRMEnabledCondition", UserDrmEnabledCondition.class)
                .registerCondition("HighBatteryTemperatureCondition", HighBatteryTemperatureCondition.class)
                .registerCondition("WifiConnectivityCondition", WifiConnectivityCondition.class)
                .registerCondition("NotificationExistenceCondition", NotificationExistenceCondition.class)
                .registerCondition("BatteryDrainFastCondition", BatteryDrainIdleCondition.class)
                .registerCondition("LowBatteryCheckStatesCondition", LowBatteryCheckStatesCondition.class)
                .registerCondition("KnownLocationCondition", KnownLocationModeCondition.class)
                .registerCondition("DataPlanAssessCondition", DataPlanAssessCondition.class)
                .registerCondition("UserDRMEnabledCondition", UserDrmEnabledCondition.class)
                .registerCondition("BatteryLevelBetweenCondition", BatteryLevelBetweenCondition.class)
                .registerCondition("LearningDataCondition", ElapsedDaysCondition.class)
                .registerCondition("LocationChangeCheckCondition", LocationChangeCaptureCondition.class)
                .registerCondition("WifiDisabledCondition", WifiDisabledCondition.class)
                .registerCondition("MalwareNotificationExistanceCondition", MalwareDetectedCondition.class)
                .registerCondition("ThreeHourNotificationNotSentCondition", ForgetToChargeCondition.class)
                .registerCondition("DateTimeMatchCondition", DayOfWeekCondition.class)
                .registerCondition("MobileDataUsageCheckCondition", DataUsageCondition.class)
                .registerCondition("MobieNotLaunchedCondition", OnboardingReminderCondition.class)
                .registerCondition("LocationChangeStatusCondition", LocationChangeStatusCondition.class)
                .registerCondition("BatteryLevelChangedCondition", BatteryLevelDeltaCondition.class)
                .registerCondition("LocationProfileChangedCondition", LocationProfileChangedCondition.class)
                .registerCondition("DbPurgeOnRebootCondition", ElapsedTimeCondition.class)
                .registerCondition("UploadTriggerMoreThanTimeCondition", UploadFrequencyCondition.class)
                .registerCondition("HomeScreenOnBoardReminderCondition", HomeScreenOnBoardCondition.class)
                .registerCondition("HomeScreenUserCondition", HomeScreenUserCondition.class)
                .registerCondition("LauncherHomeScreenCondition", LauncherHomeScreenCondition.class)
                .registerCondition("MalwareCheckCondition", MalwareStatusCheckCondition.class)
                .registerCondition("BedTimeSettingCheckCondition", BedTimeSettingCheckCondition.class)
                .registerCondition("LocationNotOptimizeCondition", LocationOptimizeCondition.class)
                .registerCondition("OnboardShowDialogCheckCondition", OnboardShowDialogCheckCondition.class)
                .registerCondition("MessageShownOnceCheckCondition", MessageShownOnceCheckCondition.class)
                .registerCondition("MobieVisitsYesterdayCondition", MobieVisitsYesterdayCondition.class)
                .registerCondition("ExpressionCustomizationNumCondition", ExpressionCustomizationNumCondition.class)
                .registerCondition("HomeScreenKeptDurationCondition", HomeScreenKeptDurationCondition.class)
                .registerCondition("RecommendAppFoundCondition", PackageInstalledCondition.class)
                .registerCondition("ClientTimeCondition", DateTimeCondition.class)
                .registerCondition("LowBatteryKeepCondition", DaysVisitedCondition.class)
                .registerCondition("CurrentBatteryLevelCondition", CurrentBatteryLevelCondition.class)
                .registerCondition("PreInstalledAppPercentageCondition", PreInstalledAppPercentageCondition.class)
                .registerCondition("UploadIsOptedInCondition", UploadOptInCondition.class)
                .registerCondition("RemoteMessageShownOnceCheckCondition", RemoteMessageShownOnceCheckCondition.class)
                .registerCondition("ScreenOnCheckCondition", ScreenStateCondition.class)
                .registerCondition("WifiStateCheckCondition", WifiStatusCondition.class)
                .registerCondition("LocationAddressUsedCondition", FeatureEnabledCondition.class)
                .registerCondition("GeofenceLocationChangeCheckCondition", GeofenceLocationChangeCheckCondition.class)
                .registerCondition("LocationAddrForSharedSsidCondition", LocationAddrForSharedSsidCondition.class)
                .registerCondition("LocationAddrBySsidCondition", LocationAddrBySsidCondition.class)
                .registerCondition("LocationServiceDisabledCondition", NegatedStateCondition.class)
                .registerCondition("LocationAddrByUsageCondition", LocationAddrByUsageCondition.class)
                .registerCondition("LocationLearningAlertCondition", LocationLearningAlertCondition.class)
                .registerCondition("NoLocationWifiMappedCondition", NoLocationWifiCondition.class)
                .registerCondition("WifiScanningStateCheckCondition", WifiScanningCondition.class)
                .registerCondition("AddressConfiguredCondition", LocationEntryCondition.class)
                .registerCondition("LocationServiceModeNotSetCondition", WifiNotSsidCondition.class);
        // Action Plugin Registration
        registry.registerAction("EventGeneratorAction", EventBroadcastAction.class)
                .registerAction("MalwareExceptionAction", MalwareExceptionAction.class)
                .registerAction("NotificationAction", NotificationAction.class)
                .registerAction("UpdateDataPlanAlertAction", UpdateDataPlanAlertAction.class)
                .registerAction("RemoveAlertAction", RemoveAlertAction.class)
                .registerAction("ScheduleNetworkConnectedAction", EnableNetworkChangeReceiverAction.class)
                .registerAction("SaveLowBatteryDeviceStateAction", UsageAdvAction.class)
                .registerAction("RestoreLowBatteryDeviceStateAction", RevaluateOnDisconnectAction.class)
                .registerAction("DailyAggregaterTaskAction", DailyAggregationAction.class)
                .registerAction("DailyDbPurgeAction", DailyDbPurgeAction.class)
                .registerAction("ForgetToChargeDispatchEventAction", ForgetToChargeDispatchEventAction.class)
                .registerAction("GetRemainingHoursAction", GetCurrentBatteryLevelAction.class)
                .registerAction("LowBatteryNotificationAction", LowBatteryNotificationAction.class)
                .registerAction("AggregationTaskTriggerAction", AggregationTaskTriggerAction.class)
                .registerAction("ApplicationUpgradeAction", ApplicationUpgradeAction.class)
                .registerAction("SaveAppUsageDataAction", SaveAppUsageDataAction.class)
                .registerAction("UploadUsageLogAction", UploadUsageLogAction.class)
                .registerAction("PersistActivityLogAction", PersistActivityLogAction.class)
                .registerAction("MalwareTickerAction", MalwareTickerAction.class)
                .registerAction("ApplyUserProfileAction", ApplyUserProfileAction.class)
                .registerAction("UpdateStickyNotificationAction", UpdateStickyNotificationAction.class)
                .registerAction("ActivityRecognitionAction", ActivityRecognitionAction.class)
                .registerAction("CollectionReFetchAction", AppCategoryRequestAction.class)
                .registerAction("AppPermissionCheckAction", AppPermissionCheckAction.class)
                .registerAction("RunAvatarTask", InitAvatarTasksAction.class)
                .registerAction("UploadUsageLogWiFiAction", UploadUsageLogWifiAction.class)
                .registerAction("ScheduleUploadUsageLogAction", ScheduleUploadUsageLogBedTimeAction.class)
                .registerAction("UploadUsageLogBedTimeAction", UploadUsageLogBedTimeAction.class)
                .registerAction("UploadEventTriggerTimeStoreAction", UploadEventTriggerTimeStoreAction.class)
                .registerAction("AppDataUsageCheckAction", AppDataUsageCheckAction.class)
                .registerAction("UploadUsageLogAtFirstInstallAction", UploadUsageLogAtFirstInstallAction.class)
                .registerAction("SaveLauncherAppsDataAction", SaveLauncherAppsDataAction.class)
                .registerAction("DefaultLauncherCheckAction", DefaultLauncherCheckAction.class)
                .registerAction("UploadUsageLogOneHourLateAction", UploadUsageLogOneHourLateAction.class)
                .registerAction("CustomziedDialogPopAction", CustomDialogPopAction.class)
                .registerAction("AppScanAction", AppScanAction.class)
                .registerAction("ClearCacheAction", ClearCacheAction.class)
                .registerAction("SetOnboardPendingEventAction", SetOnboardPendingEventAction.class)
                .registerAction("HomeScreenSelectAction", OpenDefaultLauncherAction.class)
                .registerAction("OnBoardManageAction", OnBoardManageAction.class)
                .registerAction("AppInstallAction", AppInstallAction.class)
                .registerAction("SetBedTimeAction", OpenLocationSetupAction.class)
                .registerAction("OnBoardEventScheduleAction", OnBoardEventScheduleAction.class)
                .registerAction("LauncherTrailStateAction", LauncherTrailStateAction.class)
                .registerAction("GoToLocationAction", OpenLocationPrefsAction.class)
                .registerAction("SaveAndroidAdvertisingIdAction", SaveAndroidAdvertisingIdAction.class)
                .registerAction("ClearMobieAsLauncherAction", LaunchOnBoardAction.class)
                .registerAction("GetDeviceModelAction", ResourceParamsAction.class)
                .registerAction("UpdateShowDialogStatusAction", UpdateShowDialogStatusAction.class)
                .registerAction("SendFeedBackAction", OpenFeedbackAction.class)
                .registerAction("RatingMoibeAction", RatingMoibeAction.class)
                .registerAction("GoToPreferencesAction", OpenSettingsAction.class)
                .registerAction("DeleteClearCacheAction", ResetCacheSizeAction.class)
                .registerAction("RemoteMessageManageAction", RemoteMessageManageAction.class)
                .registerAction("GoToNotificationAction", OpenAlertsAction.class)
                .registerAction("UpdateHealthyStatusAction", UpdatePerformanceStickyAction.class)
                .registerAction("GoToDashBoardAction", GoToDashBoardAction.class)
                .registerAction("GoToAddZoneAction", GoToAddZoneAction.class)
                .registerAction("OpenVideoAction", OpenVideoAction.class)
                .registerAction("GeofenceLocationAddressCheckAction", GeofenceLocationAddressCheckAction.class)
                .registerAction("GeofenceLocationChangeCheckAction", GeofenceLocationChangeCheckAction.class)
                .registerAction("EnableLocationZoneAction", ConfigResetAction.class)
                .registerAction("GoToLocationZoneAction", OpenLauncherAction.class)
                .registerAction("UpdateLocationLearningResultAction", UpdateLocationLearningResultAction.class)
                .registerAction("CheckAndStartMobieAutoAction", CheckAndStartMobieAutoAction.class)
                .registerAction("StartOptInTaskAction", StartOptInTaskAction.class);
    }
}
