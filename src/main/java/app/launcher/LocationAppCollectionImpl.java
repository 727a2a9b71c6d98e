/*
 * Builds the app list for a location-based group from recent app usage. getAllDescriptors returns
 * four fixed descriptors. getGroupForDescriptor fills a list from the last 7 days of usage at the
 * saved location id, then tops it up from overall usage, an image picker and a store package, and
 * default email, calendar and alarm handlers while too few apps result. Finished lists go into the
 * CollectionRepository timed cache, keyed by location id and then by end-date millis, and reload
 * clears that cache. Adding, removing or changing groups and descriptors throws
 * UnsupportedOperationException.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.AlarmClock;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LocationAppCollectionImpl implements AppGroupManager {
	private static final String TAG = "LocationBasedAppCollectionImpl";
	private Context context;
	private static boolean initialized = false;
	private List<AppGroupListener> listeners =  new ArrayList<AppGroupListener>();
	/**
	 * The current group's packages, rebuilt at the start of each getGroupForDescriptor call;
	 * addAppIfAbsent rejects any app whose package is in this set.
	 */
	private Set<String> excludedPackages = new HashSet<String>();

	public LocationAppCollectionImpl(Context ctx) {
		this.context = ctx;
	}

	@Override
	public List<AppGroupDescriptor> getAllDescriptors() {
		List<AppGroupDescriptor> result = new ArrayList<AppGroupDescriptor>();
		
		
		// The order is fixed as home, work, car and out; each descriptor pairs a string resource
		// with an icon and the LocationBased type.
		result.add(new AppGroupDescriptor(context.getString(R.string.location_profile_mode_home),
												context.getResources().getDrawable(R.drawable.ic_coll_home), AppGroupDescriptor.GroupType.LocationBased));
		result.add(new AppGroupDescriptor(context.getString(R.string.location_profile_mode_work),
												context.getResources().getDrawable(R.drawable.ic_coll_work), AppGroupDescriptor.GroupType.LocationBased));
		result.add(new AppGroupDescriptor(context.getString(R.string.location_profile_mode_car),
											context.getResources().getDrawable(R.drawable.ic_coll_location), AppGroupDescriptor.GroupType.LocationBased));
		result.add(new AppGroupDescriptor(context.getString(R.string.location_profile_mode_out),
											context.getResources().getDrawable(R.drawable.ic_coll_unknow), AppGroupDescriptor.GroupType.LocationBased));
		return result;
	}

	@Override
	public List<AppGroupDescriptor> getCustomDescriptors() {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public List<AppGroup> getAppGroups() {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public AppGroup getGroupForDescriptor(AppGroupDescriptor descriptor) {

		AppUsageDbAccess db = AppUsageDbAccess.getInstance((context));
		// This must run before the add steps, which check excludedPackages; cached lists are
		// returned without that check.
		refreshExcludedPackages();
		LocationDetectionManager detectionManager = ComponentFactory.getComponent(LocationDetectionManager.class);
		// The location id comes from the detection manager and not from the descriptor, so every
		// descriptor gets the list for the current saved location.
		int locate_id = detectionManager.getSavedLocationId();

		AppGroup group = new AppGroup();
		List<AppInfo> appList = new ArrayList<AppInfo>();
		group.setDescriptor(descriptor);

		final OnBoardProgress onBoardProgress = ComponentFactory.getComponent(OnBoardProgress.class);
		// endDate serves both as the cache key, in millis, and as the end of the 7-day usage
		// window.
		Date endDate = new Date();
		final int daysSinceR3Launch = onBoardProgress.getDaysSinceR3Launch();
		// if the app was launched less than 3 days ago, don't do cache
		if (daysSinceR3Launch >= 3) {
			endDate = DateUtil.today();
		}

		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		// Each location id maps to its own small map; the store below replaces that whole map, so
		// it holds one end-date entry.
		Map<Long, List> dateAppListCache = (Map) collectionRepository.getTimedCache().get(locate_id);
		// A hit needs an entry for exactly this end date; an entry stored under another end date
		// misses and the list is rebuilt.
		if (dateAppListCache != null && dateAppListCache.get(endDate.getTime()) != null) {
			Logger.d(TAG, "read from cache the new getApps");
			List<AppInfo> apps = dateAppListCache.get(endDate.getTime());
			if (apps != null) {
				for (AppInfo app : apps) {
					// Cached entries are filtered again for null and uninstalled packages, since
					// an app can be removed after its list was cached.
					if (app != null && !LauncherUtils.isUninstalledApp(app.getPackageName(), context)) {
						appList.add(app);
					}
				}
			}
		} else {

			// For example, if endDate is today, the window covers the seven days before it.
			Date startDate = DateUtil.daysBefore(endDate, 7);
			addUsageApps(appList, db.getAppUsageDataByLocation(startDate, endDate, locate_id));
			// if few apps were used at the location, add the most used apps of the last 7 days
			if (appList.size() <= 8) {
				addUsageApps(appList, db.getAppUsageData(startDate , endDate));
			}
			// If the location pass gives 3 apps and overall usage adds 1 new app, the total is 4,
			// so both this top-up and the default-app top-up run. Each later step depends on the
			// size reached by the earlier ones.
			if (appList.size() < 5) {
				addStoreAndPickerApps(appList);
			}

			if (appList.size() < 5) {
				addDefaultApps(appList);
			}

			if (daysSinceR3Launch >= 3) { // if launched less than 3 days ago, do not cache
				// A copy is cached, so the cached list is separate from the list given to the
				// group.
				List<AppInfo> apps = new ArrayList<AppInfo>();
				apps.addAll(appList);
				Map<Long, List> timeLimitAppList = new HashMap<Long, List>();
				timeLimitAppList.put(endDate.getTime(), apps);

				// Replaces any older map for this location id, which drops entries for earlier end
				// dates.
				collectionRepository.getTimedCache().put(locate_id, timeLimitAppList);
			}
		}

		group.setApps(appList);
		return group;
	}

	private void refreshExcludedPackages() {
		excludedPackages.clear();
		// Goes through getCurrentGroup, so the exclusion set is the sticky group when that group
		// has apps, and otherwise the customizable collection's current group.
		List<AppInfo> apps = getCurrentGroup().getApps();
		if (apps != null)
		for (AppInfo app : apps) {
			if (app != null) {
				excludedPackages.add(app.getPackageName());
			}
		}
	}

	@Override
	public AppGroup getCustomGroupForDescriptor(AppGroupDescriptor descriptor) {
		return null;
	}

	private void addDefaultApps(List<AppInfo> appList) {
		PackageManager packageManager = context.getPackageManager();

		AppInfo emailApp = AppListParser.findEmailApp(context);
		if(emailApp != null) {
			addAppIfAbsent(appList, emailApp);
		}

		Intent intent;
		// Devices whose manufacturer string starts with that prefix get a vendor calendar activity
		// by class name; all others get the generic calendar event edit intent.
		if(Build.MANUFACTURER.startsWith("HTC")) {
			intent = new Intent(Intent.ACTION_VIEW).setClassName("com.htc.calendar", "com.htc.calendar.CalendarActivityMain");
		} else {
			intent = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event");
		}
		addResolvedApp(appList, intent, packageManager);

		intent = new Intent(AlarmClock.ACTION_SET_ALARM);
		// Only the first activity that answers the alarm intent is used, and its package is added
		// through getAppInfo.
		List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
		if(infos != null && infos.size() > 0) {
			ResolveInfo ri = infos.get(0);
			if(ri != null) {
				addAppByPackage(appList, ri.activityInfo.packageName);
			}
		}
	}

	private void addStoreAndPickerApps(List<AppInfo> appList) {
		PackageManager packageManager = context.getPackageManager();

		// The image picker handler is added first, then the fixed store package; each passes
		// through addAppIfAbsent's filters.
		addResolvedApp(appList, new Intent(Intent.ACTION_PICK).setType("image/*"), packageManager);
		addAppByPackage(appList, "com.android.vending");
	}

	private void addResolvedApp(List<AppInfo> appList, Intent intent, PackageManager packageManager) {
		AppInfo appInfo = AppListParser.findInstalledHandler(packageManager, intent);
		if(appInfo != null) {
			addAppIfAbsent(appList, appInfo);
		}
	}

	private void addAppByPackage(List<AppInfo> appList, String packageName) {
		AppInfo appInfo = AppListParser.getAppInfo(context, packageName);
		if(appInfo != null) {
			addAppIfAbsent(appList, appInfo);
		}
	}

	private void addAppIfAbsent(List<AppInfo> appList, AppInfo app) {
		// An app counts as a duplicate when the package is the same and both summaries parse to
		// equal component names, or when the package is the same and either summary is null. For
		// example, two entries of one package whose summaries name different activities are both
		// kept, while an entry with a null summary blocks any other entry of the same package.
		for (AppInfo existingApp : appList) {
			// old style short class name and new style class name
			if ((app.getPackageName().equals(existingApp.getPackageName())
					&& app.getSummary() != null
					&& existingApp.getSummary() != null
					&& ComponentName.unflattenFromString(app.getSummary())
							.equals(ComponentName.unflattenFromString(existingApp.getSummary())))
					// no app summary
					|| (app.getPackageName().equals(existingApp.getPackageName())
					&& (app.getSummary() == null || existingApp.getSummary() == null))) {
				return;
			}
		}
		// After the duplicate check, the current group's packages, disabled apps and apps hidden
		// for the saved location id are rejected.
		if (excludedPackages.contains(app.getPackageName())) {
			return;
		}
		LocationDetectionManager detectionManager = ComponentFactory.getComponent(LocationDetectionManager.class);
		int locate_id = detectionManager.getSavedLocationId();
		if (!AppListParser.isAppEnabled(context , app.getPackageName())
				|| ComponentFactory.getComponent(LocationZoneAppDataAccess.class).isHiddenApp(app.getSummary() , app.getPackageName() , locate_id)) {
			return;
		}
		appList.add(app);
	}

	private void addUsageApps(List<AppInfo> appList, List<AppUsageData> usageList) {
		// This local map of hidden packages hides the excludedPackages field; both are checked,
		// because the field is read inside addAppIfAbsent.
		final Map<String, String> excludedPackages = HiddenAppStore.getHiddenPackageMap();
		for (AppUsageData usage : usageList) {

			Logger.d(TAG , "AppUsageData: " + usage.toString());
			AppInfo app = resolveAppInfo(usage.getAppId(), usage.getShortClassName());
			if (app != null) {
				String packageName = app.getPackageName();
				// not current app, not hidden
				if ((!packageName.equals(context.getApplicationInfo().packageName))
						&& !excludedPackages.containsKey(packageName)
						&& AppListParser.isAppEnabled(context , app.getPackageName())) {
					addAppIfAbsent(appList, app);
				}
			}
		}
	}

	@Override
	public Map<String, AppInfo> getAppMap() {
		// Delegates to a new CustomizeableAppCollectionImpl on each call.
		CustomizeableAppCollectionImpl mainColl = new CustomizeableAppCollectionImpl(context);
		return mainColl.getAppMap();
	}
	
	@Override
	public AppGroup getCurrentGroup() {
		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		AppGroupDescriptor activeStickyGroup = new AppGroupDescriptor("stickyBasedGroup", null, AppGroupDescriptor.GroupType.Sticky);
		
		// The sticky group's apps, when there are any, take priority over the customizable
		// collection's current group.
		List<AppInfo> apps = collectionRepository.getCollectionApps(activeStickyGroup);
		AppGroup coll;
		if (apps == null || apps.size() == 0) {
			coll = new CustomizeableAppCollectionImpl(context).getCurrentGroup();
		} else {
			coll = new AppGroup();
			coll.setApps(apps);
			coll.setDescriptor(activeStickyGroup);
		}
		return coll;
	}

	@Override
	public void removeGroup(AppGroup group) {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public void addGroup(AppGroup group) {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public void updateDescriptor(AppGroupDescriptor descriptor, AppGroupDescriptor newDescriptor) {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public void removeDescriptor(AppGroupDescriptor descriptor) {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public void notifyDescriptorChanged(Object source, AppGroupDescriptor descriptor) {
		// Listeners are called in turn; a failure is logged and the remaining listeners still run.
		for (AppGroupListener listener : listeners) {
			try {
				listener.onDescriptorChanged(source, descriptor);
			} catch (Exception e) {
				Logger.e(TAG, "fail to notify for " + descriptor, e);
			}
		}
	}
	
	
	@Override
	public void addDescriptor(AppGroupDescriptor newDescriptor) {
		throw new UnsupportedOperationException("not supported");
	}

	private AppInfo resolveAppInfo(long appTableId, String shortClass) {
		AppUsageRecord appData = AppService.getInstance(context).getAppById(appTableId);
		// packagename/class
		String fullClassName = null;
		String fullAppName = appData.getPackageName();
		// With a short class, the lookup string is package/shortClass and that string also becomes
		// the summary; for example, package p and class .Main give p/.Main. Without a short class,
		// the bare package is looked up and the summary is set to null.
		if (!StringUtils.isEmpty(shortClass)) {
			fullClassName = appData.getPackageName() + "/" + shortClass;
			fullAppName = fullClassName;
		}
		AppInfo appEntry = AppListParser.getAppInfoFromString(context, fullAppName);
		if (appEntry != null) {
			appEntry.setSummary(fullClassName);
		}
		return appEntry;
	}

	@Override
	public void addListener(AppGroupListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(AppGroupListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void reload() {
		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		// Clears the whole timed cache, so the list for every location id is rebuilt on its next
		// request.
		collectionRepository.getTimedCache().clear();
	}
}
