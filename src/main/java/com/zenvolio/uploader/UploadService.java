/*
 * Builds report files and uploads the queued files in UsageLogDataStore. onHandleIntent drops
 * intents when the widget database is unavailable or an update is required, then branches on the
 * action: most branches ask the store to create a report of a chosen type and, only if that
 * succeeds, upload when a gate allows it. uploadLogs sends files head-first and stops at the first
 * failure, leaving the rest for a later retry action. The gates are canUploadNow, based on
 * UploadConfig and the time since the last success, and isConnectivityOk.
 */
package com.zenvolio.uploader;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.launcher.CMUtil;
import app.launcher.AppConfig;
import app.launcher.ComponentFactory;
import app.launcher.PolicyManager2;
import app.launcher.DbUploader;
import app.launcher.DeviceInfoUtil;
import app.launcher.LogFile;
import app.launcher.LogUploader;
import app.launcher.Logger;
import app.launcher.NetworkUtils2;
import app.launcher.PreferencesManager;
import app.launcher.ReportEnums;
import com.google.common.collect.Sets;
import app.launcher.StringUtils;
import app.launcher.UploadConfig;
import app.launcher.UsageLogDataStore;
import app.launcher.WidgetService;

import java.util.Date;
import java.util.HashSet;

public class UploadService extends IntentService {
    private static final String LOG_TAG = "UploadService";
    private Context appContext = null;

    /**
     * Static, so the value computed in onCreate persists across service instances in the process;
     * only the usage-report branch reads it. The 6*60 minute default gives 360 * 60 * 1000 =
     * 21,600,000 ms, i.e. 6 hours.
     */
    private static long uploadIntervalMs = 0;


    public UploadService() {
        super("UploadService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.v(LOG_TAG, "onCreate");

        appContext = this;

        try {
            uploadIntervalMs = PolicyManager2.getInstance().getPolicyStore()
                    .getInt("mobileMD", "usageLogUploadInterval", 6 * 60) * 60 * 1000;
        } catch (Exception e) {
            Logger.w(LOG_TAG, "get policy failed: " + e.getLocalizedMessage());
            // Fallback when the policy lookup throws is 24 hours, 86,400,000 ms, longer than the
            // 6-hour default.
            uploadIntervalMs = 24 * 60 * 60 * 1000;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(LOG_TAG, "UploadService destroying");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed; a null intent
        // delivered then is ignored by onHandleIntent.
        return START_STICKY;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        WidgetService ws = ComponentFactory.getComponent(WidgetService.class);
        if (!ws.isAvailable()) {
            // DB not ready yet
            Logger.e(LOG_TAG, "db is not ready yet.  Ignoring: " + intent);
            return;
        }

        String action = intent.getAction();
        Logger.i(LOG_TAG, "onHandleIntent: new action: [" + action + "]");

        try {

            if (CMUtil.isUpdateRequired(this)) {
                /* Skip upload if current client version is very old */
                Logger.w(LOG_TAG, "current client version is very old, don't upload log");
                return;
            }
        } catch (Exception e) {
            // A throwing version check also drops the intent, so no report is created and no
            // upload is attempted.
            Logger.w(LOG_TAG, "get policy failed: " + e.getLocalizedMessage());
            return;
        }

        // Get feedbacktype flag as per intent.
        int feedBackTypeCode = intent.getIntExtra("feedbackType",
                FeedbackType.NORMAL.getCode());
        // The code defaults to NORMAL (0) when the extra is absent and is consulted only by the
        // error-report branch.
        Logger.d(LOG_TAG, "feedbackType: " + feedBackTypeCode);

        if ("com.zenvolio.action.UPLOAD_Backup".equals(action)) {

            ReportEnums.ReportType reportType = ReportEnums.ReportType.BACKUP_MOBIE;
            ReportEnums.UploadType uploadType = ReportEnums.UploadType.isBackupUpload;

            // Upload runs only when createReport returns true and canUploadNow allows it;
            // otherwise queued files wait for a later retry action.
            if (UsageLogDataStore.getInstance(appContext).createReport(reportType, uploadType)) {
                if (canUploadNow()) {
                    uploadLogs();
                }
            }

        } else if ("com.zenvolio.action.UPLOAD_ErrRpts".equals(action)) {
            // Without logs only the feedback part of the error report is sent.
            boolean sendLogsWithErrRpts = intent
                    .getBooleanExtra("sendLogsWithErrRpts", true);
            Logger.d(LOG_TAG, "sendLogsWithErrRpts value is: " + sendLogsWithErrRpts);

            ReportEnums.ReportType reportType = sendLogsWithErrRpts ? ReportEnums.ReportType.ERROR_REPORT
                    : ReportEnums.ReportType.ERROR_REPORT_FEEDBAK_ONLY;
            ReportEnums.UploadType uploadType = ReportEnums.UploadType.isDefaultUpload;

            // Code 1 selects general feedback and 2 onboarding feedback; any other code, including
            // 0, keeps the default upload type.
            if (feedBackTypeCode == FeedbackType.GENERAL_FEEDBACK.getCode()) {
                uploadType = ReportEnums.UploadType.isGeneralFeedBack;
            } else if (feedBackTypeCode == FeedbackType.ONBOARD_FEEDBACK.getCode()) {
                uploadType = ReportEnums.UploadType.isOnBoardFeedBack;
            }

            if (UsageLogDataStore.getInstance(appContext).createReport(reportType, uploadType)) {
                if (canUploadNow()) {
                    uploadLogs();
                }
            }

        } else if ("com.zenvolio.action.UPLOAD_UsageRpts".equals(action)) {
            // Time since the last rotation; a missing preference reads as 0, so the difference
            // equals the current epoch time and passes the interval check.
            long usageLogUploadDelayMs = System.currentTimeMillis()
                    - ComponentFactory.getComponent(PreferencesManager.class).getPreferences("Upload")
                            .getLong("lastUsageLogRotateTime", 0);

            if (usageLogUploadDelayMs < 0) {
                // system time was set back before the last rotation
                Logger.d(LOG_TAG,
                        "usageLogUpload skipped: " + usageLogUploadDelayMs + ". "
                                + "It is future time, will reset last usageLog upload Time ");
                ComponentFactory
                        .getComponent(PreferencesManager.class)
                        .getPreferences("Upload")
                        .edit()
                        .putLong("lastUsageLogRotateTime",
                                System.currentTimeMillis())
                        .apply();

            } else if (usageLogUploadDelayMs < (uploadIntervalMs * 2 / 3)) {
                Logger.d(LOG_TAG, "usageLogUpload skipped: within "
                        + (usageLogUploadDelayMs / 1000 / 60 / 60) + "hours of last upload");

            } else {
                // perform the usage log upload
                ReportEnums.ReportType reportType = isUsageUploadEnabled() ? ReportEnums.ReportType.USAGE_LOG
                        : ReportEnums.ReportType.USAGE_LOG_DB_ONLY;
                ReportEnums.UploadType uploadType = ReportEnums.UploadType.isDailyUpload;

                if (UsageLogDataStore.getInstance(appContext).createReport(reportType, uploadType)) {
                    // The rotation time moves only after createReport succeeds, so a failed
                    // creation can be tried again on the next request without waiting out the
                    // interval.
                    ComponentFactory.getComponent(PreferencesManager.class).getPreferences("Upload")
                            .edit()
                            .putLong("lastUsageLogRotateTime",
                                    System.currentTimeMillis())
                            .apply();
                    if (canUploadNow()) {
                        uploadLogs();
                    }
                }
            }

        } else if ("com.zenvolio.action.UPLOAD_Retry".equals(action)
                // the monitors that ActiveCapture enables send these to retry the queue
                || "com.zenvolio.action.CONNECT".equals(action) || "com.zenvolio.action.POWERON".equals(action)) {
            // These actions create no report; they only drain files already queued, subject to
            // canUploadNow.
            if (canUploadNow()) {
                uploadLogs();
            }

        } else if ("com.zenvolio.action.UPLOAD_UsageRpts_BedTime".equals(action)) {
            // The bedtime, first and one-hour branches use isConnectivityOk instead of
            // canUploadNow, so the timeout since the last success does not apply to them.
            if (isConnectivityOk()) {
                uploadLogs();
            }

        } else if ("com.zenvolio.action.UPLOAD_UsageRpts_Wifi".equals(action)) {
            // This branch uploads with no gate at all.
            uploadLogs();

        } else if ("com.zenvolio.action.UPLOAD_UsageRpts_First".equals(action)) {

            ReportEnums.ReportType reportType = ReportEnums.ReportType.USAGE_LOG_DB_ONLY;
            ReportEnums.UploadType uploadType = ReportEnums.UploadType.isFirstTimeUpload;

            if (UsageLogDataStore.getInstance(appContext).createReport(reportType, uploadType)) {
                if (isConnectivityOk()) {
                    uploadLogs();
                }
            }

        } else if ("com.zenvolio.action.UPLOAD_UsageRpts_1Hour".equals(action)) {
            ReportEnums.ReportType reportType = ReportEnums.ReportType.USAGE_LOG;
            ReportEnums.UploadType uploadType = ReportEnums.UploadType.isOneHourLateUpload;

            if (UsageLogDataStore.getInstance(appContext).createReport(reportType, uploadType)) {
                if (isConnectivityOk()) {
                    uploadLogs();
                }
            }
        }
    }

    /**
     * Drains the queue head-first: each file is uploaded, and only a return code of 1 deletes it
     * and records the success time. Any other code stops the loop with the failed file still at
     * the head, preserving order for the next attempt.
     */
    private void uploadLogs() {
        Logger.d(LOG_TAG, "doUploadLog");

        Logger.i(LOG_TAG, "Now can uploadLogs");

        UsageLogDataStore ds = UsageLogDataStore.getInstance(appContext);
        int sz = ds.size();

        if (sz >= 1) {
            Logger.i(LOG_TAG, "Queue size for Upload: " + sz);
            String url = AppConfig.getUploadProcessorUrl();
            LogFile logFile = null;
            LogUploader uploader = new LogUploader();

            while ((logFile = ds.peekHead()) != null) {
                int returnCode = uploader.upload(logFile, url);
                Logger.d(LOG_TAG, "Uploading file: " + logFile.getPath() + " http returnCode = "
                        + returnCode);
                if (returnCode == 1) {
                    ds.deleteLogFile(logFile);
                    DbUploader.getInstance().setLastUploadSuccessTime((new Date()).getTime());
                } else {
                    Logger.d(LOG_TAG, "Upload failed, returning");
                    return;
                }
            }

            Logger.d(LOG_TAG, "================== end: processing store ");
        }
    }


    /**
     * Reads a comma-separated device id list from policy with whitespace removed and, after
     * normalizeList, returns true if it contains "ALL" or this device's id; an empty list yields
     * false. Example: "ALL, abc" becomes "ALL,abc" and returns true.
     */
    private boolean isUsageUploadEnabled() {
        String deviceIdListStr = PolicyManager2.getInstance().getPolicyStore()
                .getString("dataCapture", "usageUploadWithLogDeviceIdList", "")
                .replaceAll("\\s+", "");
        if (!deviceIdListStr.equals("")) {
            HashSet<String> deviceIdList = Sets.newHashSet(StringUtils.normalizeList(
                    deviceIdListStr).split(","));
            if (deviceIdList.contains("ALL")) {
                return true;
            }

            String ssid = DeviceInfoUtil.getDeviceId(appContext);
            if (ssid != null) {
                if (deviceIdList.contains(ssid)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Checks if is wi fi only.
     * 
     * @return true, if is wi fi only
     */
    private boolean isWifiOnly() {
        // The value returned is UploadConfig.isUploadAllowed, the same flag canUploadNow checks
        // first.
        return UploadConfig.getInstance(appContext).isUploadAllowed();
    }

    /**
     * True when isWifiOnly is true, or when some network is available while Wi-Fi is not
     * connected; false otherwise, including when Wi-Fi is connected and isWifiOnly is false.
     */
    private boolean isConnectivityOk() {

        boolean connectivityOk = true;

        if (isWifiOnly()) {
            connectivityOk = true;
            Logger.d(LOG_TAG, "isWiFiOnly() true");
        } else if (NetworkUtils2.isNetworkAvailable(appContext)
                && !NetworkUtils2.isWifiConnected(appContext)) {
            connectivityOk = true;
            Logger.d(LOG_TAG, "Connectivity true");
        } else {
            connectivityOk = false;
            Logger.d(LOG_TAG, "Connectivity false");
        }

        return connectivityOk;
    }

    /**
     * True at once when the config allows upload. Otherwise it needs a non-negative last success
     * time, an available network with Wi-Fi not connected, and at least getWifiTimeout whole hours
     * since the last success. Example: a success 30 hours ago with a timeout of 24 gives 30 >= 24,
     * so true; 23.9 hours truncates to 23 and gives false.
     */
    private boolean canUploadNow() {
        boolean canUpload = false;
        boolean continueToCheckTimeout = true;
        UploadConfig cfg = UploadConfig.getInstance(appContext);

        if (cfg.isUploadAllowed()) {
            canUpload = true;
            continueToCheckTimeout = false;
        }

        if (continueToCheckTimeout) {
            DbUploader dbUploader = DbUploader.getInstance();

            // We will do the upload only if we have a successful upload prior to this and the WiFi
            // is unavailable.
            long lastUploadSuccessTime = dbUploader.getLastUploadSuccessTime();
            if (lastUploadSuccessTime >= 0
                    && NetworkUtils2.isNetworkAvailable(appContext)
                    && !NetworkUtils2.isWifiConnected(appContext)) {

                int wifiTimeoutInHour = cfg.getWifiTimeout();
                long now = (new Date()).getTime();

                long diffInHour = (now - lastUploadSuccessTime) / (1000 * 60 * 60);
                Logger.d(LOG_TAG, "checkIfCanUpload, diffHours : " + diffInHour);

                if (diffInHour >= wifiTimeoutInHour) {
                    canUpload = true;
                }

            } else {
                canUpload = false;
            }
        }

        return canUpload;
    }

    /**
     * Codes match the integer "feedbackType" intent extra: NORMAL 0, GENERAL_FEEDBACK 1,
     * ONBOARD_FEEDBACK 2.
     */
    public enum FeedbackType {
        NORMAL(0), GENERAL_FEEDBACK(1), ONBOARD_FEEDBACK(2);

        private int code;


        FeedbackType(int code) {
            this.code = code;
        }


        public int getCode() {
            return code;
        }
    }
}
