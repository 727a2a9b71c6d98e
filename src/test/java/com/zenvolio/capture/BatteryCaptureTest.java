package com.zenvolio.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;

import app.launcher.AggregatorRunner;
import app.launcher.BatteryDao;
import app.launcher.BatteryLevelItem;
import app.launcher.ComponentFactory;
import app.launcher.DateUtil;
import app.launcher.PolicyManager;
import app.launcher.WidgetService;

import com.zenvolio.mobilemd.system.MobileMDService;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BatteryCaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The policy is loaded first, so the modules find their rules when they start.
     */
    private MobileMDService startModules() throws InterruptedException {
        PolicyManager.getInstance().loadPolicy(app);
        // the modules start on the service's handler thread, as ApplicationInitializer asks
        MobileMDService service = Robolectric.buildService(MobileMDService.class,
                new Intent("event.zenvolio.allevents")).create().startCommand(0, 1).get();
        // No completion signal exists. The fixed 300 ms wait lets the handler thread start the
        // modules.
        Thread.sleep(300);
        return service;
    }

    @Test
    public void batteryChangeStartsTheCollectorOnlyPastThePolicyDelta() throws Exception {
        MobileMDService service = startModules();

        // No earlier level is set, so the first report starts the collector.
        Intent started = sendLevel(57, 0);
        assertNotNull(started);
        assertEquals("EVENT_BATTERY_CHANGE", started.getAction());
        // policy delta is 1: a one-point step is no capture event
        assertNull(sendLevel(56, 0));
        // Stops the modules so their receivers do not outlive the test.
        service.onDestroy();
    }

    @Test
    public void batteryChangesLandTheirLevelAndChargeStatusInTheBatteryHistory() throws Exception {
        long start = System.currentTimeMillis();
        MobileMDService service = startModules();
        // Two reports, unplugged then on AC, give two history rows.
        PowerCaptureTest.run(sendLevel(57, 0));
        PowerCaptureTest.run(sendLevel(81, BatteryManager.BATTERY_PLUGGED_AC));

        // start is read before the service starts, so both rows fall within the range.
        List<BatteryLevelItem> history = BatteryDao.getInstance(app).getBatteryLevels(new Date(start), new Date());
        // Rows come oldest first, as the indexes below assume.
        assertEquals(2, history.size());
        assertEquals(57, history.get(0).getBatteryLevel());
        // 1 is not charging, 3 charging on AC
        assertEquals(1, history.get(0).getChargeStatus());
        assertEquals(81, history.get(1).getBatteryLevel());
        assertEquals(3, history.get(1).getChargeStatus());
        service.onDestroy();
    }

    @Test
    public void screenOffAndOnGiveTheDaysIdleAndInUseDrain() throws Exception {
        MobileMDService service = startModules();
        // Levels 80, 74 and 70 are reported around screen off, on, off. This splits the drain into
        // 6 points idle and 4 in use.
        sendLevel(80, 0);
        screen(Intent.ACTION_SCREEN_OFF);
        sendLevel(74, 0);
        screen(Intent.ACTION_SCREEN_ON);
        sendLevel(70, 0);
        screen(Intent.ACTION_SCREEN_OFF);

        Date today = DateUtil.today();
        AggregatorRunner.runPartialAggregation(app, today.getTime());
        Cursor c = ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery("select back_drain_level,"
                + " fore_drain_level from agg_daily_overall_info where day = ?", new String[] {"" + DateUtil.getDay(today)});
        try {
            assertTrue(c.moveToFirst());
            // idle from 80 to 74 with the screen off, in use from 74 to 70
            assertEquals(6, c.getInt(0));
            assertEquals(4, c.getInt(1));
        } finally {
            c.close();
        }
        service.onDestroy();
    }

    /** Sends the screen change and waits until the modules' thread has handled it. */
    private void screen(String action) {
        // sendBroadcast only queues the intent. Each receiver for the action runs on its own
        // scheduler, whose looper is idled here.
        app.sendBroadcast(new Intent(action));
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                shadowOf(w.scheduler.getLooper()).idle();
            }
        }
    }

    /**
     * The level is out of a scale of 100, so it is a percentage. The status is charging exactly
     * when plugged is above 0.
     */
    private Intent sendLevel(int level, int plugged) throws InterruptedException {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, plugged > 0
                ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Sticky, so receivers registered later also get the last level.
        app.sendStickyBroadcast(battery);
        // the handler runs on the service's thread; wait for the collector it starts
        for (int i = 0; i < 20; i++) {
            // Up to 20 rounds of 100 ms, 2 s in all. Returns null if no collector starts.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            // Drains started services; ones that are not the collector are discarded.
            for (Intent next = shadowOf(app).getNextStartedService(); next != null;
                    next = shadowOf(app).getNextStartedService()) {
                if (DataCollector.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        return null;
    }
}
