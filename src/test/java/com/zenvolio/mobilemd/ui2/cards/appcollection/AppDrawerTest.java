package com.zenvolio.mobilemd.ui2.cards.appcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zenvolio.mobilemd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.launcher.AppGroupDescriptor;
import app.launcher.AppInfo;
import app.launcher.CollectionListener;
import app.launcher.CollectionRepository;
import app.launcher.CollectionsTestSupport;
import app.launcher.ComponentFactory;
import app.launcher.EcaAlertFlowTest;
import app.launcher.IconLoader;
import app.launcher.LauncherUtils;

@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {

    /** Starts the drawer and waits until its first page shows a cell labelled label; returns that cell. */
    private static View cell(Activity activity, String label) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.launch_pager_id);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 720, 1280);
            GridView grid = (GridView) pager.findViewById(R.id.image_grid);
            for (int p = 0; grid != null && p < grid.getAdapter().getCount(); p++) {
                View v = grid.getAdapter().getView(p, null, grid);
                if (AllAppsAddTest.findText(v, label) != null) {
                    return v;
                }
            }
        }
        throw new AssertionError("no cell " + label);
    }

    private static void installed() throws Exception {
        EcaAlertFlowTest.startedApp();
        for (int i = 10; i < 32; i++) {
            CollectionsTestSupport.installLauncherApp("com.example.app" + i, "App " + i);
        }
        CollectionsTestSupport.notesAndMaps();
        ComponentFactory.getComponent(IconLoader.class).loadLauncherApps();
        ComponentFactory.getComponent(IconLoader.class).setCacheValid(false);
    }

    @Test
    public void drawerPagesSearchesAndLaunches() throws Exception {
        installed();
        Activity activity = Robolectric.buildActivity(AllAppsActivity.class, new Intent()).setup().get();
        cell(activity, "App 10");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.launch_pager_id);
        assertTrue(pager.getAdapter().getCount() >= 2); // 20 apps a page

        ((EditText) activity.findViewById(R.id.app_search_id)).setText("app 31");
        assertEquals(1, pager.getAdapter().getCount());
        cell(activity, "App 31").performClick();
        assertEquals("com.example.app31", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void pickedAppGoesToTheAutoSlotOrTheDock() throws Exception {
        installed();
        Intent auto = new Intent().putExtra("groupName", "Auto")
                .putExtra("groupType", AppGroupDescriptor.GroupType.Auto.getCode()).putExtra("index", 2);
        Activity activity = Robolectric.buildActivity(AllAppsActivity.class, auto).setup().get();
        ((EditText) activity.findViewById(R.id.app_search_id)).setText("notes");
        cell(activity, "Notes").performClick();
        assertTrue(activity.isFinishing());
        assertEquals("com.example.notes", ComponentFactory.getComponent(CollectionListener.class).getApps().get(2).getPackageName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("CAR_ZONE_APP_WITH_INDEX", "").contains("2|"));

        // the dock's empty slot 1 opens the drawer
        AppInfo slot = new AppInfo();
        slot.setSortOrder(1);
        LauncherUtils.launchApp(activity, slot);
        Intent dock = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(AllAppsActivity.class, dock).setup().get();
        ((EditText) activity.findViewById(R.id.app_search_id)).setText("maps");
        cell(activity, "Maps").performClick();
        assertTrue(activity.isFinishing());
        AppGroupDescriptor sticky = new AppGroupDescriptor("stickyBasedGroup", null, AppGroupDescriptor.GroupType.Sticky);
        boolean docked = false;
        for (AppInfo app : ComponentFactory.getComponent(CollectionRepository.class).getCollectionApps(sticky)) {
            docked |= "com.example.maps".equals(app.getPackageName()) && app.getSortOrder() == 1;
        }
        assertTrue(docked);
    }
}
