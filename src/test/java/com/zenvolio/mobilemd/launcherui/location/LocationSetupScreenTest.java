package com.zenvolio.mobilemd.launcherui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.TriToggleButton;

import app.launcher.ComponentFactory;
import app.launcher.LocationTestEnv;
import app.launcher.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationSetupScreenTest {

    /** Job: editing Work's auto-optimize settings and leaving the screen stores them. */
    @Test
    public void workSettingsAreSavedOnBack() throws Exception {
        LocationTestEnv.awaitStart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSetupActivity.class);
        intent.putExtra("LOCATION_ID", 1);
        ActivityController<LocationSetupActivity> controller =
                Robolectric.buildActivity(LocationSetupActivity.class, intent).setup();
        LocationSetupActivity activity = controller.get();
        assertEquals("Work", ((TextView) activity.findViewById(R.id.title_bar_text)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.auto_optimize_checkbox)).setChecked(true);
        TriToggleButton wifi = (TriToggleButton) activity.findViewById(R.id.optimize_wifi);
        wifi.performClick();
        // One click moves the tri-state toggle. The state read after that click is what must be
        // stored, not a fixed value.
        int wifiState = wifi.getState();
        // Back press, then pause, stop and an idle, so any save posted while closing has run
        // before the query.
        activity.onBackPressed();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Joins Work's profile with its control config. Category 0 and type 0 select the Wi-Fi
        // control, and auto_optimized is stored as 1.
        Cursor cursor = ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery(
                "select p.auto_optimized, c.control_value from location_profile p, location_control_config c"
                + " where p.location_id = 1 and c.location_id_skey = 1 and c.control_category = 0 and c.control_type = 0",
                null);
        assertTrue("Work's Wi-Fi control stored", cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        assertEquals(wifiState, cursor.getInt(1));
        cursor.close();
    }
}
