package com.zenvolio.mobilemd.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenvolio.mobilemd.vpl.MobieGramsProcessorTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.launcher.EcaAlertFlowTest;
import app.launcher.TaskScheduler;

@RunWith(RobolectricTestRunner.class)
public class RebootRescheduleTest {

    /**
     * Returns the alarm whose PendingIntent wraps an intent with the task class name as its
     * action, or null if none.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(AlarmManager am, String task) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (task.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Job: alarms are lost at reboot; BOOT_COMPLETED sets every scheduled task's alarm again, due now. */
    @Test
    public void bootSetsScheduledTasksAgain() throws InterruptedException {
        Context app = EcaAlertFlowTest.startedApp();
        String task = MobieGramsProcessorTask.class.getName();
        // Schedules with 600 and 3600. The interval asserted below is 3600 s, which is 3,600,000
        // ms.
        TaskScheduler.getInstance().scheduleTask(app, MobieGramsProcessorTask.class, 600, 3600);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancels every alarm, as a reboot would. Any alarm found for the task afterwards was
        // therefore set by the boot handling.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            am.cancel(alarm.operation);
        }
        assertNull(alarmFor(am, task));

        // Taken before the broadcast. The integer division by 1000 turns any gap from -999 to 999
        // ms into 0, which counts as due now.
        long now = System.currentTimeMillis();
        // Sent to the whole application rather than to one receiver instance. Whichever receiver
        // is registered for BOOT_COMPLETED gets it, and the idle runs it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(am, task);
        assertNotNull(alarm);
        // The repeat interval survives the reboot unchanged.
        assertEquals(3600 * 1000L, alarm.getIntervalMs());
        assertEquals(0, (alarm.getTriggerAtMs() - now) / 1000);
    }
}
