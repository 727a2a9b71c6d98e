/*
 * Keeps a thread-safe queue of LogFile entries awaiting upload, plus the helpers subclasses use to
 * manage it. Subclasses add the entries. deleteLogFile takes one out of the queue and deletes its
 * file from disk. deleteOldest picks which one to delete by the epoch number at the start of each
 * file name. isLogFileValid decides what may be queued, and updateLastUploadTime is a hook that
 * does nothing here.
 */
package app.launcher;

import android.content.Context;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractDataStore {
    /**
     * Removal in deleteLogFile relies on LogFile.equals, which LogFile does not override, so only
     * the very same instance matches.
     */
    protected Queue<LogFile> logQueue =
            new LinkedBlockingQueue<LogFile>();

    protected Context context;

    public int size() {
        return logQueue.size();
    }

    /**
     * Reads the digits before the first dot: "12345.errorReport.zip" gives 12345. A name with no
     * dot, or with a non-numeric prefix such as "abc.zip", logs an error and gives -1.
     */
    private long parseTimestamp(String fileName) {
        // file is in format <epoch>.errorReport.zip
        long timestamp = -1;
        int idx = fileName.indexOf(".");
        if (idx == -1) {
            Logger.e("AbstractDataStore", "invalid file name format for error log file: " + fileName);
        } else {
            // pick up the timestamp part
            String timestampPart = fileName.substring(0, idx);
            try {
                timestamp = Long.parseLong(timestampPart);
            } catch(NumberFormatException e) {
                Logger.e("AbstractDataStore", "invalid file name format for error log file: " + fileName + "; " + e.getMessage());
            }
        }
        return timestamp;
    }

    /**
     * A linear scan that keeps the smallest parsed timestamp; entries whose name gives -1 are
     * never chosen. With 300.x.zip, 100.x.zip and 200.x.zip, the 100 entry is removed. If no name
     * parses, file stays null and deleteLogFile returns without doing anything.
     */
    protected void deleteOldest() {
        // find the oldest timestamped file and remove it.
        LogFile file = null;
        long oldestTs = 0;
        for (LogFile one : logQueue) {
            File logFile = new File(one.getPath());
            String fileName = logFile.getName();

            // parse the timestamp
            long oneTs = parseTimestamp(fileName);
            if (oneTs != -1 && file == null) {
                // set the initial oldest
                oldestTs = oneTs;
                file = one;
            } else if (oneTs != -1 && oneTs < oldestTs) {
                // update the latest oldest
                oldestTs = oneTs;
                file = one;
            }
        }

        deleteLogFile(file);
    }

    public LogFile peekHead() {
        return logQueue.peek();
    }

    /**
     * Both steps are attempted even when the queue removal fails. The result is true only when the
     * entry left the queue and the file was deleted. A null argument counts as success.
     */
    public boolean deleteLogFile(LogFile logFile) {
        boolean success = true;
        if (logFile == null) {
            return success;
        }
        try {
            File file = new File(logFile.getPath());
            Logger.d("AbstractDataStore", "deleting file " + logFile.getPath());
            boolean cleared = logQueue.remove(logFile);
            if (!cleared) {
                success = false;
                Logger.e("AbstractDataStore", "fail to remove from upload queue for file " + logFile.getPath());
            }
            if (file.delete()) {
                Logger.d("AbstractDataStore", "deleted file " + logFile.getPath());
            } else {
                success = false;
                Logger.e("AbstractDataStore", "fail to delete file " + logFile.getPath());
            }
        } catch (Exception ex) {
            success = false;
            Logger.e("AbstractDataStore", "StackTrace: ", ex);
        }
        return success;
    }

    /**
     * ensure that usage log file exists and its actual size is less than maximum
     * set.
     *
     * @return true if usage log has a valid file, false otherwise.
     */
    public boolean isLogFileValid(String uploadFileName) {
        boolean isValid = false;
        try {
            File logFile = new File(uploadFileName);
            if (!logFile.exists()) {
                Logger.e("AbstractDataStore", "File not found at the location: " + uploadFileName);
            } else {
                long fileSize = logFile.length();
                // Accepts 1 to 524288000 bytes (500 × 1024 × 1024); an empty file is rejected just
                // like an oversized one.
                if ((fileSize > 0) && (fileSize <= 524288000L)) { // Log file has a valid size.
                    isValid = true;
                } else {
                    Logger.e("AbstractDataStore", uploadFileName+": file size exceeds the log size limit:" + fileSize);
                }
            }
        } catch (Exception ex) {
            Logger.e("AbstractDataStore", "StackTrace: ", ex);
        }
        return isValid;
    }

    public void updateLastUploadTime(LogFile log){
        // by default no op
    }
}
