package com.zenvolio.mobilemd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import app.launcher.ComponentFactory;
import app.launcher.LocationDetectionManager;
import app.launcher.LocationInfo;
import app.launcher.LocationTestEnv;
import app.launcher.LocationZoneAppDataAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HideLocationAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = true;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(app.getResources(),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Job: apps hidden at the current location are listed there only, and a checked row is shown again. */
    @Test
    public void hiddenAppsFollowTheCurrentLocation() throws Exception {
        LocationTestEnv.awaitStart();
        install("com.example.notes", "Notes");
        install("com.example.mail", "Mail");
        LocationInfo home = new LocationInfo();
        home.setLocationId(0);
        home.setLocationMode(LocationInfo.LocationMode.HOME);
        ComponentFactory.getComponent(LocationDetectionManager.class).saveLocation(home, 1);

        LocationZoneAppDataAccess zoneApps = ComponentFactory.getComponent(LocationZoneAppDataAccess.class);
        zoneApps.hideApp("com.example.notes", null);
        zoneApps.addHiddenApp(1, "com.example.mail");

        ActivityController<HideLocationAppActivity> controller =
                Robolectric.buildActivity(HideLocationAppActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.itemView).performClick();
        controller.pause().stop();

        assertEquals(Collections.emptyList(), zoneApps.getInstalledHiddenApps(0));
        assertEquals(Arrays.asList("com.example.mail"), zoneApps.getInstalledHiddenApps(1));
    }
}
