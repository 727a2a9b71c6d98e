/*
 * Wires the settings screen's preferences to their actions: temperature unit, notification sound,
 * default-home status, sticky notification, device admin, and a "don't remind me" entry shown only
 * when needed. The first constructor binds the general preferences. The second only loads
 * unread-count preferences, so the general fields stay null and the temperature sync is skipped.
 * registerPreferenceListener syncs the displayed values before it listens for changes, and
 * onPreferenceChanged reacts to changes made after that. Each change handler returns true so the
 * new value is saved, and most of them log an analytics event.
 */
package app.launcher;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.sticky.MobieStickyService;
import com.zenvolio.mobilemd.ui.DontShowMeSettingsActivity;
import com.zenvolio.mobilemd.ui.UnreadCountSettingsActivity;

import java.util.Arrays;

public class GeneralSettingsHelper {

	private Activity activity;
	private PreferenceScreen screen;

	private ListPreference btUseModePref;
	private ListPreference temperatureUnitPref;
	private CheckBoxPreference stickyNotificationPref;
	private ListPreference notificationSoundPref;

	private CheckBoxPreference homeScreenPref;

	public GeneralSettingsHelper(PreferenceScreen preferenceScreen, Activity activity) {
		this.activity = activity;
		screen = preferenceScreen;
		bindPreferences();
	}

	public GeneralSettingsHelper(PreferenceScreen preferenceScreen,
			UnreadCountSettingsActivity activity, boolean isFromUnreadCount) {
		this.activity = activity;
		screen = preferenceScreen;
		// This mode binds no general preferences, so only methods that check for null fields, or
		// use the screen directly, are usable afterwards.
		openUnreadCountSettings();
	}

	public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// Syncing first means the setValueIndex write in selectTemperatureUnit happens before the
		// caller's listener is registered, so the listener is not told about it.
		syncTemperatureUnit();
		screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
		updateNotificationPreferences();
	}

	public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		screen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
	}

	public void onPreferenceChanged(SharedPreferences pref, String key) {
		
		// Any manual change to the sticky setting switches off "sticky_auto_detect" in the default
		// preferences.
		if (key.equals("enable_sticky_notification") ) {
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(
					"sticky_auto_detect", false).apply();
		}
	}

	private void openUnreadCountSettings() {
		// Requires the activity to be an UnreadCountSettingsActivity; only the second constructor
		// calls it.
		new UnreadCountPreferenceLoader((UnreadCountSettingsActivity) activity, screen).load();
	}

	private void bindPreferences() {

		PreferenceCategory category = (PreferenceCategory) screen
				.findPreference("general_pref_category");

		btUseModePref = (ListPreference) screen.findPreference("BT_USE_MODE");

		temperatureUnitPref = (ListPreference) screen
				.findPreference("temperature_unit_list_preference");
		temperatureUnitPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Non-String values are still accepted (true is returned) but not applied, stored
				// or logged.
				if (newValue instanceof String) {
					String value = newValue.toString();
					selectTemperatureUnit(value);
					saveTemperatureUnit(value);
					EventLogger.logEvent(Analytics.ActivityType.MdSettingsActivity, Analytics.ActionType.SET_TEMPERATURE_UNIT, value);
				}
				return true;
			}
		});

		homeScreenPref = (CheckBoxPreference) screen
				.findPreference(PolicyKeys.PolicyKey.isHomeScreen.name());
		bindHomeScreenPreference(homeScreenPref);
		// The box shows checked only when the system's current HOME resolution points to this
		// app's package.
		if(getHomeLauncherPackage().equals("com.zenvolio.mobilemd")){
			homeScreenPref.setChecked(true);
		}else{
			homeScreenPref.setChecked(false);
		}

		stickyNotificationPref = (CheckBoxPreference) screen
				.findPreference("enable_sticky_notification");
		bindStickyPreference(stickyNotificationPref);

		notificationSoundPref = (ListPreference) screen
				.findPreference("notification_sound_preference");
		notificationSoundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				EventLogger.logEvent(Analytics.ActivityType.MdSettingsActivity, Analytics.ActionType.SET_NOTIFICATION_SOUND, String.valueOf(newValue));
				return true;
			}
		});

		CheckBoxPreference deviceAdminPreference = (CheckBoxPreference) screen
				.findPreference(PolicyKeys.PolicyKey.doesActivateDeviceAdmin.name());
		bindDeviceAdminPreference(deviceAdminPreference);
		// The admin option appears only while admin is active, checked; otherwise it is removed
		// from the category, so it can be used only to turn admin off.
		if (ComponentFactory.getComponent(DeviceAdminManager.class).isAdminActive()) {
			deviceAdminPreference.setChecked(true);
		} else {
			category.removePreference(deviceAdminPreference);
		}

	}

	private void syncTemperatureUnit() {
		if (temperatureUnitPref != null) {
			// Falls back to TemperatureUtil's default unit when "TEMP_UNIT" was never saved.
			String tempUnit = PrefsUtil.getString(activity, "TEMP_UNIT",
					TemperatureUtil.isCelsius() ? "celsius" : "fahrenheit");
			selectTemperatureUnit(tempUnit);

			// Sound restore happens only when the temperature preference was bound, which is true
			// only for the general-settings constructor.
			restoreNotificationSound();
		}
	}

	private void bindHomeScreenPreference(CheckBoxPreference checkBoxPreference) {
		checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean value = (Boolean) newValue;
					if (value) {
						// Checking relaunches the launcher through LauncherUtils, and unchecking
						// clears this package's default-activity choices.
						applyHomeScreen(activity);
					}else{
						clearDefaultHome();
					}
					EventLogger.logEvent(Analytics.ActivityType.MdSettingsActivity, Analytics.ActionType.SET_IS_HOMESCREEN, String.valueOf(value));
				}
				return true;
			}
		});
	}

	private void bindDeviceAdminPreference(CheckBoxPreference checkBoxPreference) {
		checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean value = (Boolean) newValue;
					if (value) {
						// get admin permission
						Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
						intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
								ComponentFactory.getComponent(DeviceAdminManager.class).getAdminComponent());
						intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
								activity.getString(R.string.explain_device_admin));
						activity.startActivity(intent);
					} else {
						// remove active admin permission
						ComponentFactory.getComponent(DeviceAdminManager.class).removeAdmin();
					}
					EventLogger.logEvent(Analytics.ActivityType.MdSettingsActivity, Analytics.ActionType.SETTING_DEVICE_ADMIN_FOR_LOCK_SCREEN, String.valueOf(value));
				}
				return true;
			}
		});
	}
	private void applyHomeScreen(Context context ){
		LauncherUtils.relaunchHome(context);
	}
	protected void clearDefaultHome(){
		// Clears only the preferred-activity entries recorded for this app's package, such as
		// being the chosen home app.
		activity.getPackageManager().clearPackagePreferredActivities("com.zenvolio.mobilemd");
	}
	private String getHomeLauncherPackage(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Asks the package manager which activity currently handles MAIN/HOME, then takes its
		// package name.
		ResolveInfo item = activity.getPackageManager().resolveActivity(intent, 0);
		return item.activityInfo.packageName;
	}
	private void bindStickyPreference(CheckBoxPreference checkBoxPreference) {
		checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean value = (Boolean) newValue;
					// false sends "REMOVE_STICKY" and true sends "START_STICKY" to
					// MobieStickyService; both then log the new value.
					if (!value) {
						Intent intent = new Intent();

						// stop sticky notification
						intent.setAction("REMOVE_STICKY");
						intent.setClass(activity, MobieStickyService.class);
						activity.startService(intent);
						EventLogger.logEvent(Analytics.ActivityType.MdSettingsActivity, Analytics.ActionType.SET_STICKY_NOTIFICATION, String.valueOf(value));
					} else {
						Intent intent = new Intent();
						// start sticky notification
						intent.setAction("START_STICKY");
						intent.setClass(activity, MobieStickyService.class);
						activity.startService(intent);
						EventLogger.logEvent(Analytics.ActivityType.MdSettingsActivity, Analytics.ActionType.SET_STICKY_NOTIFICATION, String.valueOf(value));
					}
				}
				return true;
			}
		});
	}

	private void saveTemperatureUnit(String value) {
		PrefsUtil.setString(activity, "TEMP_UNIT", value);
	}

	private void restoreNotificationSound() {
		// Runs only when no sound value is stored: it migrates the old setting, then shows the
		// stored value, or DayTime if none.
		if (!PreferenceManager.getDefaultSharedPreferences(activity).contains(
				"notification_sound_preference")) {
			AlertManager.migrateSoundPreference(activity);

			String value = PreferenceManager.getDefaultSharedPreferences(activity).getString(
					"notification_sound_preference", AlertManager.SoundPreference.DayTime.name());
			notificationSoundPref.setValue(value);
		}

	}

	private void selectTemperatureUnit(String value) {
		Resources resources = activity.getResources();
		String[] values = resources.getStringArray(R.array.temperature_unit_list_preference);
		String[] entryValues = activity.getResources()
				.getStringArray(R.array.temperature_entryvalues_list_preference);
		// Maps the stored value to its position in the entry-values array; an unknown value falls
		// back to index 0, the first entry.
		int index = Arrays.asList(entryValues).indexOf(value);
		if (index == -1) {
			index = 0;
		}
		temperatureUnitPref.setValueIndex(index);
	}

	private Preference createDontRemindPreference() {
		Preference prefs = new Preference(activity);
		prefs.setKey("enable_notification_preferences");
		String summary = activity.getString(R.string.text_dont_remind_me_list);
		prefs.setSummary(summary);
		String title = activity.getString(R.string.title_dont_remind_me_list);
		prefs.setTitle(title);
		prefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(activity, DontShowMeSettingsActivity.class);
				activity.startActivity(intent);
				// Returning false lets the preference's default click handling run after the
				// activity is started.
				return false;
			}
		});
		return prefs;
	}

	private boolean hasDontRemindItems() {
		AlertRegistry alertRegistry = ComponentFactory.getComponent(AlertRegistry.class);
		AlertSettingsStore settings = AlertSettingsStore.create(ApplicationMobileMD.getAppContext());

		// Returns true at the first registry entry whose category and subcategory are enabled; an
		// empty registry gives false.
		for (AlertRegistry.Entry entry : alertRegistry.getEntries()) {
			if (settings.isAlertEnabled(entry.category, entry.subcategory)) {
				return true;
			}
		}

		return false;
	}

	private void updateNotificationPreferences() {
		PreferenceCategory category = (PreferenceCategory) screen
				.findPreference("notification_pref_category");

		Preference dontRemindPref = screen.findPreference("enable_notification_preferences");
		// Adds the entry only when it is absent and removes it only when present, so repeated
		// calls never duplicate it; with no category, nothing changes.
		if(category != null){
			if(hasDontRemindItems()){
				if(dontRemindPref == null ){
					category.addPreference(createDontRemindPreference());
				}
			}else{
				if(dontRemindPref != null){
					category.removePreference(dontRemindPref);
				}
				
			}
		}
		
	}

}
