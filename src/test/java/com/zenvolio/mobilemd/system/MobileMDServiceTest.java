package com.zenvolio.mobilemd.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zenvolio.capture.DataCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The service starts the event modules on its thread; a battery change then reaches the data collector. */
@RunWith(RobolectricTestRunner.class)
public class MobileMDServiceTest {

    /**
     * Counts registered receivers whose filter has ACTION_BATTERY_CHANGED. It is compared as a
     * before/after delta, since others may already be registered.
     */
    private static int batteryReceivers(Application app) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += w.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void modulesForwardBatteryChangesUntilTheServiceStops() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int before = batteryReceivers(app);
        // The modules register on the service's own thread, so the count is polled rather than
        // read once.
        ServiceController<MobileMDService> service = Robolectric.buildService(MobileMDService.class,
                new Intent("event.zenvolio.allevents")).create().startCommand(0, 1);
        // Polls for up to 100 × 50 ms, which is 5 s.
        for (int i = 0; i < 100 && batteryReceivers(app) == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, batteryReceivers(app));
        // Drains the started services, so the search below sees only what the battery change
        // caused.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop what the app's start sent
        }

        // "level" is the key BatteryManager.EXTRA_LEVEL names.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        Intent collected = null;
        // Polls for up to 5 s. Each round drains every started service and keeps the one addressed
        // to DataCollector.
        for (int i = 0; i < 100 && collected == null; i++) {
            Thread.sleep(50);
            Intent sent;
            while ((sent = shadowOf(app).getNextStartedService()) != null) {
                if (DataCollector.class.getName().equals(sent.getComponent().getClassName())) {
                    collected = sent;
                }
            }
        }
        assertEquals("EVENT_BATTERY_CHANGE", collected.getAction());

        // Destroying the service must unregister the modules' receiver, bringing the count back to
        // where it started.
        service.destroy();
        assertEquals(before, batteryReceivers(app));
    }

    @Test
    public void periodicAppStatsActionResolvesToTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so only its own manifest entry for the action
        // can match.
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.zenvolio.intent.action.MOBILEMDSERVICE").setPackage(app.getPackageName()), 0);
        assertTrue(info != null && MobileMDService.class.getName().equals(info.serviceInfo.name));
    }
}
