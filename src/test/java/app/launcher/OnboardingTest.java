package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.cm.eca.ECAService;
import com.zenvolio.mobilemd.ui.onboard.CustomizedDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private Context ctx;

    @Before
    public void setUp() throws InterruptedException {
        ctx = EcaAlertFlowTest.startedApp();
    }

    private Map<String, Long> scheduledEvents() {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Map<String, Long> inSeconds = new HashMap<String, Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (ECAService.class.getName().equals(saved.getComponent().getClassName())) {
                inSeconds.put(saved.getAction(), (alarm.getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000);
            }
        }
        return inSeconds;
    }

    private static Intent poppedDialog(Context service) {
        Intent started;
        while ((started = shadowOf((Application) service).getNextStartedActivity()) != null) {
            if (CustomizedDialogActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private static void collect(View v, Map<String, View> byText) {
        if (v instanceof TextView) {
            byText.put(((TextView) v).getText().toString(), v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), byText);
            }
        }
    }

    /** Job: once the first launch is recorded, the policy's onboarding checks are set as ECA alarms. */
    @Test
    public void firstLaunchSchedulesOnboardingChecks() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("pref_FirstLaunchTimeForR33").commit();
        for (String event : scheduledEvents().keySet()) {
            EventUtil.cancelEvent(ctx, event);
        }
        OnBoardManager manager = ComponentFactory.getComponent(OnBoardManager.class);
        manager.scheduleEvents();
        assertTrue(scheduledEvents().isEmpty());

        ComponentFactory.getComponent(OnBoardProgress.class).recordR33FirstLaunch();
        manager.scheduleEvents();

        Map<String, Long> events = scheduledEvents();
        assertEquals(Long.valueOf(15 * 60), events.get("eca.ONBOARD_CHECK.C1.DAY1.15MINS"));
        assertEquals(Long.valueOf(12 * 60), events.get("eca.CLEAR_CACHE"));
        assertNotNull(events.get("eca.ONBOARD_CHECK.C1.DAY7.12PM"));
    }

    /** Job: an onboarding check pops its dialog once; a button sends the dialog's event. */
    @Test
    public void onboardingCheckPopsDialogOnce() throws Exception {
        // the engine runs in the context of its service
        Context service = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(service).edit().remove("onboard_cache_dialog").commit();
        EcaAlertFlowTest.dispatch(new Intent("eca.ONBOARD_CHECK.C1.DAY5.5PM"));
        Intent popped = poppedDialog(service);
        assertNotNull(popped);

        CustomizedDialogActivity activity = Robolectric.buildActivity(CustomizedDialogActivity.class, popped).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Map<String, View> byText = new HashMap<String, View>();
        collect(dialog.getWindow().getDecorView(), byText);
        assertNotNull(byText.get("Free up space"));
        assertNotNull(byText.get("Mobie can remove junk files from your phone."));
        assertNotNull(byText.get("Not now"));
        View button = byText.get("Clean up");
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(EcaAlertFlowTest.started(service, ECAService.class, "eca.CLEAR_CACHE"));
        assertTrue(activity.isFinishing());

        // the dialog group is now marked shown: the same check pops nothing
        EcaAlertFlowTest.dispatch(new Intent("eca.ONBOARD_CHECK.C1.DAY5.5PM"));
        assertNull(poppedDialog(service));
    }

    /** Job: the day-3 check asks for a rating when the home screen was opened yesterday. */
    @Test
    public void rateCheckPopsWhenHomeScreenWasOpenedYesterday() throws Exception {
        Context service = RuntimeEnvironment.getApplication();
        ComponentFactory.getComponent(PreferencesManager.class).getPreferences("Install").edit()
                .putLong("installTime", DateUtil.daysAgo(3).getTime()).commit();
        ContentValues start = new ContentValues();
        start.put("log_time", DateUtil.today().getTime() - 3600000L);
        start.put("activity_id", LauncherUtils.homeScreenByPosition.get(LauncherUtils.getDefaultHomePage()).getCode());
        start.put("action_id", Analytics.ActionType.ON_START.getCode());
        ComponentFactory.getComponent(WidgetService.class).getStore().insert("usage_logs", null, start);

        EcaAlertFlowTest.dispatch(new Intent("eca.ONBOARD_CHECK.C1.DAY3.12PM"));
        assertNotNull(poppedDialog(service));
    }

    /** Job: a stored next event that the loaded rules no longer hold is kept, and nothing is scheduled. */
    @Test
    public void nextEventMissingFromRulesSchedulesNothing() {
        OnBoardManager manager = ComponentFactory.getComponent(OnBoardManager.class);
        manager.setNextEvent("eca.ONBOARD_CHECK.C9.REMOVED");
        manager.scheduleNextEvent();
        assertEquals("eca.ONBOARD_CHECK.C9.REMOVED", manager.getNextEvent());
        assertNull(scheduledEvents().get("eca.ONBOARD_CHECK.C9.REMOVED"));
    }
}
