package com.zenvolio.mobilemd.launcherui.prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.location.LocationSetupActivity;

import app.launcher.LocationTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationCenterScreenTest {

    /** Job: the location center lists the user's locations (not Car) and opens the one tapped. */
    @Test
    public void listsLocationsAndOpensTheTappedOne() throws Exception {
        LocationTestEnv.awaitStart();
        PreferencesLocationCenter activity = Robolectric.setupActivity(PreferencesLocationCenter.class);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The list gets a size at 720 × 1280 before its items are read and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);

        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        // Only these three are listed, in this order. Car is left out.
        assertEquals("[Home, Work, Elsewhere]", titles.toString());

        // Position 1 is Work, which is opened with LOCATION_ID 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationSetupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("LOCATION_ID", -1));
    }
}
