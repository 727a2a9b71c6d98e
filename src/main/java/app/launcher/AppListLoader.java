/*
 * Gathers per-app and per-component battery figures, either from the platform's battery statistics
 * service or, as a fallback, by summing the CPU time of running processes. collectUsage picks the
 * path by SDK level: from 19 up it only sums process CPU times, while below that collectWithStats
 * loads a parceled statistics snapshot through initBatteryStats and loadBatteryStats. It then
 * builds a power figure per uid and adds synthetic rows for phone calls, screen, cell radio, WIFI,
 * idle and Bluetooth. The counters totalPower, maxPower, wifiUidPower and appWifiTime are instance
 * fields shared by these steps, so one collection pass must finish before the next starts.
 * getUidName turns a uid into a display name, package and app id, first through AppService and
 * then through PackageManager.
 */
package app.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;
import com.zenvolio.mobilemd.apps.ProcessManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Collects battery power usage per app and per hardware component.
 */
public final class AppListLoader {
    /**
     * Single shared instance, built on the first getInstance call; the context from that first
     * call is kept for every later caller.
     */
    private static AppListLoader instance = null;

    /**
     * Passed as the "which" argument to every statistics query in this class; nothing here changes
     * it, so all queries use the same stats type.
     */
    private int statsType = 0;
    /**
     * Binder proxy for the battery statistics service, looked up again on each initBatteryStats;
     * null when the service lookup fails.
     */
    private IBatteryStats batteryStats = null;
    /**
     * Parsed snapshot that every uid loop and add* method reads, so a successful loadBatteryStats
     * must come before any of them.
     */
    private BatteryStatsImpl batteryStatsImpl;

    /**
     * Per-component average current figures, recreated on each initBatteryStats; every power term
     * multiplies a time or count by one of these.
     */
    private PowerProfile powerProfile;
    /**
     * Running sum of per-uid and component power; collectWithStats reads it after the power model
     * to decide whether to fall back to CPU time.
     */
    private double totalPower;
    /**
     * Largest power of any single reported uid other than 1010 and 1002; reset sets it to 0 before
     * each power-model pass.
     */
    private double maxPower = 1.0;
    /**
     * Power summed for uid 1010 during the uid loop; addWifiUsage only logs it.
     */
    private double wifiUidPower;
    /**
     * Sum of per-uid WIFI running time in milliseconds; addWifiUsage subtracts it from the global
     * running time to get the share left for the WIFI row.
     */
    private long appWifiTime;
    private Context context;
    /**
     * Matches names made only of digits with an optional decimal part, such as "10057";
     * isReportable uses it to catch uids that getUidName could only name by number.
     */
    private Pattern numberPattern;

    private AppListLoader(Context context) {
        this.context = context;
        // Compiled once here so isReportable does not recompile it for every uid.
        numberPattern = Pattern.compile("[\\d]+(\\.[\\d]+)?");
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances; the
     * context argument is ignored once an instance exists.
     */
    public static synchronized AppListLoader getInstance(Context context) {
        if (instance == null)
            instance = new AppListLoader(context);
        return instance;
    }

    /**
     * For example, SDK 23 goes straight to collectRunningProcesses, while SDK 18 tries the
     * statistics model first.
     */
    public List<AppBatteryUsageData> collectUsage() {
        List<AppBatteryUsageData> usages = new ArrayList<AppBatteryUsageData>();
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            return collectRunningProcesses(usages);
        } else {
            return collectWithStats(usages);
        }
    }

    /**
     * Produces CPU-time rows from the statistics snapshot without a power model; if the service is
     * missing it returns an empty list.
     */
    public List<AppBatteryUsageData> collectBatteryUsage() {
        List<AppBatteryUsageData> usages = new ArrayList<AppBatteryUsageData>();
        try {
            if (initBatteryStats()) {
                collectFromBatteryStats(usages);
            }
        } catch (Exception e) {
            Logger.w("MyDroidPowerCollector", e.toString());
        }
        return usages;
    }

    private List<AppBatteryUsageData> collectWithStats(List<AppBatteryUsageData> usages) {
        try {
            if (initBatteryStats()) {
                collectFromPowerModel(usages);
                // A model that yields no power at all is replaced: collectRunningProcesses clears
                // the list first and refills it from CPU time.
                if (totalPower <= 0) {
                    Logger.w("MyDroidPowerCollector", "total power is zero, use a workaround to calculate usage: cpu time");
                    collectRunningProcesses(usages);
                }
            }
        } catch (Exception e) {
            Logger.w("MyDroidPowerCollector", e.toString());
        }
        return usages;
    }

    /**
     * Builds one row per uid from the CPU time of live processes, merging processes that share a
     * uid; the whole CPU time counts as background and also serves as the power value.
     */
    @SuppressWarnings("deprecation")
    private List<AppBatteryUsageData> collectRunningProcesses(List<AppBatteryUsageData> usages) {
        // Keyed by uid so that several processes of one app collapse into a single row.
        SparseArray<AppBatteryUsageData> uidMap = new SparseArray<AppBatteryUsageData>();
        usages.clear();

        // From SDK 23 the process list comes from ProcessManager; earlier releases use
        // ActivityManager's running-process list, and both branches treat each process the same
        // way.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            for (ProcessManager.Process process : ProcessManager.getRunningProcesses()) {
                long cpuTime = SystemAppHelper.getProcessCpuTime(process.pid);
                int uid = process.uid;
                UidName uidn = getUidName(uid);
                Logger.d("MyDroidPowerCollector", uidn.getName() + " " + cpuTime);
                AppBatteryUsageData usage = new AppBatteryUsageData();
                usage.setAppId(uidn.getAppId());
                usage.setUid(uid);
                usage.setAppName(uidn.getName());
                usage.setPkgName(uidn.getPackageName());
                usage.setTotalTime(cpuTime);
                // No foreground split is available here, so foreground is 0 and all CPU time goes
                // to background.
                usage.setCpuFgTime(0);
                usage.setCpuBgTime(cpuTime - 0);
                // Power is the raw CPU time as a double, so in this path power and time carry the
                // same number.
                double power = toDouble(cpuTime);
                totalPower += power;
                usage.setPower(power);

                // Merging example: two processes of uid 10050 with 300 and 200 CPU time give one
                // row with total time 500, background 500 and power 500.0.
                if (uidMap.get(uid) == null) {
                    uidMap.put(uid, usage);
                } else {
                    AppBatteryUsageData exsitUsage = uidMap.get(uid);
                    exsitUsage.setTotalTime(usage.getTotalTime() + exsitUsage.getTotalTime());
                    exsitUsage.setPower(usage.getPower() + exsitUsage.getPower());
                    exsitUsage.setCpuFgTime(usage.getCpuFgTime() + exsitUsage.getCpuFgTime());
                    exsitUsage.setCpuBgTime(usage.getCpuBgTime() + exsitUsage.getCpuBgTime());
                }
            }
        } else {
            // Pre-23 path through ActivityManager, with the same per-process handling and merging
            // as above.
            for (ActivityManager.RunningAppProcessInfo appProcess : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                long cpuTime = SystemAppHelper.getProcessCpuTime(appProcess.pid);
                int uid = appProcess.uid;
                UidName uidn = getUidName(uid);
                Logger.d("MyDroidPowerCollector", uidn.getName() + " " + cpuTime);
                AppBatteryUsageData usage = new AppBatteryUsageData();
                usage.setAppId(uidn.getAppId());
                usage.setUid(uid);
                usage.setAppName(uidn.getName());
                usage.setPkgName(uidn.getPackageName());
                usage.setTotalTime(cpuTime);
                usage.setCpuFgTime(0);
                usage.setCpuBgTime(cpuTime - 0);
                double power = toDouble(cpuTime);
                totalPower += power;
                usage.setPower(power);

                if (uidMap.get(uid) == null) {
                    uidMap.put(uid, usage);
                } else {
                    AppBatteryUsageData exsitUsage = uidMap.get(uid);
                    exsitUsage.setTotalTime(usage.getTotalTime() + exsitUsage.getTotalTime());
                    exsitUsage.setPower(usage.getPower() + exsitUsage.getPower());
                    exsitUsage.setCpuFgTime(usage.getCpuFgTime() + exsitUsage.getCpuFgTime());
                    exsitUsage.setCpuBgTime(usage.getCpuBgTime() + exsitUsage.getCpuBgTime());
                }
            }
        }

        // SparseArray keeps its keys sorted, so rows come out in ascending uid order.
        for (int i = 0; i < uidMap.size(); i++) {
            AppBatteryUsageData currentApp = uidMap.get(uidMap.keyAt(i));
            usages.add(currentApp);
        }

        return usages;
    }

    /**
     * Plain widening conversion from long to double.
     */
    private static double toDouble(long value) {
        return value;
    }

    /**
     * Fetches the raw statistics bytes through the hidden getStatistics call, rebuilds a
     * BatteryStatsImpl from them, and returns false on any failure.
     */
    @SuppressWarnings("deprecation")
    private boolean loadBatteryStats() {
        boolean success = false;
        try {
            // invokeHidden throws IllegalStateException when the method is absent; the catch below
            // turns that into a false result.
            final byte[] data = (byte[]) invokeHidden(batteryStats, "getStatistics");
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it must be rewound
            // before createFromParcel can read from the start.
            parcel.setDataPosition(0);
            this.batteryStatsImpl = BatteryStatsImpl.CREATOR.createFromParcel(parcel);
            this.batteryStatsImpl.distributeWorkLocked(0);
            success = true;
        } catch (Exception e) {
            Logger.e("MyDroidPowerCollector", "Exception:", e);
        } catch (OutOfMemoryError e) {
            Logger.w("MyDroidPowerCollector", "Can't load battery info:", e);
        }
        return success;
    }

    /**
     * Looks up the "batteryinfo" service, builds a fresh PowerProfile and reloads the snapshot;
     * each call therefore reads the current statistics again.
     */
    @SuppressWarnings("deprecation")
    private boolean initBatteryStats() {
        batteryStats = IBatteryStats.Stub.asInterface(ServiceManager.getService("batteryinfo"));
        if (batteryStats == null) {
            return false;
        }

        powerProfile = new PowerProfile(context);
        return loadBatteryStats();
    }

    /**
     * Clears the shared counters and the output list at the start of each statistics pass; it
     * reloads the snapshot only if none has been parsed yet.
     */
    private void reset(List<AppBatteryUsageData> usages) {
        if (batteryStatsImpl == null) {
            loadBatteryStats();
        }

        // clear inner data
        this.maxPower = 0;
        this.totalPower = 0.0;
        this.wifiUidPower = 0.0;
        this.appWifiTime = 0;
        // clear output list
        usages.clear();
    }

    /**
     * Lists CPU and foreground time for each uid above 10000 from the snapshot, without computing
     * any power.
     */
    @SuppressWarnings("deprecation")
    private void collectFromBatteryStats(List<AppBatteryUsageData> usages) {
        reset(usages);

        // elapsedRealtime is in milliseconds; multiplying by 1000 gives microseconds for
        // computeBatteryRealtime.
        long uSecNow = SystemClock.elapsedRealtime() * 1000L;
        final int which = statsType;

        long batteryRealtime = batteryStatsImpl.computeBatteryRealtime(uSecNow, which);
        recordRealtime(batteryRealtime);

        // parse every uid usage
        SparseArray<? extends BatteryStats.Uid> uidStats = batteryStatsImpl.getUidStats();
        // The size is read once, before the loop starts.
        for (int iu = 0, ie1 = uidStats.size(); iu < ie1; iu++) {
            BatteryStats.Uid u = uidStats.valueAt(iu);
            // only uids above 10000 are handled here
            if (u.getUid() <= 10000) {
                continue;
            }

            // calculate cpu time and mark foreground usage time
            Map<String, ? extends BatteryStats.Uid.Proc> processStats = u.getProcessStats();
            long foregroundUsageTime = 0;
            long cpuTime = 0;
            if (processStats.size() > 0) {
                for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent : processStats.entrySet()) {
                    BatteryStats.Uid.Proc ps = ent.getValue();
                    // process and system time
                    long userTime = ps.getUserTime(which);
                    long systemTime = ps.getSystemTime(which);
                    // forground time
                    long foregroundTime = ps.getForegroundTime(which);

                    // Both times are scaled by 10; for example, user 30 and system 20 give a
                    // cpuTime of 500.
                    foregroundUsageTime += foregroundTime * 10;
                    cpuTime += (userTime + systemTime) * 10;

                }
            }

            // Foreground time can exceed summed CPU time; raising cpuTime keeps background time
            // (cpuTime minus foreground) from going negative, so foreground 800 and CPU 500 become
            // total 800 and background 0.
            if (foregroundUsageTime > cpuTime) {
                cpuTime = foregroundUsageTime;
            }

            UidName uidName = getUidName(u.getUid());

            // Uids with no recorded time get no row.
            if (cpuTime > 0) {
                AppBatteryUsageData usage = new AppBatteryUsageData();
                usage.setAppName(uidName.getName());
                usage.setAppId(uidName.getAppId());
                usage.setUsageTime(foregroundUsageTime);
                usage.setUid(u.getUid());
                usage.setCpuBgTime(cpuTime - foregroundUsageTime);
                usage.setCpuFgTime(foregroundUsageTime);
                usage.setTotalTime(cpuTime);

                usages.add(usage);
            }
        }
    }

    /**
     * Builds a power estimate per uid from CPU speed steps, wake locks, network bytes, WIFI and
     * sensors, then appends one row for Android OS and one for each hardware component.
     */
    @SuppressWarnings("deprecation")
    private void collectFromPowerModel(List<AppBatteryUsageData> usages) {
        // clear usages and inner datas
        reset(usages);

        // Used only to look up the current draw of non-GPS sensors by handle.
        SensorManager sensorManager = (SensorManager) (context.getSystemService(Context.SENSOR_SERVICE));
        final int which = statsType;

        // Collects the power of every uid that isReportable flags, and reports it as one "Android
        // OS" row.
        double androidTotalPower = 0.0;
        // The number of speed steps decides the size of both arrays; powerCpuNormal holds the
        // active CPU current at each step.
        final int speedSteps = (Integer) invokeHidden(powerProfile, "getNumSpeedSteps");
        final double[] powerCpuNormal = new double[speedSteps];
        // Reused for every process and filled again for each one before use.
        final long[] cpuSpeedStepTimes = new long[speedSteps];
        for (int p = 0; p < speedSteps; p++) {
            powerCpuNormal[p] = powerProfile.getAveragePower(PowerProfile.POWER_CPU_ACTIVE, p);
        }


        // Computed once from device-wide traffic and then applied to each uid's byte counts.
        double averageCostPerByte = estimateNetworkPowerPerByte();
        long usecNow = SystemClock.elapsedRealtime() * 1000L;
        long batteryUptime = batteryStatsImpl.computeBatteryRealtime(usecNow, which);
        recordRealtime(batteryUptime);

        // parse every uid usage
        SparseArray<? extends BatteryStats.Uid> uidStats = batteryStatsImpl.getUidStats();
        for (int iu = 0, ie1 = uidStats.size(); iu < ie1; iu++) {
            BatteryStats.Uid uid = uidStats.valueAt(iu);
            // This uid's power, built up in turn from CPU, wake lock, network, WIFI and sensor
            // terms.
            double power = 0;

            // calculate cpu time and mark foreground usage time
            Map<String, ? extends BatteryStats.Uid.Proc> processStats = uid.getProcessStats();
            long cpuTime = 0;
            double processesPower = 0.0;
            long foregroundUsageTime = 0;
            // Name of the process with the highest CPU power, used later as the row's package
            // name.
            String mostUsedProcName = null;
            double mostCostedPower = 0.0;

            if (processStats.size() > 0) {
                for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> procEntry : processStats.entrySet()) {

                    double processPower = 0.0;
                    long processCpuTime = 0;
                    BatteryStats.Uid.Proc ps = procEntry.getValue();
                    // process and system time
                    long userTime = ps.getUserTime(which);
                    long systemTime = ps.getSystemTime(which);

                    // foreground time
                    foregroundUsageTime += ps.getForegroundTime(which) * 10;

                    // Scaled by 10 to match the foreground time above.
                    processCpuTime += (userTime + systemTime) * 10;

                    // get speed steps
                    int totalTimeAtSpeeds = 0;
                    for (int step = 0; step < speedSteps; step++) {
                        // Reflection boxes step and which as Integer, and the result comes back as
                        // a Long.
                        cpuSpeedStepTimes[step] = (Long) invokeHidden(ps, "getTimeAtCpuSpeedStep", step, which);
                        totalTimeAtSpeeds += cpuSpeedStepTimes[step];
                    }

                    // With no step times recorded, a divisor of 1 makes every ratio 0 instead of
                    // dividing by zero.
                    if (totalTimeAtSpeeds == 0) {
                        totalTimeAtSpeeds = 1;
                    }

                    for (int step = 0; step < speedSteps; step++) {
                        // CPU time is split across steps by their share of time; for steps with
                        // times 30 and 10, processCpuTime 400 and currents 100 and 200, the result
                        // is 0.75*400*100 + 0.25*400*200 = 50000.
                        processPower += (cpuSpeedStepTimes[step] / (double) totalTimeAtSpeeds) * processCpuTime * powerCpuNormal[step];
                    }

                    processesPower += processPower;
                    // take the first process; a name starting with "*" is replaced by the next one
                    if (mostUsedProcName == null || mostUsedProcName.startsWith("*")) {
                        mostUsedProcName = procEntry.getKey();
                        mostCostedPower = processPower;
                    } else if (mostCostedPower < processPower && !procEntry.getKey().startsWith("*")) {
                        // choose process which cost most power as most used procName
                        mostUsedProcName = procEntry.getKey();
                        mostCostedPower = processPower;
                    }

                    // Process times add up to the uid's CPU time before the foreground check
                    // below.
                    cpuTime += processCpuTime;
                }
            }

            // Same guard as in collectFromBatteryStats, so background time cannot go negative.
            if (foregroundUsageTime > cpuTime) {
                cpuTime = foregroundUsageTime;
            }

            // Scales the step-weighted CPU power down by 1000, so 50000 becomes 50.
            power += processesPower / (1000);

            // Process wake lock usage
            Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = uid.getWakelockStats();
            long wakeLockTime = 0;
            for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockEntry : wakelockStats.entrySet()) {
                BatteryStats.Uid.Wakelock wakelock = wakelockEntry.getValue();

                BatteryStats.Timer timer = wakelock.getWakeTime(BatteryStats.WAKE_TYPE_PARTIAL);
                if (timer != null) {
                    // Only partial wake locks count, each timer totalled over the battery
                    // realtime.
                    wakeLockTime += timer.getTotalTimeLocked(batteryUptime, which);
                }
            }

            // Divided by 1000 here, the same scaling given to the other timer values in this
            // method.
            wakeLockTime = wakeLockTime / 1000;

            // Wake-lock time multiplied by the awake CPU current and divided by 1000, so 5000 with
            // a current of 10 adds 50.
            power += wakeLockTime * powerProfile.getAveragePower("cpu.awake") / 1000.0;

            // Process wireless usage
            long tcpBytesReceived = (Long) invokeHidden(uid, "getTcpBytesReceived", statsType);
            long tcpBytesSent = (Long) invokeHidden(uid, "getTcpBytesSent", statsType);

            // WIFI running time
            long wifiRunningTime = uid.getWifiRunningTime(batteryUptime, which) / 1000;
            // Summed across uids so addWifiUsage can charge only the remaining global WIFI time to
            // its own row.
            appWifiTime += wifiRunningTime;
            // Bytes sent and received are charged at the device-wide average cost per byte.
            power += averageCostPerByte * (tcpBytesReceived + tcpBytesSent);
            power += wifiRunningTime * powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ON) / 1000;

            // Process gps and other sensors usage
            SparseArray<? extends BatteryStats.Uid.Sensor> sensorStats = uid.getSensorStats();
            long gpsUsageTime = 0;

            for (int s = 0; s < sensorStats.size(); s++) {
                BatteryStats.Uid.Sensor sensor = sensorStats.valueAt(s);
                int sensorHandle = sensor.getHandle();

                BatteryStats.Timer timer = sensor.getSensorTime();
                // Scaled by 1000 like the other timer values, then scaled again in the power sum
                // below.
                long sensorTime = timer.getTotalTimeLocked(batteryUptime, which) / 1000;
                double multiplier;
                // GPS uses the profile's GPS current; other handles use the draw reported by the
                // matching device sensor, or 0 when no sensor has that handle.
                switch (sensorHandle) {
                    case BatteryStats.Uid.Sensor.GPS:
                        gpsUsageTime = sensorTime;
                        multiplier = powerProfile.getAveragePower(PowerProfile.POWER_GPS_ON);
                        break;
                    default:
                        Sensor realSensor = sensorManager.getDefaultSensor(sensorHandle);
                        if (realSensor != null) {
                            multiplier = realSensor.getPower();
                        } else {
                            multiplier = 0;
                        }
                }
                // Each sensor adds its current times its time, divided by 1000.
                power += multiplier * sensorTime / 1000;
            }

            // summary app usage
            UidName uidn = getUidName(uid.getUid());
            // Reportable uids are folded into the Android OS total and get no row of their own.
            if (isReportable(uidn)) {
                androidTotalPower += power;
            } else {
                // A non-reportable uid gets its own row only when its power is non-zero.
                if (power != 0) {
                    AppBatteryUsageData usage = new AppBatteryUsageData();
                    usage.setAppName(uidn.getName());
                    // Prefers the highest-power process name, and falls back to the package
                    // resolved for the uid when that name is null or blank.
                    usage.setPkgName(mostUsedProcName == null || mostUsedProcName.trim().length() == 0 ? uidn.getPackageName() : mostUsedProcName);

                    usage.setPower(power);
                    usage.setAppId(uidn.getAppId());
                    usage.setUsageTime(foregroundUsageTime);
                    usage.setUid(uid.getUid());
                    usage.setCpuBgTime(cpuTime - foregroundUsageTime);
                    usage.setCpuFgTime(foregroundUsageTime);
                    usage.setWakelockTime(wakeLockTime);
                    usage.setTcpSendBytes(tcpBytesSent);
                    usage.setTcpReceiveBytes(tcpBytesReceived);
                    usage.setWifiRunningTime(wifiRunningTime);
                    usage.setWifiFullTime(uid.getFullWifiLockTime(batteryUptime, which) / 1000);
                    usage.setGpsTime(gpsUsageTime);
                    usage.setTotalTime(cpuTime);
                    usages.add(usage);
                }

                // 1010: wifi uid, 1002: bluetooth uid
                if (uid.getUid() == 1010) {
                    // This power is tracked separately and left out of totalPower.
                    wifiUidPower += power;
                } else if (uid.getUid() != 1002) {
                    // Only uids that did not fold into the Android OS row reach here, so that
                    // power never enters totalPower; uid 1002 is left out of both totals.
                    if (power > maxPower) {
                        maxPower = power;
                    }
                    totalPower += power;
                }
            }
        }

        // The Android OS row is added only when some reportable uid used power.
        if (androidTotalPower > 0) {
            AppBatteryUsageData usage = new AppBatteryUsageData();
            usage.setAppName("Android OS");
            usage.setPkgName("Android OS");
            usage.setAppId(AppService.getInstance(context).getOrCreateAppId("Android OS", "Android OS"));
            usage.setPower(androidTotalPower);
            usages.add(usage);
        }

        // call power
        addPhoneCallUsage(batteryUptime, usages);

        // screen power
        addScreenUsage(batteryUptime, usages);

        // signal power
        addCellUsage(batteryUptime, usages);

        // WIFI
        addWifiUsage(batteryUptime, usages);

        // phone idle
        addIdleUsage(batteryUptime, usages);

        // Bluetooth
        addBluetoothUsage(batteryUptime, usages);
    }

    /**
     * @return a list of battery history items
     */
    public List<BatteryStatus> getBatteryHistory() {
        // Starts empty and stays empty when the service or history is unavailable.
        List<BatteryStatus> rst = new ArrayList<BatteryStatus>();
        if (initBatteryStats()) {
            // Returns false when there is no history to walk, and the list is returned empty.
            if (batteryStatsImpl.startIteratingHistoryLocked()) {
                // A single record is reused and overwritten by each getNextHistoryLocked call, so
                // its fields are copied into a new BatteryStatus every time.
                final BatteryStats.HistoryItem rec = new BatteryStats.HistoryItem();
                Logger.v("MyDroidPowerCollector", "history information:");
                while (batteryStatsImpl.getNextHistoryLocked(rec)) {
                    BatteryStatus item = new BatteryStatus();

                    BatteryStatus tail = null;
                    // Each record is compared only with the last kept item; a change in
                    // temperature, voltage or health alone is dropped.
                    if (rst.size() != 0) tail = rst.get(rst.size() - 1);

                    // removing duplicated data
                    if (tail == null || (tail.batteryPlugType != rec.batteryPlugType || tail.batteryLevel != rec.batteryLevel)) {
                        // Example: level 80, 80, 79 on the same plug type gives two items, at 80
                        // and 79.
                        item.batteryLevel = rec.batteryLevel;
                        item.batteryPlugType = rec.batteryPlugType;
                        item.batteryTemperature = rec.batteryTemperature;
                        item.time = rec.time;
                        item.batteryHealth = rec.batteryHealth;
                        item.batteryStatus = rec.batteryStatus;
                        item.batteryVoltage = rec.batteryVoltage;
                        rst.add(item);
                    }
                }
            }
        }

        return rst;
    }

    /**
     * True means the uid is treated as system use and folded into the Android OS row. A null name
     * counts as system; "mediaserver" is checked first and is never folded. Packages under
     * "com.android." or "android.", the name "Android OS", and purely numeric names are folded, so
     * "com.android.phone" and "10057" are, while "com.example.app" is not.
     */
    private boolean isReportable(UidName uidn) {

        if (uidn != null) {
            String packageName = uidn.getPackageName();
            if ("mediaserver".equalsIgnoreCase(packageName)) {
                return false;
            }

            if (packageName != null && (startsWithIgnoreCase(packageName, "com.android.")
                    || startsWithIgnoreCase(packageName, "android.")
                    || "Android OS".equalsIgnoreCase(packageName))) {
                return true;
            }

            String name = uidn.getName();
            if (name != null && numberPattern.matcher(name).matches()) {
                return true;
            }

            return false;
        }

        return true;
    }

    private static boolean startsWithIgnoreCase(final String str, final String prefix) {
        // A case-insensitive region match at offset 0; it is false when str is shorter than
        // prefix.
        return str != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
    }


    private void recordRealtime(long time) {
    }

    /**
     * get phone call consumed power
     */
    private void addPhoneCallUsage(long batteryUptime, List<AppBatteryUsageData> usages) {
        // The timer value is divided by 1000 to give milliseconds, as the log line below reports.
        long phoneOnTime = batteryStatsImpl.getPhoneOnTime(batteryUptime, statsType) / 1000L;
        double phoneOnPower = powerProfile.getAveragePower(PowerProfile.POWER_RADIO_ACTIVE) * phoneOnTime / 1000;
        double phoneTalkPower = powerProfile.getAveragePower("radio.talk") * phoneOnTime / 1000;

        Logger.v("MyDroidPowerCollector", "Phone call duration: " + phoneOnTime + " milliseconds.");
        Logger.v("MyDroidPowerCollector", "Phone call average power: " + powerProfile.getAveragePower(PowerProfile.POWER_RADIO_ACTIVE) + " milliAmps.");
        Logger.v("MyDroidPowerCollector", "Phone call average power by radio talk: " + powerProfile.getAveragePower("radio.talk") + " milliAmps.");
        // Both figures use the same call time, so this picks between the two currents: the
        // "radio.talk" figure when positive, otherwise the radio-active figure; for 60000 ms at
        // 200 it gives 200*60000/1000 = 12000.
        double averagePhoneOnPower = phoneTalkPower > 0 ? phoneTalkPower : phoneOnPower;
        // summary the call power
        totalPower += averagePhoneOnPower;

        AppBatteryUsageData usage = new AppBatteryUsageData();
        usage.setAppName("Phone");
        usage.setPkgName("Phone");
        usage.setAppId(AppService.getInstance(context).getOrCreateAppId("Phone", "Phone"));
        usage.setPower(averagePhoneOnPower);
        usages.add(usage);
    }

    /**
     * get consumed power by screen component
     */
    private void addScreenUsage(long batteryUptime, List<AppBatteryUsageData> usages) {
        // Power from time with the screen on at its base current, plus time in each brightness bin
        // at a share of full-screen current.
        double power = 0;
        double screenFullPower = powerProfile.getAveragePower(PowerProfile.POWER_SCREEN_FULL);
        // sum the screen on power
        power += batteryStatsImpl.getScreenOnTime(batteryUptime, statsType) / 1000 * powerProfile.getAveragePower(PowerProfile.POWER_SCREEN_ON);
        double[] screenPowerDetails = new double[5];
        // sum the power which is consumed by screen under every brightness
        for (int i = 0; i < BatteryStats.NUM_SCREEN_BRIGHTNESS_BINS; i++) {
            // Bin i draws (i+0.5)/N of full power; with five bins that is 0.1, 0.3, 0.5, 0.7 and
            // 0.9 of full.
            double screenBinPower = screenFullPower * (i + 0.5f) / BatteryStats.NUM_SCREEN_BRIGHTNESS_BINS;
            screenPowerDetails[i] = batteryStatsImpl.getScreenBrightnessTime(i, batteryUptime, statsType) / 1000 * screenBinPower;
            power += screenPowerDetails[i];
            Logger.v("MyDroidPowerCollector", "Power after screen level " + i + " is:" + power + ";screenBinPower is:" + screenBinPower);
        }
        // The final division applies only to the total, so the per-bin values in
        // screenPowerDetails are kept 1000 times larger than the row's power.
        power = power / 1000;

        // summary the screen power
        totalPower += power;

        AppBatteryUsageData usage = new AppBatteryUsageData();
        usage.setAppName("Screen");
        usage.setPkgName("Screen");
        usage.setAppId(AppService.getInstance(context).getOrCreateAppId("Screen", "Screen"));
        usage.setPower(power);
        usage.setScreenPowerDetails(screenPowerDetails);
        usages.add(usage);
    }

    /**
     * calculate consumed power in different cell signal level
     */
    private void addCellUsage(long batteryUptime, List<AppBatteryUsageData> usages) {
        // Five signal-strength bins fill slots 0 to 4 of the details array, and slot 5 holds the
        // time spent scanning for signal.
        double radioOnPower = 0;
        long radioOnTime = 0;
        double[] radioOnPowerDetails = new double[6];
        for (int i = 0; i < 5; i++) {
            long signalTime = batteryStatsImpl.getPhoneSignalStrengthTime(i, batteryUptime, statsType) / 1000;
            // Two long divisions truncate the time, so 2500000 becomes 2500 and then 2, and 2 is
            // multiplied by the bin's current.
            double signalBinPower = signalTime / 1000 * powerProfile.getAveragePower(PowerProfile.POWER_RADIO_ON, i);
            radioOnPower += signalBinPower;
            radioOnPowerDetails[i] = signalBinPower;
            Logger.v("MyDroidPowerCollector", "power after signal bar " + i + " is: " + radioOnPower);
            radioOnTime += signalTime;
        }

        // Scanning time uses the same scaling and truncation as the bins, charged at the scanning
        // current.
        long signalTime = batteryStatsImpl.getPhoneSignalScanningTime(batteryUptime, statsType) / 1000;
        radioOnPower += signalTime / 1000 * powerProfile.getAveragePower(PowerProfile.POWER_RADIO_SCANNING);
        radioOnPowerDetails[5] = signalTime / 1000 * powerProfile.getAveragePower(PowerProfile.POWER_RADIO_SCANNING);
        Logger.v("MyDroidPowerCollector", "power after signal scanning is: " + radioOnPower);

        // sum phone power
        totalPower += radioOnPower;

        AppBatteryUsageData usage = new AppBatteryUsageData();
        usage.setAppName("Cell");
        usage.setPkgName("Cell");
        usage.setAppId(AppService.getInstance(context).getOrCreateAppId("Cell", "Cell"));
        usage.setPower(radioOnPower);
        usage.setSignalPowerDetails(radioOnPowerDetails);
        Logger.v("MyDroidPowerCollector", "all radio level power usage: ");
        usages.add(usage);
    }

    /**
     * calculate power consumed by wifi on component
     */
    private void addWifiUsage(long batteryUptime, List<AppBatteryUsageData> usages) {
        double powerWifiOn = 0;

        long onTime = batteryStatsImpl.getWifiOnTime(batteryUptime, statsType) / 1000;
        long globalWifiRunningTime = batteryStatsImpl.getGlobalWifiRunningTime(batteryUptime, statsType) / 1000;
        Logger.v("MyDroidPowerCollector", "WIFI runningTime=" + globalWifiRunningTime
                + " app runningTime=" + appWifiTime);
        // WIFI time not claimed by any uid, clamped at zero; a global 10000 with 7000 claimed by
        // apps leaves 3000.
        long wifiRunningTime = globalWifiRunningTime - appWifiTime;
        if (wifiRunningTime < 0) wifiRunningTime = 0;

        powerWifiOn += ((double) 0) * onTime * powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ON);
        // The unclaimed running time is charged at the WIFI-on current and divided by 1000 below.
        powerWifiOn += ((double) wifiRunningTime) * powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ON);
        powerWifiOn /= 1000;
        Logger.v("MyDroidPowerCollector", "WIFI power=" + powerWifiOn + " from procs=" + wifiUidPower);

        // summary the wifi usage
        totalPower += powerWifiOn;

        AppBatteryUsageData usage = new AppBatteryUsageData();
        usage.setAppName("WIFI");
        usage.setPkgName("WIFI");
        usage.setAppId(AppService.getInstance(context).getOrCreateAppId("WIFI", "WIFI"));
        usage.setPower(powerWifiOn);
        usages.add(usage);
    }

    /**
     * calculate the power consumed under phone idle
     */
    private void addIdleUsage(long batteryUptime, List<AppBatteryUsageData> usages) {
        // Time with the screen off is the battery realtime minus the screen-on time, and both are
        // divided by 1000 together.
        long idleTimeMillis = (batteryUptime - batteryStatsImpl.getScreenOnTime(batteryUptime, statsType)) / 1000;
        // For example, 3600000 idle with an idle current of 5 gives 3600000*5/1000 = 18000.
        double idlePower = (idleTimeMillis * powerProfile.getAveragePower(PowerProfile.POWER_CPU_IDLE)) / 1000;

        // Summary the idle time
        totalPower += idlePower;
        AppBatteryUsageData usage = new AppBatteryUsageData();
        usage.setAppName("Phone idle");
        usage.setPkgName("Phone idle");
        usage.setAppId(AppService.getInstance(context).getOrCreateAppId("Phone idle", "Phone idle"));
        usage.setPower(idlePower);
        usages.add(usage);
    }

    private void addBluetoothUsage(long batteryUptime, List<AppBatteryUsageData> usages) {
        // Radio on-time cost plus a fixed cost per ping, each divided by 1000.
        long btOnTime = batteryStatsImpl.getBluetoothOnTime(batteryUptime, statsType) / 1000;
        double btPower = btOnTime * powerProfile.getAveragePower(PowerProfile.POWER_BLUETOOTH_ON) / 1000;
        int btPingCount = batteryStatsImpl.getBluetoothPingCount();
        btPower += (btPingCount * powerProfile.getAveragePower(PowerProfile.POWER_BLUETOOTH_AT_CMD)) / 1000;
        // Add the usage data
        totalPower += btPower;
        AppBatteryUsageData usage = new AppBatteryUsageData();
        usage.setAppName("Bluetooth");
        usage.setPkgName("Bluetooth");
        usage.setAppId(AppService.getInstance(context).getOrCreateAppId("Bluetooth", "Bluetooth"));
        usage.setPower(btPower);
        usages.add(usage);
    }

    /**
     * Estimation of power consumed by TCP sent/received byte.
     *
     * @return estimation of average power needed to transfer one byte on the radio.
     */
    private double estimateNetworkPowerPerByte() {
        // Returns a cost per byte that averages cellular and WIFI costs, weighted by their share
        // of the traffic.
        final int which = statsType;

        // Calculate average power for byte transfer for Wifi and Cellular radios, converting
        // power per hour to power per second.
        final double wifiBps = powerProfile.getAveragePower(
                PowerProfile.POWER_WIFI_ACTIVE) / 3600.0;
        // The cellular current per hour divided by 3600 gives a figure per second.
        final double cellBps = powerProfile.getAveragePower(
                PowerProfile.POWER_RADIO_ACTIVE) / 3600.0;

        // Calculate number of Cellular and Wifi bytes transferred during total uptime.
        final long mobileRx = batteryStatsImpl.getMobileTcpBytesReceived(which);
        long mobileTraffic = mobileRx + batteryStatsImpl.getMobileTcpBytesSent(which);
        long totalTraffic = batteryStatsImpl.getTotalTcpBytesReceived(which)
                + batteryStatsImpl.getTotalTcpBytesSent(which);
        // WIFI traffic is whatever total TCP traffic the mobile counters do not cover.
        long wifiTraffic = totalTraffic - mobileTraffic;

        // Divided by 1000 like the timer values, and used as milliseconds in the rate below.
        long radioDataUptimeMs = batteryStatsImpl.getRadioDataUptime() / 1000;
        // Bits per second: for example, 10000 bytes over 1000 ms gives 10000*8*1000/1000 = 80000.
        double mobileBps =  radioDataUptimeMs != 0
                ? mobileTraffic * 8 * 1000.0 / radioDataUptimeMs : 200000; // Just choose a value.
        // mobileBps / 8 gives bytes per second (80000 becomes 10000). A zero rate means no mobile
        // traffic, so it costs nothing.
        double mobileCostPerByte = mobileBps > 0 ? cellBps / (mobileBps / 8) : 0;

        // With no traffic at all the cost is 0, which also avoids dividing by zero below.
        if (wifiTraffic + mobileTraffic == 0) {
            return 0.0;
        }

        // Combined cost is the sum of cellular and wifi costs.
        double averageCostPerByte = (mobileCostPerByte * mobileTraffic
                + wifiBps / 125000.0 * wifiTraffic) / (mobileTraffic + wifiTraffic);

        return averageCostPerByte;
    }

    /**
     * @param uid needed name's uid.
     * @return name and package of the uid.
     */

    private UidName getUidName(int uid) {
        // A known app record answers directly; otherwise the name is built from PackageManager and
        // a new app id is requested.
        AppUsageRecord app = AppService.getInstance(context).getAppByUid(uid);
        UidName uidn;
        if (app != null) {
            uidn = new UidName();
            uidn.setPackageName(app.getPackageName());
            uidn.setName(app.getDisplayName());
            uidn.setAppId(app.getAppId());
            return uidn;
        } else {
            PackageManager pkgManager = context.getPackageManager();
            // Null means no package owns the uid; the uid's number then becomes the name, the
            // package is empty, and the app id stays at its default of 0.
            String[] packages = pkgManager.getPackagesForUid(uid);
            String[] packageLabels;
            if (packages != null) {
                packageLabels = new String[packages.length];
                // The copy lets labels overwrite entries while packages keeps the original names
                // for lookups.
                System.arraycopy(packages, 0, packageLabels, 0, packages.length);

                // Convert package names to user-facing labels if possible
                String suitableDisplayName = "";
                String suitablePackageName = "";
                // Each package is swapped for its label, and the loop stops at the first one with
                // an icon, which becomes the package. Empty names and packages that cannot be
                // found are skipped.
                for (int i = 0; i < packageLabels.length; i++) {
                    if (packageLabels[i].equals("")) {
                        continue;
                    }
                    try {
                        ApplicationInfo ainfo = pkgManager.getApplicationInfo(packageLabels[i], 0);
                        CharSequence label = ainfo.loadLabel(pkgManager);
                        if (label != null) {
                            packageLabels[i] = label.toString();
                        }
                        if (ainfo.icon != 0) {
                            suitablePackageName = packages[i];
                            break;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }

                // Using label instead of SharedLabel
                if (packageLabels.length == 1) {
                    suitableDisplayName = packageLabels[0];
                } else {
                    // get shared label
                    for (String pkgName : packages) {
                        try {
                            PackageInfo packageInfo = pkgManager.getPackageInfo(pkgName, 0);
                            if (packageInfo.sharedUserLabel != 0) {
                                CharSequence nm = pkgManager.getText(pkgName, packageInfo.sharedUserLabel, packageInfo.applicationInfo);
                                if (nm != null) {
                                    suitableDisplayName = nm.toString();
                                    if (packageInfo.applicationInfo.icon != 0) {
                                        suitablePackageName = pkgName;
                                    }
                                    break;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }

                uidn = new UidName();
                // Falls back to the package name when no label was found; the package name itself
                // may still be empty.
                uidn.setName(suitableDisplayName == null || "".equals(suitableDisplayName) ? suitablePackageName
                        : suitableDisplayName);
                uidn.setPackageName(suitablePackageName);
                // Stores the app under its package and name so that later calls for this uid may
                // resolve without PackageManager.
                uidn.setAppId(AppService.getInstance(context).getOrCreateAppId(uidn.getPackageName(), uidn.getName()));
            } else {
                // For example, uid 1013 is named "1013", which numberPattern then matches in
                // isReportable.
                String uidString = Integer.toString(uid);
                uidn = new UidName();
                uidn.setName(uidString);
                uidn.setPackageName("");
            }

            return uidn;
        }
    }

    /**
     * Holds the resolved display name, package name and app id for a uid, as returned by
     * getUidName.
     */
    static class UidName {
        private String name;
        private String packageName;
        /**
         * Stays 0 when no app id is set, as in the branch for uids without packages.
         */
        private long appID;

        public String getName() {
            return name;
        }

        public void setName(String aname) {
            this.name = aname;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        long getAppId() {
            return appID;
        }
        void setAppId(long appId) {
            this.appID = appId;
        }

        @Override
        public String toString() {
            return "UidName{packageName='" + packageName + "', appID=" + appID + ", name='" + name + "'}";
        }
    }

    /**
     * Calls a hidden platform method that newer releases no longer have; a missing method throws,
     * which the callers treat as "no battery statistics".
     */
    private static Object invokeHidden(Object target, String name, Object... args) {
        // Calls the first public method whose name and argument count match, without checking
        // argument types; the result comes back boxed, so callers cast it to Integer or Long.
        try {
            // getMethods covers inherited public methods as well as the class's own.
            for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    return m.invoke(target, args);
                }
            }
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside the called method, is
            // rethrown as IllegalStateException with the method name.
            throw new IllegalStateException("hidden call failed: " + name, e);
        }
        // Reached only when no method has both the matching name and the same number of arguments.
        throw new IllegalStateException("hidden method missing: " + name);
    }
}
