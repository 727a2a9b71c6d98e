package com.zenvolio.mobilemd.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.launcher.EcaAlertFlowTest;
import app.launcher.StickyNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class StickyNotificationTest {

    /**
     * Sends one command and returns what notification id 10000 holds afterwards. Returns null when
     * the command removed the notification or never posted it.
     */
    private Notification send(ServiceController<MobieStickyService> service, Intent command) {
        // The same controller is reused for every command, each sent with start id 1.
        service.withIntent(command).startCommand(0, 1);
        // the service builds the notification on its own handler thread
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches the thread by name. Idling its looper runs the queued build before the
            // notification is looked up.
            if ("MobieStickyService".equals(t.getName())) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // 10000 is the id the service posts under. Only the latest notification for that id is
        // returned.
        return shadowOf(nm).getNotification(10000);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Job: START_STICKY shows health, battery and location; its areas open the launcher on their pages. */
    @Test
    public void startShowsHealthBatteryLocationAndAreasOpenTheirPages() throws Exception {
        Application app = (Application) EcaAlertFlowTest.startedApp().getApplicationContext();
        // Location id 0 is expected to show as "Home" below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("currentLocationId", 0).commit();
        // Level 64 of scale 100 is expected as "64%". The broadcast is sticky, so it is still
        // there when the service reads the battery state later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        ServiceController<MobieStickyService> service = Robolectric.buildService(MobieStickyService.class).create();

        Notification shown = send(service, new Intent("START_STICKY"));
        assertNotNull(shown);
        // Inflates the RemoteViews into a real view tree, so texts and click handlers can be
        // checked.
        View view = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals("Device healthy", text(view, R.id.health_text_id));
        assertEquals("64%", text(view, R.id.text_notification_battery_level_id));
        assertEquals("Home", text(view, R.id.location_text_id));

        // The battery area opens the dashboard page (pagePos 0) and the location area opens page
        // 1. A pagePos of -1 marks a missing extra.
        view.findViewById(R.id.sticky_battery_area_id).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.zenvolio.intent.action.STICKY.DASHBOARD", opened.getAction());
        assertEquals(0, opened.getIntExtra("pagePos", -1));
        view.findViewById(R.id.sticky_location_area_id).performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenvolio.intent.action.STICKY.LOCATION", opened.getAction());
        assertEquals(1, opened.getIntExtra("pagePos", -1));

        // a temperature warning turns the health area to its warning text; with the setting off, an update removes it
        Intent hot = new Intent("UPDATE_STICKY")
                .putExtra("STICKY_CATEGORY", StickyNotificationManager.StickyCategory.TEMPERATURE.getCode())
                .putExtra("STICKY_PARAM", "1");
        // With enable_sticky_notification not yet set, this update leaves nothing under id 10000.
        assertNull(send(service, hot));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_sticky_notification", true).commit();
        // The same warning intent, now with the setting on, posts the notification.
        shown = send(service, hot);
        assertEquals("Needs attention", text(shown.contentView.apply(app, new FrameLayout(app)), R.id.health_text_id));

        // REMOVE_STICKY leaves nothing under 10000 even with the setting on.
        assertNull(send(service, new Intent("REMOVE_STICKY")));
    }
}
