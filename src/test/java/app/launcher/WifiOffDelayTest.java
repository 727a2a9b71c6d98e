package app.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;
import com.zenvolio.schedule.task.WifiOffTask;
import com.zenvolio.scheduler.SchedulerEventService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WifiOffDelayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent wifiOffAlarm() throws InterruptedException {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < 50; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                Intent saved = shadowOf(alarm.operation).getSavedIntent();
                if (WifiOffTask.class.getName().equals(saved.getAction())) {
                    return saved;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Job: arriving at Work, whose profile turns Wi-Fi off, schedules the Wi-Fi off; when it runs
     * with the user still at Work, Wi-Fi goes off.
     */
    @Test
    public void wifiGoesOffAfterTheDelayAtWork() throws Exception {
        LocationTestEnv.awaitStart();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pref_isFirstLaunchTime", System.currentTimeMillis() - 10 * 86400000L).commit();
        LocationTestEnv.wifiEvent(app, true, "OfficeNet", "00:aa:bb:cc:dd:01");
        LocationProfileDataAccess profiles = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Location work = profiles.getLocation(1);
        work.getEntries().add(new LocationEntry(0, "OfficeNet"));
        work.isSsidMappingChanged = true;
        work.getAutoOptimize().setEnabled(true);
        work.getAutoOptimize().addControlItem(new PowerSavingConfig.ControlItem(0, 0));
        LocationSetupUtil.persistLocation(app, work);

        EcaEngine.getInstance().handleEvent(new EventContext(app, new Intent("eca.REVALUATE_LOCATION"), null, null));
        Intent alarm = wifiOffAlarm();
        assertNotNull("Wi-Fi off scheduled", alarm);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertTrue(wifi.isWifiEnabled());

        Robolectric.buildService(SchedulerEventService.class, alarm).create().get().processIntent(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isWifiEnabled());
    }
}
