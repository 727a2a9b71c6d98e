package com.zenvolio.mobilemd.launcherui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zenvolio.mobilemd.ui2.SettingsHubTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.bg.DefaultWallpaperActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.preference.PreferenceManager;

import app.launcher.LocationDetectionManager;
import app.launcher.ComponentFactory;
import app.launcher.LaunchBodyAdapter;

@RunWith(RobolectricTestRunner.class)
public class PersonalizeHomeScreenTest {

    /**
     * Takes queued for-result starts off the shadow, discarding them, until one targets the given
     * class. Entries that are discarded are gone for later calls. It throws AssertionError once
     * the queue is empty.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> target) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
        }
        throw new AssertionError(target.getSimpleName() + " was not started for a result");
    }

    @Test
    public void longPressOnZonePageThenPickedWallpaperBecomesTheZoneBackground() {
        LauncherMainActivity home = start(LauncherMainActivity.class, new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.zone_home_layout_id).performLongClick();
        ShadowActivity.IntentForResult personalizeStart = nextForResult(home, PersonalizeHomeScreenActivity.class);
        // 18 is the request code the launcher uses for the personalize screen.
        assertEquals(18, personalizeStart.requestCode);
        String zone = personalizeStart.intent.getStringExtra("groupName");

        PersonalizeHomeScreenActivity personalize = start(PersonalizeHomeScreenActivity.class, personalizeStart.intent);
        // On the zone page the add and remove zone items are visible. The widget-page test below
        // expects them to be GONE.
        assertEquals(View.VISIBLE, personalize.findViewById(R.id.add_zone_id).getVisibility());
        assertEquals(View.VISIBLE, personalize.findViewById(R.id.remove_zone_id).getVisibility());
        personalize.findViewById(R.id.change_wallpaper_id).performClick();
        ShadowActivity.IntentForResult wallpaperStart = nextForResult(personalize, DefaultWallpaperActivity.class);

        DefaultWallpaperActivity wallpaper = start(DefaultWallpaperActivity.class, wallpaperStart.intent);
        GridView grid = (GridView) wallpaper.findViewById(R.id.gridview);
        assertTrue(grid.getAdapter().getCount() > 1);
        // Picks the item at position 1. The count check above makes sure that position exists.
        grid.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(wallpaper).getResultCode());

        // Robolectric does not pass results between activities built on their own, so the
        // wallpaper result is handed to the personalize screen by hand.
        shadowOf(personalize).receiveResult(wallpaperStart.intent, Activity.RESULT_OK, shadowOf(wallpaper).getResultIntent());
        assertTrue(personalize.isFinishing());
        // on a fresh install the zone page shows the location zone; the launcher reads its picture from this pref
        assertEquals(5, personalizeStart.intent.getIntExtra("requestId", 0));
        int locationId = ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId();
        // The key is the prefix plus the saved id. For example, id 3 gives
        // "currentBgUriForLocationId3".
        String bg = PreferenceManager.getDefaultSharedPreferences(personalize)
                .getString("currentBgUriForLocationId" + locationId, null);
        assertNotNull(zone + " has no new background", bg);
        // The value must name a file that exists, not just be any non-null string.
        assertTrue(bg, new File(bg).isFile());
    }

    @Test
    public void addPageFromAWidgetPageAddsAPageToTheLauncher() {
        LauncherMainActivity home = start(LauncherMainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("pagePos", 2));
        int pages = LaunchBodyAdapter.pageLayouts.size();
        // Opened by hand with pagePos 3 and requestId 12, so the personalize screen treats it as a
        // widget page.
        Intent open = new Intent(home, PersonalizeHomeScreenActivity.class).putExtra("pagePos", 3).putExtra("requestId", 12);
        // Registering the start here lets receiveResult below match this same intent to request
        // code 18.
        home.startActivityForResult(open, 18);

        PersonalizeHomeScreenActivity personalize = start(PersonalizeHomeScreenActivity.class, open);
        for (int id : new int[] {R.id.add_zone_id, R.id.edit_zone_id, R.id.remove_zone_id, R.id.hide_app_from_location_zone_id,
                R.id.add_zone_divider_id, R.id.edit_zone_divider_id, R.id.remove_zone_divider_id, R.id.hide_apps_divider_id}) {
            assertEquals(View.GONE, personalize.findViewById(id).getVisibility());
        }
        personalize.findViewById(R.id.add_widget_page_id).performClick();
        assertTrue(personalize.isFinishing());
        Intent result = shadowOf(personalize).getResultIntent();
        assertEquals(19, result.getIntExtra("personalizeHomeAction", -1));

        shadowOf(home).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals(pages + 1, LaunchBodyAdapter.pageLayouts.size());
        assertEquals(pages, home.getCurrentPageIndex());
    }
}
