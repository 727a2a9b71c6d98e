/*
 * Shows a checklist of alerts whose stored enabled flag is set, which this screen treats as muted.
 * The list is built once in onCreate by filtering the registry entries through logLifecycle, and
 * each row is labelled with the entry's prefKey. Clicking a row reads the stored flag again, logs
 * the change and writes back the opposite value through applyEntryState, so the store holds the
 * lasting state. Rows are not removed while the screen is open, so an unmuted alert stays listed,
 * unchecked, until the activity is created again.
 */
package com.zenvolio.mobilemd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.AlertRegistry;
import app.launcher.AlertSettingsStore;
import app.launcher.ComponentFactory;
import app.launcher.EventLogger;
import app.launcher.Logger;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists only alerts the user muted ("don't remind me", stored as the store's enabled flag); each
 * row is checked while its alert is muted, so unchecking a row lets the alert show again.
 */
public class DontShowMeSettingsActivity extends SuperActivity {

	/**
	 * Registry of all known alert entries, obtained when the activity object is constructed.
	 */
	private AlertRegistry settings = ComponentFactory.getComponent(AlertRegistry.class);
	/**
	 * Positions in this list match ListView positions and appNames indices, because both the
	 * labels and the checked states are built from it in the same order.
	 */
	private List<AlertRegistry.Entry> mutedEntries = null;
	private String[] appNames;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is a snapshot: an entry is kept only if its stored flag is true at this moment, and
		// the list is not refreshed later.
		mutedEntries = new ArrayList<AlertRegistry.Entry>();
		for (AlertRegistry.Entry entry : settings.getEntries()) {
			if (logLifecycle(entry)) {
				mutedEntries.add(entry);
			}
		}

		setContentView(R.layout.dont_show_me_settings_activity);

		redirectToStartScreen();

		TextView drm_subtitle = (TextView) findViewById(R.id.drm_sub_title_id);
		// With no muted entries the list is empty and the subtitle says all notifications are
		// enabled instead of asking the user to uncheck rows.
		if (mutedEntries.size() == 0) {
			drm_subtitle.setText(R.string.all_notifications_enabled);
		} else {
			drm_subtitle.setText(R.string.please_uncheck_to_receive);
		}

		listView = (ListView) findViewById(R.id.listview);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// appNames must be built before the adapter, since it is the adapter's backing array;
		// setAdapter clears any checked states, so applyCheckedStates must come after it.
		buildItemNames();
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, appNames));

		applyCheckedStates();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mutedEntries directly, because the adapter rows were built
				// from this list in the same order.
				AlertRegistry.Entry entry = mutedEntries.get(position);
				// flag becomes the inverse of the stored value: a muted entry (stored true) gives
				// false, so the alert shows again and "Enabled" is logged.
				boolean flag = true;
				if (!logLifecycle(entry)) {
					flag = true;
				} else {
					flag = false;
				}

				if (!flag) {
					Logger.i("DontShowMeSettingsActivity",
							appNames[position] + " Enabled");
					EventLogger.logEvent(ActivityType.DontShowMeSettingsActivity,
							ActionType.ENABLED, appNames[position]);
				} else {
					Logger.i("DontShowMeSettingsActivity", appNames[position]
							+ " Disabled");
					EventLogger.logEvent(ActivityType.DontShowMeSettingsActivity,
							ActionType.DISABLED, appNames[position]);
				}
				// In multiple-choice mode the ListView has already toggled the row's check mark
				// before this listener runs, so the write keeps the store in step with the row.
				applyEntryState(entry, flag);
			}
		});
	}

	/**
	 * Sets up the title bar inherited from SuperActivity; its left control acts as the back
	 * button.
	 */
	private void redirectToStartScreen() {
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);

		titleBar.setTitleResource(R.string.dont_remind_me_title_text);

		titleBar.title.setVisibility(View.VISIBLE);
		titleBar.title.setEnabled(true);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DontShowMeSettingsActivity.this.onBackPressed();
			}
		});
	}

	private void buildItemNames() {
		appNames = new String[mutedEntries.size()];
		for (int i = 0; i < mutedEntries.size(); ++i) {
			AlertRegistry.Entry entry = mutedEntries.get(i);
			appNames[i] = entry.prefKey;
		}
	}

	/**
	 * Each row's state is read from the store. Right after onCreate every row is checked, because
	 * only entries stored as true were kept.
	 */
	private void applyCheckedStates() {
		for (int i = 0; i < mutedEntries.size(); ++i) {
			AlertRegistry.Entry entry = mutedEntries.get(i);
			// Checked means muted, the stored flag itself.
			boolean checked = logLifecycle(entry);
			listView.setItemChecked(i, checked);
		}
	}

	/**
	 * Creates a store on the application context for each write; the entry is addressed by its
	 * category and subcategory pair.
	 */
	private void applyEntryState(AlertRegistry.Entry entry, boolean enabled) {
		AlertSettingsStore settingsStore = AlertSettingsStore.create(ApplicationMobileMD.getAppContext());
		settingsStore.setAlertEnabled(entry.category, entry.subcategory, enabled);
	}

	/**
	 * Returns the stored enabled flag for the entry's category and subcategory; on this screen
	 * true means muted.
	 */
	private boolean logLifecycle(AlertRegistry.Entry entry) {
		AlertSettingsStore settingsStore = AlertSettingsStore.create(ApplicationMobileMD.getAppContext());
		return settingsStore.isAlertEnabled(entry.category, entry.subcategory);
	}
}
