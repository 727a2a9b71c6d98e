package com.zenvolio.mobilemd.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ListView;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.MobieSettingsActivity;
import com.zenvolio.mobilemd.launcherui.PersonalizeHomeScreenActivity;
import com.zenvolio.mobilemd.launcherui.prefs.PreferencesLocationCenter;
import com.zenvolio.mobilemd.ui.AttentionNeededActivity;
import com.zenvolio.mobilemd.ui.BillingPlanSettingActivity;
import com.zenvolio.mobilemd.ui.DontShowMeSettingsActivity;
import com.zenvolio.mobilemd.ui.UnreadCountSettingsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.launcher.Alert;
import app.launcher.AlertSettingsStore;
import app.launcher.AppMessageModel;
import app.launcher.ComponentFactory;
import app.launcher.PendingSetupManager;
import app.launcher.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    private static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return build(cls, intent).get();
    }

    /** The activity the click on the view with this id opens. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> target) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(target.getSimpleName() + " not started", next);
        assertEquals(target.getName(), next.getComponent().getClassName());
        return start(target, next);
    }

    /** The settings hub as the personalize screen of a widget page opens it. */
    static MenuControlActivity openHub() {
        PersonalizeHomeScreenActivity personalize = start(PersonalizeHomeScreenActivity.class,
                new Intent().putExtra("pagePos", 2).putExtra("requestId", 11));
        return open(personalize, R.id.mobie360_settings_id, MenuControlActivity.class);
    }

    @Test
    public void hubShowsTheSettingsCardOpensBackupAndTellsTheRulesOnExit() {
        MenuControlActivity hub = openHub();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.menu_go_to_help_id).getVisibility());

        BackupAndRestoreActivity backup = open(hub, R.id.menu_backup_restore_id, BackupAndRestoreActivity.class);
        assertEquals(View.VISIBLE, backup.findViewById(R.id.backup_container_id).getVisibility());

        hub.onBackPressed();
        Intent service;
        boolean exitSent = false;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            exitSent |= "eca.EXIT_SETTINGS".equals(service.getAction());
        }
        assertTrue(exitSent);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void generalSettingsSaveTheUnitAndListTheMutedAlertsToUnmute() {
        Context context = ApplicationMobileMD.getAppContext();
        AlertSettingsStore store = AlertSettingsStore.create(context);
        // "don't remind me" on a forget-to-charge card
        store.setAlertEnabled(Alert.AlertCategory.FORGET_TO_CHARGE, Alert.AlertSubCategory.THREE_HOURS, true);

        MobieSettingsActivity settings = open(openHub(), R.id.menu_go_to_settings_id, MobieSettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.dummy_container_id);
        ListPreference unit = (ListPreference) fragment.findPreference("temperature_unit_list_preference");
        unit.getOnPreferenceChangeListener().onPreferenceChange(unit, "fahrenheit");
        assertEquals("fahrenheit", PrefsUtil.getString(settings, "TEMP_UNIT", null));

        Preference muted = fragment.findPreference("enable_notification_preferences");
        assertNotNull("no don't-remind entry", muted);
        muted.getOnPreferenceClickListener().onPreferenceClick(muted);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(DontShowMeSettingsActivity.class.getName(), next.getComponent().getClassName());
        DontShowMeSettingsActivity dontShow = start(DontShowMeSettingsActivity.class, next);
        ListView list = (ListView) dontShow.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        assertTrue("a muted alert shows checked", list.isItemChecked(0));

        list.performItemClick(null, 0, 0);
        assertFalse(list.isItemChecked(0));
        assertFalse(store.isAlertEnabled(Alert.AlertCategory.FORGET_TO_CHARGE, Alert.AlertSubCategory.THREE_HOURS));
    }

    /** The call log of a dialer with one missed call. */
    public static class MissedCalls extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
            cursor.addRow(new Object[] { 1 });
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void unreadCountSettingsListTheDialerAndTurnItsCountOff() {
        Context context = RuntimeEnvironment.getApplication();
        String dialer = "com.example.dialer";
        shadowOf((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).setDefaultDialerPackage(dialer);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = dialer;
        info.activityInfo.name = dialer + ".Main";
        info.nonLocalizedLabel = "Phone";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        Robolectric.setupContentProvider(MissedCalls.class, CallLog.AUTHORITY);
        AppMessageModel counts = ComponentFactory.getComponent(AppMessageModel.class);
        assertEquals(1, counts.getUnreadCount(dialer));

        PersonalizeHomeScreenActivity personalize = start(PersonalizeHomeScreenActivity.class, new Intent());
        UnreadCountSettingsActivity unread = open(personalize, R.id.show_unread_acount_id, UnreadCountSettingsActivity.class);
        CheckBoxPreference box = (CheckBoxPreference) unread.getPreferenceScreen().findPreference("unread_count_" + dialer);
        assertEquals("Phone", box.getTitle().toString());
        assertTrue(box.isChecked());

        box.setChecked(false);
        assertFalse(box.getSharedPreferences().getBoolean(box.getKey(), true));
        // the components keep the JVM's first Application (one per process on a phone), so the
        // stored choice is handed to its preferences as the phone would share them
        PreferenceManager.getDefaultSharedPreferences(ApplicationMobileMD.getAppContext()).edit()
                .putBoolean(box.getKey(), false).commit();
        assertEquals(0, counts.getUnreadCount(dialer));
    }

    @Test
    public void pendingSetupListsTheOpenStepsAndEmptiesWhenDone() {
        MenuControlActivity hub = openHub();
        hub.findViewById(R.id.menu_notifications_id).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(AttentionNeededActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AttentionNeededActivity> controller = build(AttentionNeededActivity.class, next);
        AttentionNeededActivity attention = controller.get();
        assertEquals(View.VISIBLE, attention.findViewById(R.id.tutorial_enable_dataplan_button).getVisibility());

        open(attention, R.id.tutorial_enable_dataplan_button, BillingPlanSettingActivity.class);
        attention.findViewById(R.id.tutorial_select_location_button).performClick();
        Intent location = shadowOf(attention).getNextStartedActivity();
        assertEquals(PreferencesLocationCenter.class.getName(), location.getComponent().getClassName());
        assertEquals(Integer.MIN_VALUE, location.getIntExtra("LOCATION_ID", 0));

        PendingSetupManager.getInstance().setDataPlanSet(true);
        PendingSetupManager.getInstance().setLocationSet(true);
        controller.pause().resume();
        assertEquals(View.GONE, attention.findViewById(R.id.tutorial_enable_dataplan_button).getVisibility());
        assertEquals(View.VISIBLE, attention.findViewById(R.id.no_pending_setup_view).getVisibility());
    }
}
