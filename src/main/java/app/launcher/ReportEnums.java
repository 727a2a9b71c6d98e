package app.launcher;

/**
 * This class holds the enums used for reporting UsageTracker
 *
 */
public final class ReportEnums {

    /**
     * Used to describe the type of report
     */
    public static enum ReportType {
        /**
         * The names are used as written, including their spelling, in comparisons and log
         * messages.
         */
        USAGE_LOG, USAGE_LOG_DB_ONLY, ERROR_REPORT, ERROR_REPORT_FEEDBAK_ONLY, BACKUP_MOBIE
    }

    /**
     * Used to describe the type of upload
     */
    public static enum UploadType {
        /**
         * Passed through to the report builder; it does not affect which files are collected.
         */
        isFirstTimeUpload, isOneHourLateUpload, isDailyUpload, isGeneralFeedBack,isOnBoardFeedBack, isDefaultUpload, isBackupUpload
    }
}
