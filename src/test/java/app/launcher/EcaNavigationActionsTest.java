package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvolio.cm.eca.ECAService;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.launcherui.MobieSettingsActivity;
import com.zenvolio.mobilemd.launcherui.location.LocationSetupActivity;
import com.zenvolio.mobilemd.launcherui.prefs.PreferencesLocationCenter;
import com.zenvolio.mobilemd.ui.FeedbackActivity;
import com.zenvolio.mobilemd.ui2.AlertsActivity;
import com.zenvolio.mobilemd.vpl.MobieGramsProcessorTask;
import com.zenvolio.mobilemd.vpl.SocialShareMessageProcessorTask;
import com.zenvolio.schedule.task.UsageLogUploadTask;
import com.zenvolio.scheduler.SchedulerEventService;
import com.zenvolio.uploader.UploadService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Rules from md_eca whose actions open the app's screens, clear the cache or upload usage logs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CacheFreeingPackageManagerShadow.class)
public class EcaNavigationActionsTest {

    private Application app;

    @Before
    public void setUp() throws InterruptedException {
        EcaAlertFlowTest.startedApp();
        app = RuntimeEnvironment.getApplication();
        // Drains what startup opened, so each check below sees only the screen its event started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    private Intent opens(String event) throws InterruptedException {
        EcaAlertFlowTest.dispatch(new Intent(event));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(event, opened);
        return opened;
    }

    /** Job: the navigation events that dialogs and cards send open their screens. */
    @Test
    public void navigationEventsOpenTheirScreens() throws InterruptedException {
        // Each event maps to the screen it must open. Every dispatch consumes one started
        // activity.
        Object[][] table = {
                {"eca.GO_TO_LOCATION", PreferencesLocationCenter.class},
                {"eca.GO_TO_PREFERENCE", MobieSettingsActivity.class},
                {"eca.GO_TO_NOTIFICATION", AlertsActivity.class},
                {"eca.ONBOARD_SENT_FEEDBACK", FeedbackActivity.class},
                {"eca.ONBOARD_SET_BEDTIME", LocationSetupActivity.class},
                {"eca.GO_TO_DASHBOARD", LauncherMainActivity.class},
                {"eca.GO_TO_ADDZONE", LauncherMainActivity.class},
                {"eca.GO_TO_LOCATION_ZONE", LauncherMainActivity.class}};
        for (Object[] row : table) {
            Intent opened = opens((String) row[0]);
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), opened.getComponent().getClassName());
        }
        // Events are sent again to read their extras. -1 and false as defaults make a missing
        // extra fail.
        assertEquals(0, opens("eca.GO_TO_DASHBOARD").getIntExtra("pagePos", -1));
        Intent addZone = opens("eca.GO_TO_ADDZONE");
        assertEquals(1, addZone.getIntExtra("pagePos", -1));
        assertTrue(addZone.getBooleanExtra("zone_expand", false));
        assertEquals(0, opens("eca.ONBOARD_SET_BEDTIME").getIntExtra("LOCATION_ID", -1));
        // The bedtime event also switches the location-zone feature on.
        assertTrue(LauncherUtils.isLocationZoneEnabled());
        assertEquals("market://details?id=" + app.getPackageName(), opens("eca.RATING_MOBIE").getDataString());
    }

    /** Job: the clear-cache event frees the cache once, toasts the size when asked, and midnight forgets it. */
    @Test
    public void clearCacheFreesOnceToastsAndMidnightResets() throws InterruptedException {
        // clearCacheManually asks for the size toast.
        EcaAlertFlowTest.dispatch(new Intent("eca.CLEAR_CACHE").putExtra("clearCacheManually", true));
        // The toast is posted to the main thread and needs an idle before it shows.
        ShadowLooper.idleMainLooper();
        String size = ClearCacheAction.getClearedCacheSize();
        // "-1" means no cleared size is recorded.
        assertTrue(size, !"-1".equals(size));
        assertEquals(app.getString(R.string.clear_cache_size, size), ShadowToast.getTextOfLatestToast());

        EcaAlertFlowTest.dispatch(new Intent("eca.PERIODIC_CHECK.12AM"));
        // The midnight check resets the recorded size to "-1".
        assertEquals("-1", ClearCacheAction.getClearedCacheSize());
    }

    /** Job: upload rules start their upload variant only for opted-in users, and not again within the interval. */
    @Test
    public void uploadRulesNeedOptInAndWaitTheirInterval() throws InterruptedException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Opted out: no upload starts and the timestamp is not written, so it stays 0.
        ConsentChecker.applyConsent(app, false);
        EcaAlertFlowTest.dispatch(new Intent("eca.ONE_HOUR_LATE_UPLOAD"));
        // With a null action, any UploadService start fails this check. The call also drains the
        // service queue.
        assertEquals(null, EcaAlertFlowTest.started(app, UploadService.class, null));
        assertEquals(0, prefs.getLong("upload_usagelog_eventFiredLastTime", 0));

        ConsentChecker.applyConsent(app, true);
        EcaAlertFlowTest.dispatch(new Intent("eca.ONE_HOUR_LATE_UPLOAD"));
        assertNotNull(EcaAlertFlowTest.started(app, UploadService.class, "com.zenvolio.action.UPLOAD_UsageRpts_1Hour"));
        // The one-hour rule writes the same timestamp that the 48-hour rule reads.
        assertTrue(prefs.getLong("upload_usagelog_eventFiredLastTime", 0) > 0);

        // the last trigger was just now: the 48-hour rule waits
        EcaAlertFlowTest.dispatch(new Intent("eca.NETWORK_CONNECTIVITY_AVAILABLE"));
        assertEquals(null, EcaAlertFlowTest.started(app, UploadService.class, null));
        // 49 hours back is past the 48-hour interval, so the same event now starts the plain
        // upload.
        prefs.edit().putLong("upload_usagelog_eventFiredLastTime", System.currentTimeMillis() - 49 * 3600000L).commit();
        EcaAlertFlowTest.dispatch(new Intent("eca.NETWORK_CONNECTIVITY_AVAILABLE"));
        assertNotNull(EcaAlertFlowTest.started(app, UploadService.class, "com.zenvolio.action.UPLOAD_UsageRpts"));
    }

    /** Job: the opt-in event schedules the periodic tasks, fetches notices now and sends the first-start event. */
    @Test
    public void optInSchedulesTasksAndSendsFirstStart() throws InterruptedException {
        ConsentChecker.applyConsent(app, true);
        EcaAlertFlowTest.dispatch(new Intent("eca.START_OPTIN_TASK"));

        Set<String> alarms = new HashSet<String>();
        // Collects the action of every scheduled alarm. The tasks use their class names as
        // actions.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(alarms.toString(), alarms.containsAll(Arrays.asList(
                UsageLogUploadTask.class.getName(),
                MobieGramsProcessorTask.class.getName(), SocialShareMessageProcessorTask.class.getName())));
        // This check must come before the ECAService one. started() discards the starts it skips,
        // and the MobieGrams start would be lost if it came later in the queue.
        assertNotNull(EcaAlertFlowTest.started(app, SchedulerEventService.class,
                MobieGramsProcessorTask.class.getName()));
        assertNotNull(EcaAlertFlowTest.started(app, ECAService.class, "eca.VERY_FIRST_TIME_START"));
    }
}
