package app.launcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.schedule.task.BatteryUsageCollectTask;
import com.zenvolio.schedule.task.DataUsageCollectTask;
import com.zenvolio.schedule.task.NewBatteryUsageCollectTask;

/**
 * Sets the capture alarms. Intervals and delays are in milliseconds.
 */
public class AlarmScheduler {

    private static final String TAG = "cap.AlarmScheduler";

    /**
     * Repeats the battery usage collection every interval, the first run one interval from now.
     */
    public void setBatteryAlarm(Context context, long interval) {
        Logger.v(TAG, "battery alarm every " + interval + " ms");
        // TaskScheduler takes seconds, so 90 000 ms becomes 90 s for both the first delay and the
        // period; anything under 1000 ms becomes 0.
        TaskScheduler.getInstance().scheduleTask(context, BatteryUsageCollectTask.class, interval / 1000, interval / 1000);
        TaskScheduler.getInstance().scheduleTask(context, NewBatteryUsageCollectTask.class, interval / 1000, interval / 1000);
    }

    public void setDataUsageAlarm(Context context, long interval) {
        Logger.v(TAG, "data usage alarm every " + interval + " ms");
        TaskScheduler.getInstance().scheduleTask(context, DataUsageCollectTask.class, interval / 1000, interval / 1000);
    }

    /**
     * Sends EVENT_PERIODIC_CHECK to the Trigger receiver after the delay, which then arms the
     * repeating periodic check.
     */
    public void schedule(Context context, long delay) {
        Logger.v(TAG, "trigger periodic check in " + delay + " ms");
        Intent intent = new Intent(EventHandler.EventName.EVENT_PERIODIC_CHECK.name());
        intent.setClassName(context, "com.zenvolio.capture.receiver.Trigger");
        // Same intent, request code 0 and no flags each time, so a later call reuses this
        // PendingIntent and replaces the pending alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device, so the check fires even while it sleeps.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pi);
    }
}
