package com.zenvolio.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import app.launcher.PolicyManager;

import com.zenvolio.mobilemd.system.MobileMDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryCaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryChangeStartsTheCollectorOnlyPastThePolicyDelta() throws Exception {
        PolicyManager.getInstance().loadPolicy(app);
        // the modules start on the service's handler thread, as ApplicationInitializer asks
        MobileMDService service = Robolectric.buildService(MobileMDService.class,
                new Intent("event.zenvolio.allevents")).create().startCommand(0, 1).get();
        Thread.sleep(300);

        Intent started = sendLevel(57);
        assertNotNull(started);
        assertEquals("EVENT_BATTERY_CHANGE", started.getAction());
        // policy delta is 1: a one-point step is no capture event
        assertNull(sendLevel(56));
        service.onDestroy();
    }

    private Intent sendLevel(int level) throws InterruptedException {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        // the handler runs on the service's thread; wait for the collector it starts
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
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
