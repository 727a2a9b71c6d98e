package com.zenvolio.mobilemd.ui2.cards.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllAppsAddTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.launcher.CollectionsTestSupport;
import app.launcher.EcaAlertFlowTest;
import app.launcher.LauncherModel;
import app.launcher.WidgetInfo;

@RunWith(RobolectricTestRunner.class)
public class AddWidgetTest {

    @Test
    public void pickedWidgetIsPlacedOnThePageAndSaved() throws Exception {
        EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.installLauncherApp("com.example.clock", "Clock app");
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        clock.label = "Clock";
        clock.providerInfo = new ActivityInfo();
        clock.providerInfo.packageName = "com.example.clock";
        clock.providerInfo.name = "com.example.clock.ClockWidget";
        clock.providerInfo.applicationInfo = RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo("com.example.clock", 0);
        clock.minWidth = 110;
        clock.minHeight = 40;
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(clock);

        // Personalize's "Add widget" for the second widget page (pager page 3)
        Activity activity = Robolectric.buildActivity(AllWidgetsActivity.class, new Intent().putExtra("pagePos", 3)).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.widget_image_grid);
        View cell = null;
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            View v = grid.getAdapter().getView(p, null, grid);
            if (AllAppsAddTest.findText(v, "Clock") != null) {
                cell = v;
            }
        }
        cell.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        int widgetId = PreferenceManager.getDefaultSharedPreferences(activity).getInt("current_widget_id", -1);
        SparseArray<WidgetInfo> page = LauncherModel.getInstance(activity).getPage(1);
        WidgetInfo placed = page.get(widgetId);
        assertNotNull(placed);
        assertEquals(clock.provider, placed.provider);
        assertEquals(4, placed.itemType);
        assertTrue(placed.id > 0);
    }
}
