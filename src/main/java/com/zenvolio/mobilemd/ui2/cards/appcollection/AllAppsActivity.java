/*
 * Shows every launcher app in a horizontally paged grid of 20 apps per page, narrowed by a search
 * query and, when the intent names a group, by removing apps already in that group. Each resume
 * reads the intent extras, rebuilds the pager and calls refreshAppList. When the icon loader's
 * cache is valid, refreshAppList pages its cached entries directly. Otherwise it runs LoadAppsTask
 * on a background executor, which builds the list and posts it back to the UI thread. The activity
 * registers with the icon loader so its events trigger a refresh, and a static page index carries
 * the current page across pause and resume.
 */
package com.zenvolio.mobilemd.ui2.cards.appcollection;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.SuperActivity;
import com.viewpagerindicator.CirclePageIndicator;

import app.launcher.AppInfo;
import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupDescriptor.GroupType;
import app.launcher.AppGroupManager;
import app.launcher.AppGridFragment;
import app.launcher.AppUsageDbAccess;
import app.launcher.ActionCallback;
import app.launcher.CollectionListener;
import app.launcher.CollectionRepository;
import app.launcher.ComponentFactory;
import app.launcher.EventLogger;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;
import app.launcher.ExecutorFactory;
import app.launcher.IconCache;
import app.launcher.IconLoader;
import app.launcher.LauncherUtils;
import app.launcher.Logger;
import app.launcher.StringUtils;
import app.launcher.SystemAppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The {@link android.app.Activity} displays all apps installed on the phone.
 * The list of apps will be shown on a pager fashion and can be filtered by a search query.
 */

public class AllAppsActivity extends SuperActivity implements ActionCallback {
	private static final String TAG = "AllAppsActivity";

	/**
	 * Static, so the page survives this instance being recreated; it is written in onPause and
	 * applied after every list update.
	 */
	private static int savedPageIndex = 0;

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private AppPagerAdapter pagerAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Null outside group mode; when set, apps already in this group are left out of the list.
	 */
	private String groupName;
	/**
	 * Code of a GroupType from the intent, INVALID when the extra is absent; Sticky selects the
	 * dock title and keeps the add-to-collection toolbar off.
	 */
	private int groupType;
	private View secondToolbar;
	private EditText searchField;
	private InputMethodManager inputMethodManager;
	private final AppGroupManager collectionManager = ComponentFactory
			.getComponent(AppGroupManager.class);

	/**
	 * The icon loader's cache keyed by component; LoadAppsTask turns each entry into an AppInfo.
	 */
	private Map<ComponentName, IconCache> appInfoMap;
	private ExecutorFactory.ManagedExecutor cacheExecutor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_slide_pager_layout);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls the base back handling directly, skipping this class's onBackPressed so
				// search mode is not unwound first; setupCollectionToolbar replaces this listener
				// in add mode.
				AllAppsActivity.super.onBackPressed();
			}
		});

		ImageView searchAppButton = new ImageView(this);
		searchAppButton.setImageResource(R.drawable.search_app);
		searchAppButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSearchMode(true);
				searchField.requestFocus();
				inputMethodManager.showSoftInput(searchField,
						InputMethodManager.SHOW_IMPLICIT);
				EventLogger.logEvent(ActivityType.AllAppsActivity, ActionType.SEARCH_APP_BUTTON_CLICKED);
			}
		});
		titleBar.addRightView(searchAppButton);

		secondToolbar = findViewById(R.id.secondToolbar);
		searchField = (EditText) findViewById(R.id.app_search_id);
		searchField.setShadowLayer(5, 0, 0, Color.BLACK);
		searchField.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// On finger up, a touch at or right of the point where the right-hand compound
					// drawable begins counts as a tap on that drawable, and it cancels the search
					// instead of moving the cursor.
					int right = searchField.getRight()
							- searchField.getCompoundDrawables()[2].getBounds()
									.width();
					if (event.getRawX() >= right) {
						cancelSearch();
						return true;
					}
				}
				return false;
			}
		});
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the keyboard that the search button opened.
				if (!hasFocus) {
					inputMethodManager.hideSoftInputFromWindow(
							searchField.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// Starts with the title bar shown and the search toolbar hidden.
		setSearchMode(false);
		searchField.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text can change before the first onResume creates the adapter and executor; such
				// changes are ignored, and the first resume filters with whatever text is present.
				if (pagerAdapter != null && cacheExecutor != null) {
					refreshAppList();
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void cancelSearch() {
		// Two-step cancel: with text present it clears the field and refreshes the unfiltered list
		// but stays in search mode; with an empty field it leaves search mode and hides the
		// keyboard.
		if (searchField.getText().length() == 0) {
			setSearchMode(false);
			View currentFocus = getCurrentFocus();
			if (currentFocus != null) {
				inputMethodManager.hideSoftInputFromWindow(
						currentFocus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			EventLogger.logEvent(ActivityType.AllAppsActivity, ActionType.CANCEL_PRESSED);
		} else {
			searchField.setText("");
			refreshAppList();
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the search toolbar shows, back exits search: the first cancelSearch clears any
		// text, and if the toolbar is still visible a second call, now with empty text, hides it,
		// so one press leaves search mode entirely.
		if (secondToolbar.getVisibility() != View.GONE) {
			cancelSearch();
			
			if (secondToolbar.getVisibility() == View.VISIBLE) { 
				cancelSearch();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Search mode swaps the title bar for the second toolbar that holds the search field.
	 */
	private void setSearchMode(boolean searchMode) {
		findViewById(R.id.title_bar_id).setVisibility(
				searchMode ? View.GONE : View.VISIBLE);
		secondToolbar.setVisibility(searchMode ? View.VISIBLE : View.GONE);
	}

	private void setupPager() {

		viewPager = (ViewPager) findViewById(R.id.launch_pager_id);
		// Keeps up to five pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(5);

		boolean isCacheValid = ComponentFactory.getComponent(IconLoader.class)
				.isCacheValid();
		Logger.d(TAG, "cacheValid:" + isCacheValid);
		// prefetching icons of all apps
		if (!isCacheValid) {
			appInfoMap = ComponentFactory.getComponent(IconLoader.class)
					.getCache();
		}
		pageIndicator = (CirclePageIndicator) findViewById(R.id.launch_indicator_id);
		// A fresh adapter is attached on every resume, so its fragments get their items from the
		// next setApps call or from getItem.
		pagerAdapter = new AppPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setStrokeColor(0x2FE8E8E8);
		
		ComponentFactory.getComponent(IconLoader.class).addListener(this);
		// Created on the first resume and kept; onDestroy shuts it down.
		if (cacheExecutor == null) {
			cacheExecutor = ExecutorFactory.createExecutor(TAG, 3, 10, 30);
		}
	}

	/**
	 * If 'groupName' is NOT null, Then all_apps_screen is 
	 * using to add apps group. otherwise it's in normal use.
	 */
	private void readGroupIntent() {
		// Re-read on each resume; onNewIntent stores the new intent so the next resume sees its
		// extras.
		groupName = getIntent().getStringExtra("groupName");
		groupType = getIntent().getIntExtra("groupType",
				GroupType.INVALID.getCode());

		if (groupType == GroupType.Sticky.getCode()) {
			titleBar.setTitleResource(R.string.add_to_bottom_dock);
		} else {
			titleBar.setTitleResource(R.string.all_apps_title);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the launching intent and
		// readGroupIntent would read its extras instead.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUsageDbAccess.getInstance(this).onMobieResumed();
		
		// This must run first: setupCollectionToolbar, setupPager and refreshAppList all read
		// groupName and groupType, and refreshAppList also needs the adapter and executor that
		// setupPager creates.
		readGroupIntent();

		setupCollectionToolbar();

		setupPager();

		refreshAppList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ComponentFactory.getComponent(IconLoader.class).removeListener(this);
		cacheExecutor.getExecutor().shutdown();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.i(TAG, "new config: " + newConfig.locale.toString());
		// The task's constructor shows a spinner on the UI thread before the cache is rebuilt in
		// the background.
		new UpdateLanguageTask().execute();
	}

	private void setupCollectionToolbar() {
		// Add mode needs a non-empty group name and a non-Sticky type; the left button then routes
		// through this class's onBackPressed, so an open search is cancelled first.
		if (!StringUtils.isEmpty(groupName)
				&& groupType != GroupType.Sticky.getCode()) {// in add mode
			titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
			titleBar.setUpIndicatorVisible(true);
			titleBar.setTitleResource(R.string.title_app_add_to_collection);
			titleBar.toggle.setVisibility(View.VISIBLE);
			titleBar.toggle.setEnabled(true);
			titleBar.setLeftClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private void refreshAppList() {
		boolean isCacheValid = ComponentFactory.getComponent(IconLoader.class)
				.isCacheValid();
		// With a valid cache the list is built synchronously from the loader's entries; otherwise
		// LoadAppsTask builds it off the UI thread and posts it back.
		if (isCacheValid) {
			Logger.d(TAG, "cache is valid, so don't create it.");

			List<AppInfo> apps = ComponentFactory.getComponent(
					IconLoader.class).getEntries();
			Logger.d(TAG, "cached apps size:" + apps.size());

			// Sorts the list that getEntries returns, in place.
			Collections.sort(apps, LauncherUtils.appInfoComparator);

			List<AppInfo> result = apps;
			if (groupName != null) {// app collection path
				// Collections.copy needs a destination at least as long as the source, hence the
				// list pre-filled with apps.size() nulls; removals then act on the copy, not on
				// the loader's list.
				result = new ArrayList<AppInfo>(Arrays.asList(new AppInfo[apps
						.size()]));
				Collections.copy(result, apps);
				removeGroupedApps(result);// Get missing apps
			}
			pagerAdapter.setApps(filterAppsByQuery(result));

			// set pageIndicator
			float density = getResources().getDisplayMetrics().density;
			// The indicator's page count uses the list before the query filter, at 20 apps per
			// page: 700 apps give 35 pages, which is over 30, so the dots shrink to 1dp; 100 apps
			// give 5 pages and 3.5dp dots.
			double pages = result.size() * 1.0 / 20;
			if (pages > 30) {
				pageIndicator.setRadius(1.0f * density);
			} else {
				pageIndicator.setRadius(3.5f * density);
			}

			viewPager.setCurrentItem(savedPageIndex);
		} else {
			Logger.d(TAG, "cache missed, create it.");
			// While the cache is invalid, each call queues another LoadAppsTask, including each
			// keystroke in the search field.
			cacheExecutor.execute(new LoadAppsTask());
		}
	}

	/**
	 * Filter the given app list by search query
	 */
	private List<AppInfo> filterAppsByQuery(List<AppInfo> apps) {
		// Case-insensitive substring match: the query "MA" lowercases to "ma" and keeps labels
		// such as "Maps" and "Gmail"; an empty query returns the same list object unfiltered.
		String query = searchField.getText().toString().toLowerCase();

		if (query.length() != 0) {
			List<AppInfo> filtered = new ArrayList<AppInfo>();
			for (AppInfo app : apps) {
				if (app.getLabel().toLowerCase().contains(query)) {
					filtered.add(app);
				}
			}
			return filtered;
		} else {
			return apps;
		}

	}

	private void removeGroupedApps(List<AppInfo> result) {
		// Membership is keyed by summary, or by package name when summary is null, which is the
		// same key that collectGroupPackages stores.
		Set<String> packages = collectGroupPackages();
		// With an empty member set nothing is removed, including this app's own entries.
		if (packages.size() > 0) {
			// remove existed collections apps
			Iterator<AppInfo> itor = result.iterator();
			AppInfo appItem;
			while (itor.hasNext()) {
				appItem = itor.next();
				String summary;
				if (appItem.getSummary() == null) {
					summary = appItem.getPackageName();
				} else {
					summary = appItem.getSummary();
				}
				// also remove this app's own entries
				if (packages.contains(summary)
						|| summary.startsWith(getPackageName())) {
					itor.remove();
				}
			}
		}
	}

	/**
	 * @return The package set of Target apps
	 */
	private Set<String> collectGroupPackages() {
		Set<String> packages = new HashSet<String>();
		// Auto groups take their members from CollectionListener; every other type is looked up in
		// the collection repository by name and type.
		if (GroupType.Auto == GroupType.fromCode(groupType)) {
			collectAutoPackages(packages);
		} else {
			AppGroupDescriptor descriptor = new AppGroupDescriptor(groupName,
					null, GroupType.fromCode(groupType));
			List<AppInfo> targetApps = ComponentFactory.getComponent(
					CollectionRepository.class).getCollectionApps(descriptor);
			// A null result from the repository leaves the set empty, so removeGroupedApps keeps
			// every app.
			if (targetApps != null) {
				collectPackages(packages, targetApps);
			}
		}
		return packages;
	}

	private void collectAutoPackages(Set<String> packages) {
		SparseArray<AppInfo> apps = ComponentFactory.getComponent(
				CollectionListener.class).getApps();
		if (apps != null) {
			// Walks the SparseArray by index; get(keyAt(i)) yields the i-th stored value.
			for (int i = 0; i < apps.size(); i++) {
				AppInfo app = apps.get(apps.keyAt(i));
				if (app != null) {
					packages.add(app.getSummary() == null ? app
							.getPackageName() : app.getSummary());
				}
			}
		}
	}

	@Override
	public void onEvent(Object source, String eventName) {
		// runOnUiThread makes the refresh touch views on the UI thread, whichever thread delivers
		// the loader event.
		runOnUiThread(new Runnable() {
			public void run() {
				Logger.i(TAG, "update UI.");
				refreshAppList();
			}
		});
	}

	private void collectPackages(Set<String> packages, List<AppInfo> targetApps) {
		if (targetApps.size() > 0) {
			for (AppInfo app : targetApps) {
				if (app != null) {
					packages.add(app.getSummary() == null ? app
							.getPackageName() : app.getSummary());
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved here and reapplied after each list update in refreshAppList and LoadAppsTask.
		savedPageIndex = viewPager.getCurrentItem();
	}


	/**
	 * Splits the app list into fixed pages of 20, each page an AppGridFragment fed its slice of
	 * the list.
	 */
	public class AppPagerAdapter extends FragmentStatePagerAdapter {
		private List<AppInfo> apps = new ArrayList<AppInfo>();
		private int pageCount;

		public AppPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setApps(List<AppInfo> apps) {
			this.apps = apps;
			Logger.d(TAG, "apps size when set adapter:" + apps.size());
			// Ceiling division: 41 apps give (41 + 19) / 20 = 3 pages, and an empty list gives 0
			// pages.
			pageCount = (apps.size() + 20 - 1)
                    / 20;

			// FragmentStatePagerAdapter reuses fragments it already created and calls getItem only
			// for new pages, so live fragments must get their new slice here before
			// notifyDataSetChanged updates the page count.
			List<Fragment> fragments = getSupportFragmentManager().getFragments();

			if (fragments != null) {
				AppGridFragment fragment;
				for (int i=0; i< fragments.size();i++) {
					// The cast assumes that every fragment in this activity's manager is an
					// AppGridFragment.
					fragment = (AppGridFragment) fragments.get(i);

					if (fragment != null) {
						// The page index stored under "position" in the fragment's arguments picks
						// its slice.
						int position = fragment.getArguments().getInt("position");
						fragment.setItems(getPageApps(position));
					} else {
						Logger.w(TAG, "can not get fragment based on position");
					}

				}
			} else {
				Logger.w(TAG, "can not get fragments");
			}
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int i) {
			// Reached only for pages that have no live fragment; those pages take their slice from
			// the current list.
			AppGridFragment fragment = AppGridFragment.newInstance(i);
			fragment.setItems(getPageApps(i));
			return fragment;
		}

		public List<AppInfo> getPageApps(int i) {
			List<AppInfo> pageApps = new ArrayList<AppInfo>();

			// Page i covers indices 20*i up to 20*(i+1), cut at the list end: with 45 apps, page 2
			// gets indices 40 to 44, while page 3 would start at 60, past the end at 45, fail the
			// check and get an empty list.
			int fromIdex = i * 20;

			int toIndex = Math.min(apps.size(), (i + 1) * 20);
			Logger.d(TAG, "page[" + i + "], fromIndex=[" + fromIdex + "], toIndex=["
					+ toIndex + "], size=[" + apps.size() + "]");
			if (fromIdex >= 0 && toIndex <= apps.size() && fromIdex <= toIndex) {
				// subList returns a view backed by apps, not a copy.
				pageApps = apps.subList(fromIdex, toIndex);
			} else {
				Logger.w(TAG, "Failed to get app subList, " + "fromIndex=[" + fromIdex + "], toIndex="
						+ "[" + toIndex + "], size=[" + apps.size() + "]");
			}

			return pageApps;
		}

		public int getCount() {
			return pageCount;
		}
	}

	/**
	 * Load all launcher apps on Pager.
	 */
	class LoadAppsTask implements Runnable {
		@Override
		public void run() {
			try {
				appInfoMap = ComponentFactory.getComponent(IconLoader.class)
						.getCache();
				// A null or empty cache triggers a synchronous loadLauncherApps and a second read.
				if (appInfoMap == null || appInfoMap.size() == 0) {
					Logger.d(TAG, "try to reload cache for some reason!");
					ComponentFactory.getComponent(IconLoader.class)
							.loadLauncherApps();
					appInfoMap = ComponentFactory.getComponent(
							IconLoader.class).getCache();
				}
				
				Set<String> packages = new HashSet<String>();
				// The set of group member keys is gathered only in group mode; otherwise it stays
				// empty.
				if (groupName != null) {
					packages = collectGroupPackages();
				}
				
				final List<AppInfo> apps = new ArrayList<AppInfo>();
				final List<AppInfo> filterApps = new ArrayList<AppInfo>();

				AppInfo appInfo;
				for (Map.Entry<ComponentName, IconCache> item : appInfoMap
						.entrySet()) {
					appInfo = new AppInfo();

					if (item.getKey() == null || item.getValue() == null) {
						continue;
					}

					String packageName = item.getKey().getPackageName();
					// This app's own package never appears in the list.
					if (getPackageName().equals(packageName)) {
						continue;
					}
					appInfo.setPackageName(packageName);
					appInfo.setLabel(item.getValue().name);
					appInfo.setIcon(item.getValue().icon);
					appInfo.setCategory(item.getValue().className);
					// The summary is the package joined with the class name, and it is the key
					// compared against the group member set.
					appInfo.setSummary(SystemAppHelper.joinComponent(
							appInfo.getPackageName(), appInfo.getCategory()));

					apps.add(appInfo);

					// filterApps collects apps outside the group, and only when the group has
					// members.
					if (packages.size() > 0) {
						if (!packages.contains(appInfo.getSummary())) {
							filterApps.add(appInfo);
						}
					}
				}

				// Only the list about to be shown is sorted.
				if (filterApps.size() > 0) {
					Collections.sort(filterApps, LauncherUtils.appInfoComparator);
				} else {
					Collections.sort(apps, LauncherUtils.appInfoComparator);
				}

				// The full list, group members included, is handed to the loader in every mode.
				ComponentFactory.getComponent(IconLoader.class)
						.setEntries(apps);

				// When filterApps is empty, whether there is no group, the group has no members,
				// or every app is already in the group, the full list is shown.
				if (filterApps.size() > 0) {// app collection path
					runOnUiThread(new Runnable() {
						public void run() {
							Logger.d(TAG,
									"set apps on view-pager for filtered apps");
							pagerAdapter.setApps(filterAppsByQuery(filterApps));
							viewPager.setCurrentItem(savedPageIndex);
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Logger.d(TAG, "set apps on view-pager for apps");
							pagerAdapter.setApps(filterAppsByQuery(apps));
							viewPager.setCurrentItem(savedPageIndex);
						}
					});
				}
			} catch (Exception e) {
				Logger.w(TAG, "run GetAllAppsTask task with exception:"
						+ e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Clears and reloads the icon loader's cache off the UI thread after a configuration change,
	 * with a spinner shown from construction until the refreshed list is applied.
	 */
	class UpdateLanguageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			ComponentFactory.getComponent(IconLoader.class).clearCache();
			ComponentFactory.getComponent(IconLoader.class).loadLauncherApps();
			return null;
		};

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			refreshAppList();
		};
		/**
		 * The constructor runs on the caller's thread, here the UI thread from
		 * onConfigurationChanged, so the dialog is showing before execute starts the background
		 * work.
		 */
		public UpdateLanguageTask() {
			progressDialog = new ProgressDialog(AllAppsActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setTitle(R.string.update_language);
			progressDialog.show();
		}
	}
}
