/*
 * Static helpers that append report attachments to a list owned by the caller. Each helper scans
 * one location under the app's private storage and adds only the names that match.
 */
package app.launcher;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

final class LogFileCollector {
    public static void collectPolicyFiles(Context context, ArrayList<File> logFiles) {
        final File privateFileDir = context.getFilesDir();
        for (String file : privateFileDir.list()) {
            if (file.endsWith("policy.dat")) {
                File f = new File(privateFileDir.getAbsolutePath() + File.separator + file);
                logFiles.add(f);
            }
        }
    }
    public static void collectSharedPrefs(Context context, ArrayList<File> logFiles) {
        // The shared preferences directory is reached as a sibling of the files directory. A
        // missing directory, where list() returns null, adds nothing.
        final File filesDir = new File(context.getFilesDir(), "../shared_prefs");
        final String[] prefFiles = filesDir.list();
        if (null == prefFiles) {
            return;
        }
        for (String file : prefFiles) {
            if (file.endsWith(".xml")) {
                File f = new File(filesDir.getAbsolutePath() + File.separator + file);
                logFiles.add(f);
            }
        }
    }

    public static void collectLogcat(Context context, ArrayList<File> logFiles) {
        final File privateFileDir = context.getFilesDir();
        final String logcatFile = privateFileDir.getAbsolutePath() + File.separator + "logcat.txt";
        // The logcat file is added only when the dump into files/logcat.txt reports success.
        File f = FileUtils.dumpLogcat(logcatFile) ? new File(logcatFile) : null;
        if (f != null) {
            logFiles.add(f);
        }
    }

    public static void collectLogFiles(Context context, ArrayList<File> logFiles) {
        // Rotation is requested before the listing. Only log.1.txt and log.2.txt, matched
        // case-insensitively, are taken from the private logs directory.
        Logger.requestRotation();
        final File logDir = context.getDir("logs", Context.MODE_PRIVATE);
        if (null != logDir) {
            for (String log : logDir.list()) {
                if (log.equalsIgnoreCase("log.1.txt") || log.equalsIgnoreCase("log.2.txt")) {
                    File f = new File(logDir.getAbsolutePath(), log);
                    logFiles.add(f);
                }
            }
        }
    }
}
