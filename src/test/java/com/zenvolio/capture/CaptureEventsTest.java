package com.zenvolio.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zenvolio.capture.receiver.AppEventReceiver;
import com.zenvolio.capture.receiver.Trigger;
import com.zenvolio.capture.receiver.WakeUpReceiver;
import com.zenvolio.mobilemd.system.MobileMDService;
import com.zenvolio.schedule.task.BatteryUsageCollectTask;
import com.zenvolio.schedule.task.DataUsageCollectTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.launcher.ComponentFactory;
import app.launcher.PolicyManager;
import app.launcher.WidgetService;

/**
 * Checks that each capture broadcast starts DataCollector and that processing that start stores
 * rows in v_dcevent2 holding only the columns the event's rule names.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureEventsTest {
    private Application app;

    @Before
    public void captureStarted() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the start path runs ActiveCapture.start, which loads the policy and turns the receivers on
        for (int i = 0; i < 100 && PolicyManager.getInstance().getRule("EVENT_USERPRESENT") == null; i++) {
            // Waits up to 100 x 100 ms = 10 s. If the rule never appears, the loop ends quietly
            // and the assertions below fail instead.
            Thread.sleep(100);
        }
        // Drains the starts queued while the app started, so each test counts only the starts its
        // own broadcasts cause.
        collectorIntents();
    }

    @Test
    public void callMessageUserPresentAndAppEventsLandRowsWithTheirRuleColumns() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550100"));
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // the host matches manifest filters by action only, so an intent with data goes to its receiver by name
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.game"))
                .setClass(app, AppEventReceiver.class));
        // Four broadcasts must give exactly four DataCollector starts, one each. A receiver that
        // starts twice, or not at all, fails here.
        List<Intent> started = collectorIntents();
        assertEquals(started.toString(), 4, started.size());
        for (Intent intent : started) {
            // Each start runs on a new service instance, so no state carries over from one event
            // to the next.
            run(intent);
        }
        for (String event : new String[] {"EVENT_OUTGOINGCALL", "EVENT_SMS_INCOMING", "EVENT_USERPRESENT",
                "EVENT_APP_INSTALLED"}) {
            // Exactly one row per event, so a duplicate row fails as well as a missing one.
            assertEquals(event, 1, count("select count(*) from v_dcevent2 where event = ?", event));
        }
        // the call rule names signal strength, the SMS rule does not
        assertEquals(1, count("select count(*) from v_dcevent2 where event = ? and signal_strength is not null",
                "EVENT_OUTGOINGCALL"));
        assertEquals(0, count("select count(*) from v_dcevent2 where event = ? and signal_strength is not null",
                "EVENT_SMS_INCOMING"));
    }

    @Test
    public void bootArmsThePeriodicCheckWhoseTicksStoreRows() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the work the boot receivers posted to the main looper before the starts are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent : collectorIntents()) {
            run(intent);
        }
        assertEquals(1, count("select count(*) from v_dcevent2 where event = ?", "EVENT_POWER_ON"));

        // The order matters. Boot arms the Trigger alarm, and only firing it arms the
        // WakeUpReceiver check. alarmFor throws if that alarm is not there yet.
        fire(alarmFor(Trigger.class.getName()));
        ShadowAlarmManager.ScheduledAlarm check = alarmFor(WakeUpReceiver.class.getName());
        // 300 * 1000 ms = 5 minutes between checks.
        assertEquals(300 * 1000L, check.interval);
        fire(check);
        List<Intent> started = collectorIntents();
        // One tick of the check must start the collector exactly once.
        assertEquals(1, started.size());
        assertEquals("EVENT_PERIODIC_CHECK", started.get(0).getAction());
        run(started.get(0));
        assertEquals(1, count("select count(*) from v_dcevent2 where event = ? and trafficstatsall_rx is not null",
                "EVENT_PERIODIC_CHECK"));
    }

    @Test
    public void activeCaptureArmsTheBatteryAndDataUsageAlarms() throws Exception {
        List<String> tasks = new ArrayList<String>();
        // Tasks are keyed "class@interval". 1440 * 60000 ms = 86 400 000 ms, one day.
        String dataUsage = DataUsageCollectTask.class.getName() + "@" + 1440 * 60000L;
        // The list is rebuilt each round until the data usage alarm appears, up to about 10 s,
        // because the alarms may be armed after setUp returns.
        for (int i = 0; i < 100 && !tasks.contains(dataUsage); i++) {
            Thread.sleep(100);
            tasks.clear();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                // The innotask extra of the alarm's saved intent names the task class.
                tasks.add(intent.getStringExtra("innotask") + "@" + alarm.interval);
            }
        }
        assertTrue(tasks.toString(), tasks.contains(BatteryUsageCollectTask.class.getName() + "@" + 1440 * 60000L));
        assertTrue(tasks.toString(), tasks.contains(dataUsage));
    }

    @Test
    public void screenOnReachesTheCollectorThroughMobileMdService() throws Exception {
        // a device always has a sticky battery state, which the screen handler's drain record reads
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        Robolectric.buildService(MobileMDService.class, new Intent("event.zenvolio.allevents")).create()
                .startCommand(0, 1);
        List<Intent> started = new ArrayList<Intent>();
        // Screen-on is sent again each round until one reaches the collector, for up to 100 x 50
        // ms = 5 s.
        for (int i = 0; i < 100 && started.isEmpty(); i++) {
            Thread.sleep(50);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            started = collectorIntents();
        }
        assertFalse(started.isEmpty());
        assertEquals("EVENT_SCREEN_ON", started.get(0).getAction());
        // Only the first start is run, even if several broadcasts got through.
        run(started.get(0));
        assertTrue(count("select count(*) from v_dcevent2 where event = ?", "EVENT_SCREEN_ON") > 0);
    }

    /**
     * Empties the whole started-service queue and keeps only the DataCollector starts, so the next
     * call sees only newer starts.
     */
    private List<Intent> collectorIntents() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> list = new ArrayList<Intent>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (DataCollector.class.getName().equals(started.getComponent().getClassName())) {
                list.add(started);
            }
        }
        return list;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(String receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The first alarm whose pending intent targets this receiver class wins.
            if (receiver.equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // send only delivers the pending intent. Idling the main looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void run(Intent intent) {
        // Calls processIntent directly on a created service, without going through onStartCommand.
        Robolectric.buildService(DataCollector.class, intent).create().get().processIntent(intent);
    }

    private static int count(String sql, String arg) {
        Cursor c = ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery(sql, new String[] {arg});
        try {
            // count(*) always yields one row, so moveToFirst is not checked.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
