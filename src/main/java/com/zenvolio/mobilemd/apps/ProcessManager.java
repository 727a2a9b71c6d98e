package com.zenvolio.mobilemd.apps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.launcher.Logger;

/**
 * Lists running app processes by reading /proc, for Android 6 and later where ActivityManager no
 * longer reports other apps. Only processes of app uids (10000 and up) are returned; processes
 * that cannot be read are skipped.
 */
public final class ProcessManager {

    /**
     * Uids below this belong to system processes.
     */
    private static final int FIRST_APPLICATION_UID = 10000;

    private ProcessManager() {
    }

    public static class Process {
        public final int pid;
        public final int uid;
        /** Process name from its command line, e.g. "com.example.app:remote". */
        public final String name;
        /** Scheduling priority from /proc/[pid]/stat (nice value plus 20). */
        public final int priority;

        Process(int pid, int uid, String name, int priority) {
            this.pid = pid;
            this.uid = uid;
            this.name = name;
            this.priority = priority;
        }

        /**
         * The name up to the first ':', which is the package for app processes.
         */
        public String getPackageName() {
            int colon = name.indexOf(':');
            // A name without a colon is returned whole.
            return colon < 0 ? name : name.substring(0, colon);
        }
    }

    public static List<Process> getRunningProcesses() {
        List<Process> processes = new ArrayList<Process>();
        File[] dirs = new File("/proc").listFiles();
        // Null when /proc cannot be listed; the result is then empty.
        if (dirs == null) {
            return processes;
        }
        for (File dir : dirs) {
            // Only numeric entries are processes; "self" and plain files are skipped.
            if (!dir.isDirectory() || !isNumber(dir.getName())) {
                continue;
            }
            int pid = Integer.parseInt(dir.getName());
            try {
                int uid = readUid(pid);
                String name = readFirstLine(new File(dir, "cmdline"));
                // A -1 from readUid (no Uid line) and the empty command lines of kernel threads
                // are dropped here.
                if (uid < FIRST_APPLICATION_UID || name == null) {
                    continue;
                }
                name = name.trim();
                // Native helpers such as "sh" have no package-style name.
                if (name.length() == 0 || name.indexOf('.') < 0 || name.startsWith("/")) {
                    continue;
                }
                processes.add(new Process(pid, uid, name, readPriority(pid)));
            } catch (IOException e) {
                Logger.v("ProcessManager", "cannot read process " + pid + ": " + e.getMessage());
            } catch (RuntimeException e) {
                Logger.v("ProcessManager", "cannot parse process " + pid + ": " + e.getMessage());
            }
        }
        return processes;
    }

    private static boolean isNumber(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        // An empty name is not a number.
        return s.length() > 0;
    }

    /**
     * The real uid from the "Uid:" line of /proc/[pid]/status.
     */
    private static int readUid(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // E.g. "Uid:\t10123\t10123\t10123\t10123" gives 10123, the first of the real,
                    // effective, saved and filesystem uids.
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } finally {
            reader.close();
        }
        return -1;
    }

    /**
     * Field 18 of /proc/[pid]/stat, counted after the parenthesised name, which may hold spaces.
     */
    private static int readPriority(int pid) throws IOException {
        String stat = readFirstLine(new File("/proc/" + pid + "/stat"));
        if (stat == null) {
            return 0;
        }
        // E.g. "123 (my app) S 1 ..." cut after ") " starts at field 3, the state, so field 18 is
        // index 15.
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
        return Integer.parseInt(fields[15]);
    }

    /**
     * The command line is NUL-separated; only its first part, the process name, is kept.
     */
    private static String readFirstLine(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            int nul = line.indexOf('\0');
            // E.g. "com.example.app\0--x" gives "com.example.app". A stat line has no NUL and is
            // returned whole.
            return nul < 0 ? line : line.substring(0, nul);
        } finally {
            reader.close();
        }
    }
}
