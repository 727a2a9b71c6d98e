package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.ui.MdSettingsActivity;
import com.zenvolio.mobilemd.ui.tutorial.TutorialFlowTest;
import com.zenvolio.mobilemd.ui2.AlertsActivity;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device status card of the home screen's device-info page. The app reads the unit from the
 * process's first Application, so the settings screen runs in the first test.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceStatusCardTest {

    private LauncherMainActivity home;

    /**
     * Climbs from the title text to the nearest ancestor with a click listener, which is the whole
     * row.
     */
    private View row(int title) {
        View row = TutorialFlowTest.withText(home.getWindow().getDecorView(), home.getString(title));
        assertNotNull(row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    private String opens(int title) {
        row(title).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // null when the click started no activity.
        return next == null ? null : next.getComponent().getClassName();
    }

    private boolean shows(String text) {
        return TutorialFlowTest.withText(home.getWindow().getDecorView(), text) != null;
    }

    /**
     * The battery temperature extra is in tenths of a degree Celsius, so 520 means 52.0 °C.
     */
    private void showHome(int tenthsCelsius, int health) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 70).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
                .putExtra(BatteryManager.EXTRA_HEALTH, health);
        // The broadcast is sticky and is sent before the screen is built, so the screen's battery
        // receiver gets it as soon as it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        // pagePos 0 opens the device-info page.
        home = Robolectric.buildActivity(LauncherMainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("pagePos", 0)).setup().visible().get();
        // Advances the looper clock so delayed posts of the first second run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the cards load on background threads: give them real time on a busy machine
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller instead of swallowing it.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * This name sorts before shutTemperature... under NAME_ASCENDING, so the settings screen runs
     * first, as the class comment requires.
     */
    @Test
    public void hotOverheatedDeviceWithARiskyAppShowsWarningsInTheChosenUnitAndOpensTheAlerts() {
        // the unit as picked in the settings screen
        MdSettingsActivity settings = Robolectric.buildActivity(MdSettingsActivity.class).setup().get();
        ListPreference unit = (ListPreference) settings.getPreferenceScreen().findPreference("temperature_unit_list_preference");
        // The listener is called directly, as a pick in the list would call it, so the value goes
        // through the app's own handler.
        unit.getOnPreferenceChangeListener().onPreferenceChange(unit, "fahrenheit");
        ContentValues risky = new ContentValues();
        risky.put("package_name", "com.example.risky");
        // Gives the security row a risky app to report.
        risky.put("risk_level", 2);
        ComponentFactory.getComponent(WidgetService.class).getStore().insert("App", null, risky);

        showHome(520, BatteryManager.BATTERY_HEALTH_OVERHEAT);

        assertNotNull(TutorialFlowTest.withText(home.getWindow().getDecorView(), home.getString(R.string.device_status)));
        assertEquals(true, shows(home.getString(R.string.status_attention)));
        assertEquals(true, shows(home.getString(R.string.status_over_heat)));
        // 52.0 °C × 9/5 + 32 = 125.6 °F, shown as "125°F", so the fraction is dropped.
        assertEquals(true, shows(String.format(home.getString(R.string.status_temperature), "125\u00B0F")));
        // at or above the hot threshold (49) the temperature row opens the alerts, as does the security row
        assertEquals(AlertsActivity.class.getName(), opens(R.string.temperature));
        assertEquals(AlertsActivity.class.getName(), opens(R.string.diagnostic_info_security));
    }

    @Test
    public void shutTemperatureRowForACoolDeviceInCelsius() throws Exception {
        // Written to the app context rather than this test's application, since the unit is read
        // from the first application.
        PrefsUtil.setString(ApplicationMobileMD.getAppContext(), "TEMP_UNIT", "celsius");
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // 300 tenths is 30.0 °C, shown as "30°C" below.
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout holder = new LinearLayout(activity);
        activity.setContentView(holder);
        CardCallback cards = new CardCallback(activity, holder);
        cards.addCard(new DeviceHealthCard());
        cards.resumeAll();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(TutorialFlowTest.withText(holder, "30\u00B0C"));
        assertNotNull(TutorialFlowTest.withText(holder, activity.getString(R.string.status_battery_good)));
        View row = TutorialFlowTest.withText(holder, activity.getString(R.string.temperature));
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        // Below the hot threshold the row keeps its listener but is not clickable.
        assertEquals(false, row.isClickable());
    }
}
