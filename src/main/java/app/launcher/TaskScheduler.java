/*
 * Schedules ScheduledTask classes as AlarmManager wake-up alarms that start SchedulerEventService,
 * naming each task by its class name. scheduleTask turns the requested delay into one that
 * respects any earlier schedule, sets a repeating alarm and records the interval under
 * "<name>_interval" in SchedulerPrefStore. rescheduleAll rebuilds alarms from those records with
 * zero delay, and cancelTaskByName removes both the alarm and the records. Delays and intervals
 * are in seconds and become milliseconds only when an alarm is set.
 */
package app.launcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import com.zenvolio.scheduler.SchedulerEventService;

public final class TaskScheduler {
    private static TaskScheduler instance = new TaskScheduler();

    private TaskScheduler() {
    }

    public synchronized static TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public void rescheduleAll(Context context) {
        SchedulerPrefStore prefStore = SchedulerPrefStore.getInstance(context);
        Set<String> keys = prefStore.getAllKeys();

        for (String key : keys) {
            if (key.endsWith("_interval")) {
                // Strips the suffix to recover the class name: "a.b.SyncTask_interval" becomes
                // "a.b.SyncTask".
                String taskName = key.substring(0, key.length() - "_interval".length());
                Long interval = prefStore.getLong(key);
                Logger.v("SchedulerManager", "Upon reboot, rescheduling: " + taskName + " : " + interval);
                long delay = 0; // initial delay starts from zero
                scheduleRepeating(context, delay, interval, taskName);
            }
        }
    }

    private void saveInterval(Context ctx, String taskName, long interval) {
        SchedulerPrefStore.getInstance(ctx).putLong(taskName + "_interval", interval);
    }

    /**
     * Three cases on the stored interval. None (0) keeps the caller's delay. The same interval
     * resumes from the last run through computeRemainingDelay. A different interval waits one full
     * new interval.
     */
    private long resolveDelay(Context ctx, String taskName, long initialDelay, long interval) {
        String keyInterval = taskName + "_interval";
        long last_interval = SchedulerPrefStore.getInstance(ctx).getLong(keyInterval);
        if (last_interval == 0) {
            Logger.v("SchedulerManager", " new task schedule, so delay at " + initialDelay + " seconds.");
        } else if (last_interval == interval) {
            // same task same interval
            initialDelay = computeRemainingDelay(ctx, interval, taskName);
            Logger.v("SchedulerManager", " same task same interval, re-schedule task delay at " + initialDelay + " seconds.");
        } else {
            Logger.v("SchedulerManager", " same task different interval, re-schedule, so delay at " + interval + " seconds.");
            initialDelay = interval;
        }
        return initialDelay;
    }

    /**
     * Counts the seconds since the time stored under "<name>_status". With an interval of 3600:
     * 1000 s elapsed gives 2600, and 3700 s is past 3660, so it gives the 60 s slack. Inside the
     * slack window, for example at 3620 s, the result is -20, which puts the trigger time in the
     * past. With no status stored, lastCalled is 0, elapsed is huge and 60 is returned.
     */
    private long computeRemainingDelay(Context ctx, long interval, String taskName) {
        String statusKey = taskName + "_status";
        long lastCalled = SchedulerPrefStore.getInstance(ctx).getLong(statusKey);
        long elapsed = (System.currentTimeMillis() - lastCalled) / 1000;
        Logger.v("SchedulerManager", "time_elapse: " + elapsed + " interval: " + interval + " seconds");
        long resolved = 0L;
        long slack = 60; // delay used once the interval has already passed
        if (elapsed <= interval + slack) {
            resolved = (interval - elapsed);
        } else {
            resolved = slack;
        }
        return resolved;
    }

    /**
     * The action and the request code both come from the task name. Building the intent again for
     * the same name therefore yields a PendingIntent that matches the one already set, which lets
     * a new alarm replace the old one and lets cancelAlarm find it.
     */
    private PendingIntent buildPendingIntent(Context ctx, String taskName) {
        Intent service = new Intent(taskName);
        service.setClass(ctx, SchedulerEventService.class);
        service.putExtra("innotask", taskName);
        service.putExtra("schedule_type", "schedule_timer");
        return PendingIntent.getService(ctx, taskName.hashCode(), service, 0);
    }

    private void scheduleRepeating(Context context, long delay, long interval, String taskName) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long setTime = System.currentTimeMillis();

        // now + delay in MILLISECONDS!
        PendingIntent intent = buildPendingIntent(context, taskName);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, setTime + (delay * 1000), interval * 1000, intent);
    }

    /**
     * Set a repeating event for the given delay and interval (secs).
     *
     * @param ctx context instance
     */
    public void scheduleTask(Context ctx, Class<? extends ScheduledTask> c, long initialDelay, long interval) {
        String taskName = c.getName();
        Logger.d("SchedulerManager", " schedule task: " + taskName + " : " + initialDelay + " : " + interval);
        // resolve the delay first
        long delay = resolveDelay(ctx, taskName, initialDelay, interval);
        scheduleRepeating(ctx, delay, interval, taskName);

        // save the new interval
        saveInterval(ctx, taskName, interval);
    }

    /**
     * Run a scheduled task instantly (in background).
     *
     * @param ctx  context instance
     * @param task a scheduled task
     */
    public void runTaskNow(Context ctx, ScheduledTask task) {
        String taskName = task.getClass().getName();
        // Starts the service directly, with the same extras the alarm intent carries, so the
        // service receives the same request a timer firing would send.
        Intent service = new Intent(taskName);
        service.setClass(ctx, SchedulerEventService.class);
        service.putExtra("innotask", taskName);
        service.putExtra("schedule_type", "schedule_timer");
        ctx.startService(service);
    }

    private void scheduleOneShot(Context context, long delay, String taskName) {
        Logger.v("SchedulerManager", "set alarm..");
        Logger.v("SchedulerManager", "Delay is " + delay + " seconds.");
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long setTime = System.currentTimeMillis();

        // now + delay in MILLISECONDS!
        PendingIntent intent = buildPendingIntent(context, taskName);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, setTime + (delay * 1000), intent);
    }

    /**
     * schedule a scheduled task
     * @param ctx context instance
     * @param task a scheduled task
     * @param delay delay in seconds
     */
    public void scheduleTaskDelayed(Context ctx, ScheduledTask task, long delay) {
        Logger.v("SchedulerManager", " schedule task: " + task.getClass().getName() + " : " + delay);
        // Sets a one-shot alarm. No interval is saved, so rescheduleAll will not restore it.
        // Because it uses the same PendingIntent as a repeating alarm for that task, setting it
        // replaces that alarm.
        scheduleOneShot(ctx, delay, task.getClass().getName());
    }

    /**
     * Cancel a scheduled task.
     *
     * @param ctx  context instance
     * @param task a scheduled task
     */
    public void cancelTask(Context ctx, ScheduledTask task) {
        String taskName = task.getClass().getName();
        cancelTaskByName(ctx, taskName);
    }

    public void cancelTaskByName(Context ctx, String taskName) {
        cancelAlarm(ctx, taskName);
        // Removing both keys keeps rescheduleAll from restoring the task later.
        clearTaskPrefs(ctx, taskName);
    }

    /**
     * Cancel the alarm of a task.
     *
     * @param context  context instance
     * @param taskName task name
     */
    private void cancelAlarm(Context context, String taskName) {
        Logger.v("SchedulerManager", "cancel Alarm: " + taskName);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent piService = buildPendingIntent(context, taskName);
        alarmMgr.cancel(piService);
    }

    /**
     * Clear task's data from SharedPreferences.
     *
     * @param ctx      context instance
     * @param taskName task name
     */
    private void clearTaskPrefs(Context ctx, String taskName) {
        SchedulerPrefStore.getInstance(ctx).remove(taskName + "_interval");
        SchedulerPrefStore.getInstance(ctx).remove(taskName + "_status");
    }
}
