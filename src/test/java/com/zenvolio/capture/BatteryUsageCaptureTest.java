package com.zenvolio.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.launcher.ComponentFactory;
import app.launcher.PolicyManager;
import app.launcher.PrefsUtil;
import app.launcher.WidgetService;

import com.zenvolio.capture.receiver.BatteryUsageService;
import com.zenvolio.capture.receiver.BatteryUsageService1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryUsageCaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent started(Class<?> service) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (service.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private int count(String sql) {
        Cursor c = ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery(sql, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void batteryLowFromTheReceiverLandsACaptureRow() throws Exception {
        // the start path loads the capture policy, which turns BatteryReceiver on
        for (int i = 0; i < 100 && PolicyManager.getInstance().getRule("EVENT_BATTERY_LOW") == null; i++) {
            Thread.sleep(100);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        Intent low = started(DataCollector.class);
        assertEquals("EVENT_BATTERY_LOW", low.getAction());
        Robolectric.buildService(DataCollector.class, low).create().get().processIntent(low);
        assertEquals(1, count("select * from v_dcevent2 where event = 'EVENT_BATTERY_LOW'"));
    }

    @Test
    public void firstStartImportsTheHistoryOnceAndTheSamplerRunsWithoutBatteryStats() throws Exception {
        // ActiveCapture sends the first-start event; the host has no battery-statistics service
        Intent first = started(BatteryUsageService.class);
        assertEquals("EVENT_APP_STARTED", first.getStringExtra("eventName"));
        BatteryUsageService service = Robolectric.buildService(BatteryUsageService.class, first).create().get();
        service.processIntent(first);
        long done = PrefsUtil.getLong(app, "FIRST_TIME_FOR_BATTERY_USAGE_CAPTURE", 0L);
        assertTrue(done > 0);
        assertEquals(0, count("select * from DCEvent2 where event_id = 28"));
        // the import is not tried again
        Thread.sleep(5);
        service.processIntent(first);
        assertEquals(done, PrefsUtil.getLong(app, "FIRST_TIME_FOR_BATTERY_USAGE_CAPTURE", 0L));

        // the periodic per-app sample reads /proc; on a host without app processes it stores nothing
        Intent periodic = new Intent().putExtra("eventName", "EVENT_PERIODIC_CHECK");
        service.processIntent(periodic);
        Robolectric.buildService(BatteryUsageService1.class, periodic).create().get().processIntent(periodic);
        assertEquals(0, count("select * from event_app_power_info"));
    }
}
