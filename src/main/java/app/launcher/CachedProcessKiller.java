/*
 * Frees memory by asking the platform to kill background packages, then reports what was freed. A
 * lazily created single instance finds, by reflection, one ActivityManager method that takes a
 * package name. cleanMemory reads available memory and walks the running processes: through
 * ActivityManager before Android M, and through ProcessManager from M on. It skips the app's own
 * and system packages, calls killPackage for the rest and reads available memory again. The
 * difference, the killed package names and two percentages go into a CleanResult; all calls share
 * the static ActivityManager.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.apps.ProcessManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public final class CachedProcessKiller {
    /**
     * Resolved once when the class loads, from the application-wide context, so the first use of
     * the class performs this lookup; every method here uses this same manager.
     */
    private static ActivityManager activityManager = (ActivityManager) ApplicationMobileMD.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    private static PackageManager packageManager = ApplicationMobileMD.getAppContext().getPackageManager();

    /**
     * Holds whichever kill method findKillMethod found, or null when neither was found; both
     * killPackage and cleanMemory depend on it.
     */
    private Method killMethod = null;
    private static CachedProcessKiller instance = null;
    private CachedProcessKiller() {
        killMethod = findKillMethod();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * reflective lookup in the constructor runs once.
     */
    public static CachedProcessKiller getInstance() {
        if (instance == null) {
            instance = new CachedProcessKiller();
        }

        return instance;
    }

    /**
     * Prefers killBackgroundProcesses(String) and tries restartPackage(String) only when the first
     * lookup threw; getMethod sees public methods only. Each failed lookup is logged, and null
     * comes back when both fail.
     */
    private Method findKillMethod () {
        Method m;
        try {
            m = ActivityManager.class.getMethod("killBackgroundProcesses", new Class[] { String.class });
        } catch (Exception e) {
            m = null;
            Logger.e("KillCachedProcess", e.getMessage());
        }

        if (m == null) {
            try {
                m = ActivityManager.class.getMethod("restartPackage", new Class[] { String.class });
            } catch (Exception e) {
                m = null;
                Logger.e("KillCachedProcess", e.getMessage());
            }
        }

        return m;
    }

    /**
     * Returns true when the reflective call finishes without throwing, which does not confirm that
     * any process ended. If killMethod is null, invoke on it throws a NullPointerException, which
     * the catch turns into false.
     */
    public boolean killPackage(String pn) {
        boolean s;
        try {
            killMethod.invoke(activityManager, pn);
            s = true;
        }
        catch (Exception e) {
            s = false;
            Logger.e("KillCachedProcess", "Failed to kill package[" + pn + "],"+ e.getMessage());
        }

        return s;
    }

    /**
     * Reads a fresh figure on every call; cleanMemory calls it before and after killing to get the
     * difference.
     */
    private long getAvailableMemory() {
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    public CleanResult cleanMemory(Context context) {
        long totalBeforeClean = 0;
        long totalAfterClean = 0;
        long freed;

        boolean isCleaned;
        CleanResult cleanedProcessInfo = new CleanResult();
        // Attached to the result before any killing, so the caller always gets a list, empty when
        // nothing was killed or no kill method exists.
        List<String> killedProcessList = new LinkedList<>();
        cleanedProcessInfo.setCleanedProcessesList(killedProcessList);

        totalBeforeClean = getAvailableMemory();

        Logger.d("KillCachedProcess", "Total memory before clean is " + DataSize.fromBytes(totalBeforeClean).format(context, "%.1f"));

        // Without a kill method nothing is killed, and the freed memory and both percentages are
        // never set on the result.
        if (killMethod == null) {
            Logger.e("KillCachedProcess", "killCachedProcesses , The Kill method is null !");
        } else {
            List<RunningAppProcessInfo> appProcessList = null;
            List<ProcessManager.Process> appProcessListV2 = null;

            // From M on, the process list comes from ProcessManager, whose entries carry a
            // priority instead of an importance value.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                appProcessList = activityManager.getRunningAppProcesses();
                if (appProcessList != null) {

                    if (appProcessList.size() > 0) {

                        for (RunningAppProcessInfo appProcess : appProcessList) {
                            // Larger importance numbers mean less important processes, so only
                            // processes ranked below a running service, such as cached or
                            // background ones, go further.
                            if (appProcess.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                                // Compares the process name with the app's package name ignoring
                                // case, so the app's main process is not killed.
                                if (!context.getPackageName().equalsIgnoreCase(appProcess.processName)) {
                                    if (appProcess.pkgList != null && appProcess.pkgList.length > 0) {
                                        // One process can host several packages; each is judged
                                        // and killed on its own, so a package listed in several
                                        // processes is killed once per process.
                                        for (int i =0;i< appProcess.pkgList.length; i++) {
                                            if (UsageListFilter.isSystemPackage(appProcess.pkgList[i])) {
                                                Logger.d("KillCachedProcess", "System packge[" + appProcess.pkgList[i] + "] will not be cleaned.");
                                                continue;

                                            } else {
                                                // Second guard on the app's own package, for when it
                                                // shares a process whose name differs.
                                                if (!appProcess.pkgList[i].equals(context.getPackageName())) {
                                                    isCleaned = killPackage(appProcess.pkgList[i]);
                                                    if (isCleaned) {
                                                        killedProcessList.add(appProcess.pkgList[i]);
                                                    }

                                                    Logger.v("KillCachedProcess", "Process: " + appProcess.pkgList[i] + " get killed? " + isCleaned);
                                                } else {
                                                    Logger.d("KillCachedProcess", "System packge[" + appProcess.pkgList[i] + "] will not be cleaned.");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                appProcessListV2 = ProcessManager.getRunningProcesses();
                if (appProcessListV2 != null) {
                    if (appProcessListV2.size() > 0) {
                        for (ProcessManager.Process appProcess : appProcessListV2) {
                            // Only entries whose priority is above -2 go on to be considered.
                            if (appProcess.priority > -2){
                                if (!context.getPackageName().equalsIgnoreCase(appProcess.name)) {
                                    String pkgName = appProcess.getPackageName();
                                    if (pkgName != null) {

                                        if (UsageListFilter.isSystemPackage(pkgName)) {
                                            Logger.d("KillCachedProcess", "System packge[" + pkgName + "] will not be cleaned.");
                                            continue;

                                        } else {
                                            if (!pkgName.equals(context.getPackageName())) {
                                                isCleaned = killPackage(pkgName);
                                                if (isCleaned) {
                                                    killedProcessList.add(pkgName);
                                                }

                                                Logger.v("KillCachedProcess", "Process: " + pkgName + " get killed? " + isCleaned);
                                            } else {
                                                Logger.d("KillCachedProcess", "System packge[" + pkgName + "] will not be cleaned.");
                                            }
                                        }
                                    } else {
                                        Logger.d("KillCachedProcess", "System packge[" + pkgName + "] will not be cleaned.");
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Logger.d("KillCachedProcess", "Total killed process number is: "+ killedProcessList.size());
            logKilledProcesses(killedProcessList);

            totalAfterClean = getAvailableMemory();

            Logger.d("KillCachedProcess", "Total memory before clean is " + DataSize.fromBytes(totalAfterClean).format(context, "%.1f"));

            // Positive when killing raised available memory; it can be zero or negative, since the
            // two readings are separate snapshots.
            freed = totalAfterClean - totalBeforeClean;

            Logger.d("KillCachedProcess", "Total freed MEM is ["+ DataSize.fromBytes(freed).format(context, "%.1f") + "]");

            cleanedProcessInfo.setFreedMem(freed);
            // The percentage divides by the after-clean figure: 200 MB freed with 1,200 MB
            // available afterwards gives 200 * 100 / 1200 = 16.67, rounded to 17.
            if (totalBeforeClean != 0) {
                int cleaned = Math.round(freed * 100.0f / totalAfterClean * 1.0f);
                cleanedProcessInfo.setCleanedCount(cleaned);
            }
            // Stores the share of total memory that is available after the clean, as returned by
            // getMemoryUsagePercent.
            int skipped = getMemoryUsagePercent();
            cleanedProcessInfo.setSkippedCount(skipped);
        }
        return cleanedProcessInfo;
    }

    /**
     * Logs each killed package name at verbose level, or a single line when the list is null or
     * empty.
     */
    private void logKilledProcesses(List<String> killedProcessList) {
        if (killedProcessList != null && killedProcessList.size() > 0) {
            Logger.v("KillCachedProcess", "Total killed process:");
            for (String process : killedProcessList) {
                Logger.v("KillCachedProcess", process);
            }
        } else {
            Logger.v("KillCachedProcess", "No processes got killed.");
        }
    }

    /**
     * Returns available memory as a rounded percentage of total: 1.5 GB available out of 3 GB
     * gives 50. A total of zero skips the division and yields 0.
     */
    public int getMemoryUsagePercent() {
        long availableMem = getAvailableMemory();
        long totalMem = getTotalMemory();
        long percent = 0L;
        if( totalMem != 0) {
            percent = Math.round(availableMem * 100.0f / totalMem * 1.0f);
        }
        return (int) percent;
    }


    /**
     * MemoryInfo.totalMem exists only from API 16, hence the annotation; older releases parse
     * /proc/meminfo instead.
     */
    @TargetApi(16)
    private long getTotalMemory() {
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        long totalMem = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            totalMem = getTotalMemoryFromProc();

        } else {
            totalMem = mi.totalMem;
        }
        return totalMem;
    }

    /**
     * Reads only the first line of /proc/meminfo and converts its kilobyte figure to bytes. For
     * "MemTotal:  2048000 kB", the text between ':' and the first 'k' trims to 2048000, and times
     * 1024 gives 2,097,152,000. The kilobyte value must fit an int for parseInt, while the
     * multiplication runs in long.
     */
    public static long getTotalMemoryFromProc(){
        String memInfoStr = null;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String line = br.readLine();
            if(line != null) {
                memInfoStr = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // First line of /proc/meminfo is "MemTotal: <n> kB"
        int beginIndex = memInfoStr.indexOf(':');
        // The first 'k' marks the end of the number, which holds because the label before the
        // colon contains no lowercase 'k'.
        int endIndex = memInfoStr.indexOf('k');

        return Integer.parseInt(memInfoStr.substring(beginIndex + 1, endIndex).trim()) * 1024L;
    }
}
