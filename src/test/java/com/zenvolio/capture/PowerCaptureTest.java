package com.zenvolio.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.launcher.ComponentFactory;
import app.launcher.PolicyManager;
import app.launcher.WidgetService;

/**
 * Checks that a power-connected broadcast stores one row with the rule's columns, and that an
 * event without a rule stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerCaptureTest {

    @Test
    public void plugInLandsOneDcEventRowWithTheRuleColumns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the start path loads the capture policy, which turns the capture receivers on
        for (int i = 0; i < 100 && PolicyManager.getInstance().getRule("EVENT_POWER_PLUGGED") == null; i++) {
            // Polls up to 100 x 100 ms = 10 s for the policy to load.
            Thread.sleep(100);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        Intent collect = null;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (DataCollector.class.getName().equals(started.getComponent().getClassName())) {
                // The last DataCollector start wins. Earlier ones from startup are overwritten,
                // and other services are drained.
                collect = started;
            }
        }
        assertNotNull("ChargingReceiver starts DataCollector", collect);
        run(collect);

        Cursor c = query("select time, trafficstatsall_rx, wifi_state from v_dcevent2 where event = 'EVENT_POWER_PLUGGED'");
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The row's time must be the time extra of the start intent, not the moment it was
            // processed.
            assertEquals(collect.getLongExtra("time", 0), c.getLong(0));
            // traffic is in the rule of the event, Wi-Fi state is not
            assertFalse(c.isNull(1));
            assertEquals(true, c.isNull(2));
        } finally {
            c.close();
        }
    }

    @Test
    public void anEventWithoutACaptureRuleStoresNothing() {
        // The intent names the collector class directly, since no receiver starts it for this
        // event.
        run(new Intent("EVENT_PERIODIC_CHECK_30SECS").setClass(RuntimeEnvironment.getApplication(), DataCollector.class));
        Cursor c = query("select * from v_dcevent2 where event = 'EVENT_PERIODIC_CHECK_30SECS'");
        assertEquals(0, c.getCount());
        c.close();
    }

    /**
     * Package-private so other tests in this package can process a collector start the same way.
     */
    static void run(Intent intent) {
        Robolectric.buildService(DataCollector.class, intent).create().get().processIntent(intent);
    }

    private static Cursor query(String sql) {
        return ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery(sql, null);
    }
}
