package app.launcher;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.receiver.ExternalApplicationsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocationAppGroupTest {

    /**
     * Job: the location group of the collection page lists first the apps used at the current
     * location (Work), then tops up with the apps used elsewhere.
     */
    @Test
    public void workGroupPutsAppsUsedAtWorkFirst() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        String[] packages = {"com.example.homegame", "com.example.worknotes"};
        CollectionsTestSupport.installLauncherApp(packages[0], "Home Game");
        CollectionsTestSupport.installLauncherApp(packages[1], "Work Notes");
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        new ExternalApplicationsReceiver().onReceive(ctx, new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, packages));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(10000);
            }
        }
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        for (int i = 0; i < packages.length; i++) {
            ContentValues row = new ContentValues();
            row.put("log_time", System.currentTimeMillis() - 86400000L);
            row.put("app_id", AppService.getInstance(ctx).getAppByPackage(packages[i]).getAppId());
            row.put("usage_seconds", 900 - i * 300);
            row.put("launch_count", 3);
            row.put("location_id", i);
            row.put("short_class_name", ".Main");
            store.insert("app_usage", null, row);
        }
        LocationInfo work = new LocationInfo();
        work.setLocationId(1);
        work.setLocationMode(LocationInfo.LocationMode.OFFICE);
        ComponentFactory.getComponent(LocationDetectionManager.class).saveLocation(work, 1);

        AppGroup group = ComponentFactory.getComponent(AppGroupManager.class).getGroupForDescriptor(
                new AppGroupDescriptor(ctx.getString(com.zenvolio.mobilemd.R.string.location_profile_mode_work), null,
                        AppGroupDescriptor.GroupType.LocationBased));
        assertEquals(packages[1], group.getApps().get(0).getPackageName());
        assertEquals(packages[0], group.getApps().get(1).getPackageName());
    }
}
