/*
 * Lets the user unhide apps that were hidden from the location app group. onCreate loads the
 * hidden component strings, builds one AppEntry per string with a label and icon, sorts the
 * entries by label and shows them in a checklist. Ticking a row only marks the entry in memory.
 * The changes are applied in onStop: each ticked entry is unhidden, and if any were, the app group
 * manager is reloaded and told that the location group changed.
 */
package com.zenvolio.mobilemd.ui;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupManager;
import app.launcher.CollectionChangeType;
import app.launcher.ComponentFactory;
import app.launcher.EventLogger;
import app.launcher.LauncherUtils;
import app.launcher.LocationZoneAppDataAccess;
import app.launcher.SystemAppHelper;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class HideLocationAppActivity extends SuperActivity {
	private AppListAdapter appAdapter;
	private ListView listView;
	private List<String> hiddenPackages = null;
	/**
	 * The same list object is passed to the adapter, so ticks made in the adapter are seen by
	 * saveHiddenApps.
	 */
	private List<AppEntry> appEntries = new LinkedList<AppEntry>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_app_activity);

		// Runs after setContentView because its empty branch shows and hides views from that
		// layout.
		loadHiddenApps();
		redirectToStartScreen();
		setupListView();

	}

	private void redirectToStartScreen() {
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);

		titleBar.setTitleResource(R.string.edit_hidden_app_title_text);

		titleBar.upIndicator.setVisibility(View.VISIBLE);
		titleBar.upIndicator.setEnabled(true);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideLocationAppActivity.this.onBackPressed();
			}
		});
	}

	private void setupListView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		appAdapter = new AppListAdapter(this, appEntries);
		listView.setAdapter(appAdapter);
	}

	private void loadHiddenApps() {
		hiddenPackages = ComponentFactory.getComponent(LocationZoneAppDataAccess.class).getHiddenApps();
		if ((hiddenPackages != null) && (hiddenPackages.size() > 0)) {
			for (String componentName : hiddenPackages) {
				String label = SystemAppHelper.getLocalizedLabelFromComponent(this, componentName);

				// A string that parses as package/class gives the activity's icon; otherwise the
				// package name is extracted and the app's icon is used.
				ComponentName component = ComponentName.unflattenFromString(componentName);
				Drawable appIcon = null;
				if (component != null) {
					appIcon = SystemAppHelper.getActivityIcon(this, component);
				} else {
					String packageName = SystemAppHelper.extractPackageName(componentName);
					appIcon = SystemAppHelper.getAppIcon(this, packageName);
				}

				// Every entry starts unticked (hidden 0), which means the app stays hidden unless
				// the user ticks it.
				AppEntry appEntry = new AppEntry(appIcon, componentName, label, 0);
				appEntries.add(appEntry);
			}
		} else {
			// When there are no hidden apps, the list and its explanatory text are replaced by a
			// no-hidden-apps message.
			findViewById(R.id.no_hidden_app_id).setVisibility(View.VISIBLE);
			findViewById(R.id.hidden_app_text_id).setVisibility(View.GONE);
			findViewById(R.id.hidden_app_list_id).setVisibility(View.GONE);
		}

		// Sorts case-insensitively, then breaks ties case-sensitively. For example, "maps" and
		// "Maps" tie in the first test, and compareTo then puts "Maps" first because uppercase M
		// sorts lower.
		if (appEntries.size() > 0) {
			Collections.sort(appEntries, new Comparator<AppEntry>() {
				@Override
				public int compare(AppEntry object1, AppEntry object2) {
					return compareEntries(object1, object2);
				}

				public int compareEntries(AppEntry object1, AppEntry object2) {
					String tag1 = object1.label;
					String tag2 = object2.label;
					int res = String.CASE_INSENSITIVE_ORDER.compare(tag1, tag2);
					return (res != 0) ? res : tag1.compareTo(tag2);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Saving in onStop applies the ticks whenever the screen leaves view, whether the user pressed
	 * back or switched away.
	 */
	@Override
	public void onStop() {
		super.onStop();
		saveHiddenApps();
	}

	private void saveHiddenApps() {
		if (appEntries == null || appEntries.size() == 0) {
			return;
		}

		boolean unhideFlag = false;
		for (AppEntry appEntry : appEntries) {
			String componentName = appEntry.packageName;
			// hidden == 1 marks a ticked row, which requests unhiding; the full stored string is
			// passed back unchanged.
			if (appEntry.hidden == 1) {
				ComponentFactory.getComponent(LocationZoneAppDataAccess.class).unhideApp(componentName);
				unhideFlag = true;
			}
		}

		// The reload and change notice happen once, and only if at least one app was unhidden.
		if (unhideFlag) {
			//refresh the location_app collections
			ComponentFactory.getComponent(AppGroupManager.class).reload();
			AppGroupDescriptor group = LauncherUtils.createLocationGroup(getApplicationContext());
			ComponentFactory.getComponent(AppGroupManager.class)
					.notifyDescriptorChanged(CollectionChangeType.CHANGE_LOCATION_APP, group);
		}
	}

	/**
	 * Backed by the activity's own appEntries list, so the hidden flags it sets are read directly
	 * when saving.
	 */
	class AppListAdapter extends BaseAdapter {
		private Context context;
		private List<AppEntry> entries;

		AppListAdapter(Context context, List<AppEntry> entries) {
			this.context = context;
			this.entries = entries;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row view reuses the holder stored in its tag instead of looking up its
			// child views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.hidden_app_item_view, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemView);
				holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon_id);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A new click listener is attached on every bind, so the captured position refers to
			// the row this recycled view now shows.
			final ViewHolder capturedHolder = holder;

			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The whole row toggles the check box, and the entry's flag and logged action
					// follow the new checked state.
					capturedHolder.checkBox.setChecked(
							capturedHolder.checkBox.isChecked() ? false : true);
					if (capturedHolder.checkBox.isChecked()) {
						entries.get(position).hidden = 1;
						EventLogger.logEvent(ActivityType.HideLocationAppActivity,
								ActionType.ENABLED, entries.get(position).packageName);
					} else {
						entries.get(position).hidden = 0;
						EventLogger.logEvent(ActivityType.HideLocationAppActivity,
								ActionType.DISABLED, entries.get(position).packageName);
					}
				}
			});
			holder.titleView.setText(entries.get(position).label);
			holder.iconView.setImageDrawable(entries.get(position).icon);

			// The check box is reset from the entry on every bind, since a recycled view may still
			// show another row's state.
			if (entries.get(position).hidden == 1) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			return convertView;
		}

		class ViewHolder {
			LinearLayout itemLayout;
			ImageView iconView;
			TextView titleView;
			CheckBox checkBox;
		}
	}

	/**
	 * packageName holds the full hidden string, which may be a flattened component name rather
	 * than just a package.
	 */
	class AppEntry {
		public Drawable icon;
		public String packageName;
		public String label;
		public int hidden; // 1 if the item is checked

		public AppEntry(Drawable icon, String text, String label, int hidden) {
			this.icon = icon;
			this.packageName = text;
			this.label = label;
			this.hidden = hidden;

		}
	}
}
