package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;
import com.zenvolio.mobilemd.sticky.MobieStickyService;
import com.zenvolio.schedule.task.WifiOffTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** ApplyUserProfileAction run by its md_eca rules: a location's auto-optimize items and the home bedtime profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileApplyTest {

    private Context app;
    private ContentResolver settings;
    private AudioManager audio;
    private WifiManager wifi;

    @Before
    public void setUp() throws InterruptedException {
        app = EcaAlertFlowTest.startedApp();
        settings = app.getContentResolver();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // installed a week ago: Wi-Fi control is allowed; no car kit saved: Bluetooth too
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoModeEnabled", false)
                .putLong("pref_isFirstLaunchTime", System.currentTimeMillis() - 7 * 86400000L).commit();
    }

    private void atLocation(int id, PowerSavingConfig.ControlItem... autoItems) {
        LocationProfileDataAccess profiles = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Location location = profiles.getLocation(id);
        for (PowerSavingConfig.ControlItem item : autoItems) {
            location.getAutoOptimize().addControlItem(item);
        }
        location.getAutoOptimize().setEnabled(autoItems.length > 0);
        profiles.saveLocation(location);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("currentLocationId", id).commit();
    }

    private void event(String action) {
        EcaEngine.getInstance().handleEvent(new EventContext(app, new Intent(action), null, null));
    }

    /**
     * Job: a location change applies that location's Wi-Fi, Bluetooth, brightness and ringer items; entering
     * bedtime at home saves the states it changes and leaving bedtime puts them back. (One method: the app's
     * components keep the preferences of the first test.)
     */
    @Test
    public void locationAndBedtimeProfilesApplyAndRestore() throws Exception {
        wifi.setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().disable();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        atLocation(1, new PowerSavingConfig.ControlItem(0, 1), new PowerSavingConfig.ControlItem(2, 1),
                new PowerSavingConfig.ControlItem(5, 2), new PowerSavingConfig.ControlItem(3, AudioManager.RINGER_MODE_SILENT));

        event("eca.LOCATION_CHANGED");

        assertEquals(128, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Wi-Fi is switched a few seconds later
        for (int i = 0; i < 100 && !wifi.isWifiEnabled(); i++) {
            Thread.sleep(100);
        }
        assertTrue(wifi.isWifiEnabled());
        assertNotNull(LocationTestEnv.nextStarted((ContextWrapper) app, MobieStickyService.class.getName()));

        // a location without a sound item leaves the ringer as the user set it
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        atLocation(3, new PowerSavingConfig.ControlItem(5, 1));
        event("eca.LOCATION_CHANGED");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // bedtime away from home changes nothing
        SharedPreferences saved = PrefsUtil.getPrefs(app);
        event("eca.ENTER_BEDTIME");
        assertFalse(saved.contains("prefs_sound_state"));

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 2);
        LocationProfileDataAccess profiles = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Location home = profiles.getLocation(0);
        home.getBedTimeSaving().setEnabled(true);
        home.getBedTimeSaving().addControlItem(0, 0);
        home.getBedTimeSaving().addControlItem(5, 1);
        home.getBedTimeSaving().addControlItem(3, AudioManager.RINGER_MODE_VIBRATE);
        profiles.saveLocation(home);
        atLocation(0);

        event("eca.ENTER_BEDTIME");

        assertTrue(saved.getBoolean("prefs_wifi_state", false));
        assertEquals(2, saved.getInt("prefs_brightness_state", -1));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, saved.getInt("prefs_sound_state", -1));
        assertEquals(51, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        Thread.sleep(3500);
        // Wi-Fi goes off only after a delay, through WifiOffTask
        boolean wifiOffSet = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            wifiOffSet |= WifiOffTask.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(wifiOffSet);

        // the process was restarted overnight: a new action instance leaves bedtime
        PluginRegistry.getInstance().registerAction("ApplyUserProfileAction", ApplyUserProfileAction.class);
        event("eca.EXIT_BEDTIME");

        // the saved system level comes back as it was, not read as a profile level
        assertEquals(2, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(saved.contains("prefs_wifi_state"));
        assertFalse(saved.contains("prefs_brightness_state"));
        assertFalse(saved.contains("prefs_sound_state"));
    }
}
