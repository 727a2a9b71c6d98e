package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zenvolio.capture.receiver.BatteryUsageService1;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryEstimateTest {

    /**
     * A real process of this machine, under an app uid and named like the app's process, burns CPU;
     * the estimate reads its time from /proc as it does on the device.
     */
    @Test
    public void busyAppProcessGetsItsCpuTimeAsPowerAndTheServiceStoresIt() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.installLauncherApp("com.example.notes", "Notes");
        // The uid gets a package and a name, so the row found by uid can carry the app's package
        // and name.
        shadowOf(ctx.getPackageManager()).setPackagesForUid(10123, "com.example.notes");
        shadowOf(ctx.getPackageManager()).setNameForUid(10123, "com.example.notes");
        // setpriv runs the loop under uid 10123. exec -a names the process after the package, and
        // the empty loop keeps one CPU busy.
        Process busy = new ProcessBuilder("setpriv", "--reuid=10123", "--regid=10123", "--clear-groups",
                "bash", "-c", "exec -a com.example.notes bash -c 'while :; do :; done'").start();
        try {
            // Gives the loop 1.5 s so its CPU time is above 0.
            Thread.sleep(1500);
            List<AppBatteryUsageData> rows = AppListLoader.getInstance(ctx).collectUsage();
            AppBatteryUsageData notes = null;
            for (AppBatteryUsageData row : rows) {
                if (row.getUid() == 10123) {
                    notes = row;
                }
            }
            assertEquals("Notes", notes.getAppName());
            assertEquals("com.example.notes", notes.getPkgName());
            assertTrue(notes.getTotalTime() > 0);
            // The power equals the CPU time exactly, with a delta of 0.
            assertEquals((double) notes.getTotalTime(), notes.getPower(), 0.0);

            BatteryUsageService1 service = Robolectric.buildService(BatteryUsageService1.class).create().get();
            service.processIntent(new Intent().putExtra("eventName", "EVENT_PERIODIC_CHECK"));
            Cursor c = ComponentFactory.getComponent(WidgetService.class).getStore()
                    .rawQuery("select cpu_time, total_power from event_app_power_info where uid = 10123", null);
            assertTrue(c.moveToFirst());
            // The process is still running, so the stored CPU time is at least the earlier
            // reading.
            assertTrue(c.getLong(0) >= notes.getTotalTime());
            c.close();
        } finally {
            // The loop never ends by itself, so it is killed here even when an assert fails.
            busy.destroy();
        }
    }
}
