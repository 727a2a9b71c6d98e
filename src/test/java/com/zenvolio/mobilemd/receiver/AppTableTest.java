package com.zenvolio.mobilemd.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import app.launcher.AppService;
import app.launcher.AppUsageRecord;
import app.launcher.CollectionsTestSupport;
import app.launcher.ComponentFactory;
import app.launcher.EcaAlertFlowTest;
import app.launcher.IconLoader;
import app.launcher.LaunchListCache;

@RunWith(RobolectricTestRunner.class)
public class AppTableTest {

    @Test
    public void appsOnSdCardLandInTheAppTableAndAppList() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.installLauncherApp("com.example.sdgame", "SD Game");

        // Snapshots the live threads. Any thread that appears after onReceive belongs to the
        // receiver's work and is joined below.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        new ExternalApplicationsReceiver().onReceive(ctx, new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] {"com.example.sdgame"}));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                // join(10000) returns after 10 s even if the thread still runs. The asserts then
                // see whatever was done by then.
                t.join(10000);
            }
        }

        AppUsageRecord row = AppService.getInstance(ctx).getAppByPackage("com.example.sdgame");
        assertNotNull(row);
        assertEquals("SD Game", row.getDisplayName());
        assertEquals("1.0", row.getVersionName());
        // A positive id means the row was stored, not only built.
        assertTrue(row.getAppId() > 0);
        assertTrue(LaunchListCache.getInstance(ctx).getPackages().contains("com.example.sdgame"));
        // The icon is looked up by the launcher activity's component, not by the package alone.
        assertNotNull(ComponentFactory.getComponent(IconLoader.class)
                .getItem(new ComponentName("com.example.sdgame", "com.example.sdgame.Main")));
    }
}
