package com.zenvolio.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenvolio.schedule.task.UsageLogUploadTask;
import com.zenvolio.scheduler.condition.WIFIReceiver;
import com.zenvolio.uploader.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.launcher.ConsentChecker;
import app.launcher.EcaAlertFlowTest;
import app.launcher.SchedulerPrefStore;
import app.launcher.TaskScheduler;

@RunWith(RobolectricTestRunner.class)
public class ScheduledTaskTest {

    private static final String TASK = UsageLogUploadTask.class.getName();
    private Context ctx;

    @Before
    public void setUp() throws InterruptedException {
        EcaAlertFlowTest.startedApp();
        // the context the scheduler's service runs in
        ctx = RuntimeEnvironment.getApplication();
        ConsentChecker.applyConsent(ctx, true);
        // So each test starts with no alarm for the task.
        TaskScheduler.getInstance().cancelTaskByName(ctx, TASK);
    }

    /**
     * The first alarm whose saved intent has the task's class name as action; null if none.
     */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(String task) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (task.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Starts SchedulerEventService on the intent and waits up to 100 × 50 ms (5 s) for it to stop
     * itself, idling the main looper so work posted there runs. Destroys it in either case.
     */
    public static void runService(Intent intent) throws InterruptedException {
        ServiceController<SchedulerEventService> service = Robolectric.buildService(SchedulerEventService.class, intent)
                .create().startCommand(0, 1);
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.destroy();
    }

    /** Job: a scheduled task's alarm starts SchedulerEventService, which runs the task (here: the usage upload). */
    @Test
    public void alarmRunsScheduledTask() throws Exception {
        TaskScheduler.getInstance().scheduleTask(ctx, UsageLogUploadTask.class, 10, 3600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(TASK);
        assertNotNull(alarm);
        // The interval is given in seconds: 3600 s is 3,600,000 ms.
        assertEquals(3600 * 1000L, alarm.getIntervalMs());

        runService(shadowOf(alarm.operation).getSavedIntent());

        assertNotNull(EcaAlertFlowTest.started(ctx, UploadService.class, "com.zenvolio.action.UPLOAD_UsageRpts"));
        // A positive _status shows the run was recorded.
        assertTrue(SchedulerPrefStore.getInstance(ctx).getLong(TASK + "_status") > 0);
    }

    /** Rescheduling at each start keeps the time left in an unchanged interval; a new interval starts afresh. */
    @Test
    public void rescheduleKeepsRemainingInterval() {
        TaskScheduler.getInstance().scheduleTask(ctx, UsageLogUploadTask.class, 10, 3600);
        // A last run 1000 s ago leaves 3600 − 1000 = 2600 s of the unchanged interval. Adding 500
        // ms before dividing rounds to the nearest second.
        SchedulerPrefStore.getInstance(ctx).putLong(TASK + "_status", System.currentTimeMillis() - 1000 * 1000L);

        TaskScheduler.getInstance().scheduleTask(ctx, UsageLogUploadTask.class, 10, 3600);
        assertEquals(2600, (alarmFor(TASK).getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000);

        // A changed interval ignores the last run and waits the full 7200 s.
        TaskScheduler.getInstance().scheduleTask(ctx, UsageLogUploadTask.class, 10, 7200);
        assertEquals(7200, (alarmFor(TASK).getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000);
    }

    /** A task that failed stays pending until Wi-Fi connects, which runs it again and clears it. */
    @Test
    public void wifiConnectRetriesFailedTask() throws Exception {
        // A false entry under the task's name marks it as failed and pending.
        SchedulerPrefStore.getInstance(ctx).putBoolean(TASK, false);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        new WIFIReceiver().onReceive(ctx, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // The retry intent has no action; it carries schedule_type "wifi" instead.
        Intent retry = EcaAlertFlowTest.started(ctx, SchedulerEventService.class, null);
        assertEquals("wifi", retry.getStringExtra("schedule_type"));

        runService(retry);

        assertNotNull(EcaAlertFlowTest.started(ctx, UploadService.class, "com.zenvolio.action.UPLOAD_UsageRpts"));
        // A successful retry removes the pending entry altogether.
        assertFalse(SchedulerPrefStore.getInstance(ctx).getAllKeys().contains(TASK));
    }
}
