/*
 * Singleton queue of report zips awaiting upload, filled at construction from the zips already in
 * the app's files directory. createReport assembles a new report. Unless the type is feedback-only
 * or backup, it dumps the logging database first. It then gathers the files for the type and
 * writes them, with the database when included, into a zip named after the report time. Finally it
 * queues the zip and deletes the transient inputs. Queueing goes through enqueueLogFile, which
 * applies the size check and the pending-file cap using the AbstractDataStore helpers.
 */
package app.launcher;

import android.content.Context;
import android.net.Uri;

import app.launcher.ReportEnums.ReportType;
import app.launcher.ReportEnums.UploadType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * DataStore class manages the Queue of usage log reports to be uploaded.
 * The queue is initialized with the existing reports from the store.
 *
 */
public final class UsageLogDataStore extends AbstractDataStore {

    private static UsageLogDataStore instance; // singleton

    /**
     * Returns a single instance of UsageLogDataStore.
     */
    public static synchronized UsageLogDataStore getInstance(Context mContext) {
        if (instance == null) {
            instance = new UsageLogDataStore(mContext);
        }
        return instance;
    }

    /**
     * Private Constructor to implement singleton pattern
     *
     * @param mContext of the service or activity
     */
    private UsageLogDataStore(Context mContext) {
        this.context = mContext;
        loadExistingReports();
    }

    /**
     * Initializes the upload queue. Load the existing usage logs from store
     */
    private void loadExistingReports() {
        final File privateFileDir = context.getFilesDir();
        // Backup zips are not matched here, so they are not reloaded after a restart.
        for (String file : privateFileDir.list()) {
            if (file.endsWith("usageReport.zip")
                    || file.endsWith("errorReport.zip")
                    || file.endsWith("errorOnlyReport.zip")) {
                File f = new File(privateFileDir, file);
                enqueueLogFile(new LogFile(Uri.parse(f.getAbsolutePath())));
            }
        }

    }

    /**
     * Add the given log file to be uploaded
     *
     * @param logFile log file to be uploaded
     * @return true if the log file is successfully enqueued, else false.
     */
    public boolean enqueueLogFile(LogFile logFile) {
        // Files that fail isLogFileValid are not queued. When the queue is at AppConfig's maximum,
        // the oldest entry is first deleted from both queue and disk: with a cap of 5 and 5
        // queued, one goes and the new one brings the count back to 5. Names without a numeric
        // prefix, such as backup zips, are never chosen as the oldest.
        boolean enqueued = false;
        if (isLogFileValid(logFile.getPath())) {
            if (logQueue.size() >= AppConfig.getMaxPendingLogFiles()) {
                deleteOldest();
            }
            logQueue.add(logFile);
            enqueued = true;
        }
        return enqueued;
    }

    public boolean createReport(ReportType reportType, UploadType uploadType) {
        Logger.i("UsageLogDataStore", "creating new " + reportType.name());
        boolean success = true;
        try {

            List<PayloadFile> payloadList = new ArrayList<PayloadFile>();

            long timestamp = System.currentTimeMillis();
            String reportName = buildFileName(reportType, timestamp);
            final File file = new File(context.getFilesDir(), reportName);

            ReportBuilder zipBuilder = new ReportBuilder(context);

            final ArrayList<File> logFiles = new ArrayList<File>();

            // feedback does not need db
            if (reportType != ReportType.ERROR_REPORT_FEEDBAK_ONLY && reportType != ReportType.BACKUP_MOBIE) {

                // dump all datas from logging db on demand
                DbUploader.getInstance().setCurrentUploadTime(timestamp);
                // Device static data is saved to LogAgent before the dump.
                registerLogListener();
                // A failed dump leaves success false, which skips file collection, the zip and the
                // queueing.
                success = DbUploader.getInstance().uploadDb(context, timestamp);
                // process log file payload
                String dbPath = DbUploader.getInstance().getDbPath(context);

                if (success) {
                    payloadList.add(new PayloadFile(dbPath, "sqlite"));
                }
            }

            if (success) {
                // USAGE_LOG_DB_ONLY carries only the database; every other type also adds the
                // files collectFiles gathers.
                if (reportType != ReportType.USAGE_LOG_DB_ONLY) {
                    // get all log files according to report type
                    collectFiles(reportType, logFiles);

                    if (logFiles.size() < 1) {
                        Logger.i("UsageLogDataStore", "no log file found!");
                    } else {
                        for (File log : logFiles) {
                            payloadList.add(new PayloadFile(log.getAbsolutePath(),
                                    log.getName()));
                        }
                    }
                }

                // build the zip file
                success = zipBuilder.writeZip(payloadList, timestamp, uploadType, file);
            }

            if (success) {
                // Add file into upload queue
                LogFile mLogFile = new LogFile(Uri.parse(file.getAbsolutePath()));
                // Records the report's time as the last upload time before queueing; this happens
                // even if enqueueLogFile then rejects the file.
                updateLastUploadTime(mLogFile);
                enqueueLogFile(mLogFile);
            }

            if (success) {
                // report stored, clean up the collected files
                if (reportType != ReportType.USAGE_LOG_DB_ONLY) {
                    // Only log.1.txt, log.2.txt, logcat.txt and feedback.json are removed; policy
                    // files, preferences and backup files stay in place.
                    deleteUploadedFiles(logFiles);
                }
                // The database dump is deleted for every report type that gets this far, including
                // types that never created one.
                DbMaintenance.deleteDb(DbUploader.getInstance().getDbPath(context));
            } else {
                Logger.d("UsageLogDataStore", "loadPayload : fail to store usage log in store for upload");
            }
        } catch (Exception ex) {
            success = false;
            Logger.e("UsageLogDataStore", "loadPayload", ex);
        }
        return success;
    }


    /**
     * Files per type: feedback.json for ERROR_REPORT and ERROR_REPORT_FEEDBAK_ONLY, and every
     * entry of the backup directory for BACKUP_MOBIE. Policy files and shared preferences go into
     * all other types. The private logs and a fresh logcat dump are added only for ERROR_REPORT.
     */
    private void collectFiles(ReportType reportType, ArrayList<File> logFiles) {
        final File privateFileDir = context.getFilesDir();
        for (String file : privateFileDir.list()) {
            if (reportType == ReportType.ERROR_REPORT_FEEDBAK_ONLY || reportType == ReportType.ERROR_REPORT) {
                if (file.equalsIgnoreCase("feedback.json")) {
                    File f = new File(privateFileDir.getAbsolutePath() + File.separator + file);
                    logFiles.add(f);
                }
            }
            if (reportType == ReportType.BACKUP_MOBIE) {
                if (file.equalsIgnoreCase("backup")) {
                    final File backupdir = new File(privateFileDir.getAbsolutePath() + File.separator + file);
                    for (String file_backup : backupdir.list()) {
                        File f_backup = new File(backupdir.getAbsolutePath() + File.separator + file_backup);
                        logFiles.add(f_backup);
                    }
                }
            }
        }
        if (reportType != ReportType.ERROR_REPORT_FEEDBAK_ONLY && reportType != ReportType.BACKUP_MOBIE) {

            // policy files
            LogFileCollector.collectPolicyFiles(context, logFiles);
            // log files and logcat
            if (reportType == ReportType.ERROR_REPORT) {
                LogFileCollector.collectLogFiles(context, logFiles);
                LogFileCollector.collectLogcat(context, logFiles);
            }
            // shared preferences
            LogFileCollector.collectSharedPrefs(context, logFiles);
        }
    }

    private void deleteUploadedFiles(ArrayList<File> logFiles) {
        for (File f : logFiles) {
            if ((f.getName().equalsIgnoreCase("log.1.txt")
                    || f.getName().equalsIgnoreCase("log.2.txt")
                    || f.getName().equalsIgnoreCase("logcat.txt")
                    || f.getName().equalsIgnoreCase("feedback.json")) && f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Names start with the epoch milliseconds so that parseTimestamp and updateLastUploadTime can
     * read the time back: 12345 with ERROR_REPORT gives "12345.errorReport.zip". Backup names use
     * the account username instead.
     */
    private String buildFileName(ReportType reportType, long timestamp) {
        if (reportType == ReportType.USAGE_LOG || reportType == ReportType.USAGE_LOG_DB_ONLY) {

            return timestamp + "." + "usageReport.zip";

        } else if (reportType == ReportType.ERROR_REPORT) {

            return timestamp + "." + "errorReport.zip";

        } else if (reportType == ReportType.ERROR_REPORT_FEEDBAK_ONLY) {

            return timestamp + "." + "errorOnlyReport.zip";

        } else if(reportType == ReportType.BACKUP_MOBIE) {

            return ComponentFactory.getComponent(BackupAndRestoreManager.class).getAccountUsername() +"."+ "backupMobie.zip";

        }
        // never reach here by now.
        return null;

    }

    /**
     * Takes the text between the last '/' and the next '.': "/data/files/12345.usageReport.zip"
     * gives 12345. Feedback-only and backup reports are skipped, and a non-numeric prefix is
     * logged and ignored.
     */
    @Override
    public void updateLastUploadTime(LogFile log) {
        // filename should be in the format /<timestamp>.whatever.zip

        String fileName = log.getPath();
        if (fileName.contains("errorOnlyReport.zip") || fileName.contains("backupMobie.zip")) {
            return;
        }
        int idx = fileName.lastIndexOf('/');
        try {
            String timestamp = fileName.substring(idx + 1, fileName.indexOf('.', idx));
            long ts = Long.parseLong(timestamp);
            DbUploader.getInstance().setLastUploadTime(ts);
        } catch (Exception e) {
            Logger.e("UsageLogDataStore", "fail to update lastUploadTime for " + fileName, e);
        }
    }

    private void registerLogListener() {
        final StaticData reportContext = StaticData.fromDevice(context);
        LogAgent.getInstance(context).saveStaticData(reportContext);
    }
}
