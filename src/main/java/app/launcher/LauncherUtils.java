/*
 * Static helpers for a home-screen launcher: ordering and looking up app collections, launching
 * apps with fallbacks, painting page backgrounds from stored URIs, and checking which launcher is
 * the default or in front. Settings are kept in SharedPreferences: the "Install" and
 * "WidgetPageHelper" stores reached through PreferencesManager, and the default preferences. The
 * location-zone flag read by isLocationZoneEnabled controls whether a location-based group is
 * built, ordered, found or refreshed. Collections live in the CollectionRepository from
 * ComponentFactory. The removal and refresh helpers edit it, then announce the change through
 * AppGroupManager.notifyDescriptorChanged. Public static mutable fields such as launchType and the
 * comparators are shared with callers.
 */
package app.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.apps.ProcessManager;
import com.zenvolio.mobilemd.launcherui.LauncherFakeActivity;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.ui.MobieAutoActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllAppsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.launcher.AppGroupDescriptor.GroupType;

public final class LauncherUtils {
	public static String currentBgUri ;
	public static String bgUri ;
	public static String previousLauncher ;
	public static long lastLaunchTime;
	public static long previousStartTime;
	/** ActivityType name of the home page in front, under which the launcher activity logs. */
	public static String foregroundPackage;
	
	public static long lastSyncTime;
	public static long lastUpdateTime;
	public static int selectedPosition = 0 ;
	/**
	 * Set to LAUNCH_APP by markAllAppsLaunch whenever a launch resolves to something other than
	 * the all-apps screen; a launch of that screen leaves the previous value in place.
	 */
	public static Analytics.ActionType launchType;
	
	public static boolean initialized = false;
	
	/**
	 * Maps a home pager position (0 to 4) to its analytics screen type, the same mapping
	 * getHomeScreenType uses. It is filled once in the static block below.
	 */
	public static SparseArray<Analytics.ActivityType> homeScreenByPosition = new SparseArray<Analytics.ActivityType>();	
	
	public static Comparator<String> appNameComparator;

	public static Comparator<AppInfo> appInfoComparator;

	
	static {
		homeScreenByPosition.put(0, Analytics.ActivityType.MobieHomeScreen);
		homeScreenByPosition.put(1, Analytics.ActivityType.CollectionHomeScreen);
		homeScreenByPosition.put(2, Analytics.ActivityType.WidgetPageOneHomeScreen);
		homeScreenByPosition.put(3, Analytics.ActivityType.WidgetPageTwoHomeScreen);			
		homeScreenByPosition.put(4, Analytics.ActivityType.WidgetPageThreeHomeScreen);
		// Case-insensitive order first, with a case-sensitive tie-break so distinct strings never
		// compare equal. For example, "Apple" vs "apple" ties case-insensitively, then 'A' (65) <
		// 'a' (97) puts "Apple" first. buildOrderedGroups sorts group names with this.
		appNameComparator	= new Comparator<String>(){
			public int compare(String o1, String o2){
				return compareNames(o1, o2);
			}

			
			public int compareNames(String name1, String name2) {
				int result = String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
				if (result == 0) {
					return name1.compareTo(name2);
				}
				return result;
			}};

		// The same two-step ordering as appNameComparator, applied to AppInfo labels.
		appInfoComparator = new Comparator<AppInfo>()
		{
			public int compare(AppInfo o1, AppInfo o2){
				return compareLabels(o1, o2);
			}
			
			public int compareLabels(AppInfo  info1, AppInfo info2){
				int result = String.CASE_INSENSITIVE_ORDER.compare(info1.getLabel(), info2.getLabel());
				if (result == 0) {
					return info1.getLabel().compareTo(info2.getLabel());
				}
				return result;
			}
		};
		
	}
	/**
	 * Returns the non-sticky group whose name sorts first case-sensitively, so uppercase names
	 * come before lowercase: {"Work", "games", "Music"} gives "Music". Returns null for a null set
	 * or when only sticky groups exist.
	 */
	public static AppGroupDescriptor firstNonStickyGroup(Set<AppGroupDescriptor> descriptors) {
		if (descriptors == null) {
			return null;
		} else {
			Comparator<AppGroupDescriptor> collectionComparator = new Comparator<AppGroupDescriptor>()
			{

				public int compare(AppGroupDescriptor o1, AppGroupDescriptor o2){
					return compareCollections(o1, o2);
				}

				public int compareCollections(AppGroupDescriptor o1, AppGroupDescriptor o2) {
					String o1Name = o1.getGroupName();
					String o2Name = o2.getGroupName();
					return o1Name.compareTo(o2Name);
				}
			};
			// A TreeSet uses the comparator for identity, so two groups with the same name
			// collapse into the first one added.
			Set<AppGroupDescriptor> sortedDescriptors = new TreeSet<AppGroupDescriptor>(collectionComparator);
			for (AppGroupDescriptor descriptor : descriptors) {
				if (GroupType.Sticky != descriptor.getGroupType()) {
					sortedDescriptors.add(descriptor);
				}
			}
			if (sortedDescriptors.size() == 0) {
				return null;
			} else {
				return ((TreeSet<AppGroupDescriptor>) sortedDescriptors).first();
			}
		}
	}

	/**
	 * Builds the display order: the default zone first when it names a kept group, then the other
	 * non-sticky, non-removed groups in appNameComparator order, with the location group at the
	 * end. With {Games, Work, news}, default "Work" and the zone enabled, the result is [Work,
	 * Games, news, location]. With default "-1" it is [location, Games, news, Work]. With "-1" and
	 * the zone disabled, no location group is added at all.
	 */
	public static List<AppGroupDescriptor> buildOrderedGroups(Context context, Set<AppGroupDescriptor> descriptors) {
		boolean enabled = LauncherUtils.isLocationZoneEnabled();

		List<String> groupNames = new ArrayList<String>(descriptors.size());
		Map<String, AppGroupDescriptor> groupHash = new HashMap<String, AppGroupDescriptor>(descriptors.size());
		List<AppGroupDescriptor> orderedGroups = new ArrayList<AppGroupDescriptor>();	
		for (AppGroupDescriptor group : descriptors) {
			if (GroupType.Sticky != group.getGroupType()) {
				if (!AppGroupUtil.isGroupRemoved(context, group.getGroupType())) {
					groupNames.add(group.getGroupName());
					groupHash.put(group.getGroupName(), group);
				}
			}
		}


		String defaultZone = LauncherUtils.getDefaultZone();
		Collections.sort(groupNames, LauncherUtils.appNameComparator);			


		if (!StringUtils.isEmpty(defaultZone)) {
			AppGroupDescriptor defaultGroup = groupHash.get(defaultZone);
			if (defaultGroup != null) {
				orderedGroups.add(defaultGroup);			 	
			} else {
				// A default zone of "-1" that matches no real group stands for the location group,
				// but only while the zone is enabled.
				if (enabled && "-1".equals(defaultZone)) {
					orderedGroups.add(createLocationGroup(context));		
				}
			}
			// Removes the default name so the loop below does not add that group a second time;
			// this does nothing when the name is not in the list.
			groupNames.remove(defaultZone);
		}


		for (String name : groupNames) {
			orderedGroups.add(groupHash.get(name));
		}


		// A null default zone also passes this test, so with no default set the location group
		// still goes last.
		if (enabled && !"-1".equals(defaultZone)) {
			orderedGroups.add(createLocationGroup(context));
		}
		return orderedGroups;
	}

	/**
	 * Describes the saved location as a LocationBased group. When the saved id has no stored
	 * location, it falls back to a location with id 3 and that mode's label, which getLocationIcon
	 * then gives the ic_coll_out icon.
	 */
	public static AppGroupDescriptor createLocationGroup(Context context) {
		LocationDetectionManager locationDetectionManager = ComponentFactory.getComponent(LocationDetectionManager.class);
		LocationProfileDataAccess locationAccess = ComponentFactory.getComponent(LocationProfileDataAccess.class);
		Location localDefinedLocation = locationAccess.getLocation(locationDetectionManager.getSavedLocationId());
		if(localDefinedLocation==null){
			localDefinedLocation = new Location();
			localDefinedLocation.setLocationId(3);
			String ourLabel = LocationControlUtil.getModeLabel(context,3);
			localDefinedLocation.setName(ourLabel);
		}
		int modeId = localDefinedLocation.getLocationId();
		String locName = localDefinedLocation.getName();
		Drawable locIcon = LauncherUtils.getLocationIcon(modeId,context);

		return new AppGroupDescriptor(locName, locIcon, GroupType.LocationBased);
	}

	/**
	 * Mode 0 gives the home icon, 1 the work icon and 3 the out icon; any other id keeps the
	 * generic location icon loaded first.
	 */
	public static Drawable getLocationIcon(int modeId,Context context) {
		Drawable icon = context.getResources().getDrawable(R.drawable.ic_coll_location);
		if(0 == modeId){
			icon = context.getResources().getDrawable(R.drawable.ic_coll_home);
		}else if(1 == modeId){
			icon = context.getResources().getDrawable(R.drawable.ic_coll_work);
		}else if(3 == modeId){
			icon = context.getResources().getDrawable(R.drawable.ic_coll_out);
		}
		return icon;
	}

	/**
	 * Returns the saved location's name, or "" when no location is stored for the saved id.
	 */
	public static String getCurrentLocationName(){
		LocationDetectionManager locationDetectionManager = ComponentFactory.getComponent(LocationDetectionManager.class);
		LocationProfileDataAccess locationAccess = ComponentFactory.getComponent(LocationProfileDataAccess.class);
		Location localDefinedLocation = locationAccess.getLocation(locationDetectionManager.getSavedLocationId());
		if(localDefinedLocation!=null){
			return localDefinedLocation.getName();
		}
		return "";
	}

	/**
	 * Reads an int from the default preferences under a fixed key; -1 means it was never set.
	 */
	public static int getPreviousStatus(Activity activity){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		return sharedPreferences.getInt("mobie_previous_status",-1);
	}

	public static void setPreviousStatus(Activity activity,int status){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		sharedPreferences.edit().putInt("mobie_previous_status", status).apply();
	}
	
	/**
	 * Records, per group and rule, that the first matching experimental app was shown. The key is
	 * the group name followed directly by the package name, the flag the collection screens read.
	 */
	public static void markItemShown(Context context,AppGroupDescriptor model,AppInfo appInfo){
		// Only the first rule whose package is contained in the app's package is marked, because
		// of the break. The match is by substring, so a rule for "com.x" also matches an app
		// "com.x.pro". Nothing is written when the group has no registry entry or no rules.
		ComponentRegistry registry = ComponentFactory.getComponent(ComponentRegistry.class);
		CollectionConfig componentEntry =  registry.get(model.getGroupName());
		if(componentEntry!=null&&componentEntry.getExprApps()!=null){
			for(AppCommunityData rule:componentEntry.getExprApps()){
				if(appInfo.getPackageName().contains(rule.getPackageName())){
					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(model.getGroupName()+rule.getPackageName(), true).apply();
					break;
				}
			}
		}
	}	

	/**
	 * decide which default homepage/collection should be set
	 * @param context
	 */
	public static int resolveDefaultPage(Context context) {
		// Starts from the saved default page (1 when unset). It drops to page 0 only when another
		// package resolves as the home app and either the launch counter is not 1 or an update is
		// flagged. For example, another app is home and the launch counter reads 5, so the result
		// is 0. When no home app resolves, or this package is home, the saved page is kept.
		int defaultPage = LauncherUtils.getDefaultHomePage();	
		String getDefaultLauncherPackage = LauncherUtils.getDefaultLauncherPackage(context);
		if (null != getDefaultLauncherPackage && !getDefaultLauncherPackage.equals(context.getPackageName())) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// only the very first launch of a fresh install keeps the saved default page
			if (sp.getLong("pref_launch_times", 1) != 1 || ComponentFactory.getComponent(OnBoardProgress.class).isAppUpdated()) {
				defaultPage = 0;
			}
		}
		return defaultPage;
	}

	/**
	 * Idempotent 
	 */
	public static void enableLocationZone(Context context) {

		// Everything below runs only when the flag is off: it builds a descriptor from the saved
		// location's icon and current name (which may be ""), turns the flag on, then notifies.
		if (LauncherUtils.isLocationZoneEnabled()) {
			Logger.i("LauncherUtils", "do not need to enable, since user has enabled Location Zone!");
			return;
		}

		AppGroupDescriptor locationGroup = new AppGroupDescriptor();
		locationGroup.setGroupType(GroupType.LocationBased);
		LocationDetectionManager manager = ComponentFactory.getComponent(LocationDetectionManager.class);
		int locationId = manager.getSavedLocationId();
		locationGroup.setIcon(context.getResources().getDrawable(LocationControlUtil.getModeIconRes(locationId)));
		locationGroup.setGroupName(LauncherUtils.getCurrentLocationName());

		// The flag is written before the notification, so code that reads isLocationZoneEnabled
		// during the notification already sees it on.
		LauncherUtils.setLocationZoneEnabled(true);

		AppGroupManager appGroupManager = ComponentFactory.getComponent(AppGroupManager.class);
		appGroupManager.notifyDescriptorChanged(CollectionChangeType.CHANGE_LOCATION_APP, locationGroup);		 
	}


	/**
	 * Case-insensitive name match that skips removed group types, and the first match wins. A null
	 * or empty name returns null. "-1" returns a freshly built location group only when no real
	 * group has that name and the zone is enabled.
	 */
	public static AppGroupDescriptor findGroupByName(Context context, String name) {
		if (StringUtils.isEmpty(name)) {
			return null;
		} 

		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		AppGroupDescriptor groupReturn = null;
		Set<AppGroupDescriptor> descriptors = collectionRepository.getCollectionKeys();
		if (descriptors != null && descriptors.size() > 0) {
			for (AppGroupDescriptor group : descriptors) {
				if (group.getGroupName().equalsIgnoreCase(name)) {
					if (!AppGroupUtil.isGroupRemoved(context, group.getGroupType())) {
						groupReturn =  group;
						break;
					}
				}
			}
		}


		if (groupReturn == null && LauncherUtils.isLocationZoneEnabled() && "-1".equals(name)) {
			return LauncherUtils.createLocationGroup(context);			 
		} else {
			return groupReturn;
		}
	}
	
	/**
	 * Counts groups other than Sticky and LocationBased. The cap is 8, or 9 once
	 * checkLocationZoneDue reports the zone as due. Eight user groups therefore count as full
	 * before that point and not after it. A null repository set counts as 0. Note that
	 * checkLocationZoneDue may enable the zone as a side effect.
	 */
	public static boolean checkGroupLimitReached(Context context) {
		int groupCount = 0;
		boolean limit = false;
		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		Set<AppGroupDescriptor> groups = collectionRepository.getCollectionKeys();
		if (groups != null) {
			if (groups.size() == 0) {
				// An empty repository is seeded from AppGroupManager; the loop below still walks
				// the set obtained before seeding.
				initCollections();
			}

			for (AppGroupDescriptor group : groups) {
				if (AppGroupDescriptor.GroupType.Sticky != group.getGroupType() && AppGroupDescriptor.GroupType.LocationBased != group.getGroupType()) {
					groupCount++;
				}
			}
		}

		if (!checkLocationZoneDue(context)) {
			limit = (groupCount >= 8) ? true : false;
		} else {
			limit = (groupCount >= 9) ? true : false;
		}
		return limit;
	}
	
	/**
	 * Resolves the intent to its target class. Only a target whose class name does not contain the
	 * all-apps activity type name changes launchType.
	 */
	private static void markAllAppsLaunch(Context context, Intent intent) {
		ComponentName rInfo = intent.resolveActivity(context.getPackageManager());
		String className = rInfo.getClassName();
		if (!className.contains(Analytics.ActivityType.AllAppsActivity.name())) {
			launchType = Analytics.ActionType.LAUNCH_APP;
		}
	}

	/**
	 * launch app based on package name
	 *
	 * @param context
	 * @param app
	 */
	public static void launchApp(Context context, AppInfo app){
		// Picks an intent in order: the app's own launch intent; the all-apps screen for the
		// pseudo-package "app.all"; or the package manager's launch intent, retargeted to a class
		// taken from the category or from SystemAppHelper. When no intent is found, it reports
		// why. When starting fails, it retries once with the package's first launcher activity.
		long millis = System.currentTimeMillis();
		Logger.d("LauncherUtils", "app:" + app);
		if (app == null) return;

		String pkg = app.getPackageName();
		// An entry without a package opens the all-apps screen as a sticky-group picker, passing
		// the entry's sort order as the slot position.
		if (pkg == null){
			Intent intent = new Intent(context, AllAppsActivity.class);
			intent.putExtra("position", app.getSortOrder());
			intent.putExtra("groupName", "stickyBasedGroup");
			intent.putExtra("groupType", GroupType.Sticky.getCode());
			intent.putExtra("source", "locationHomePage");
			markAllAppsLaunch(context, intent);
			context.startActivity(intent);
			return;
		}

		Intent launchIntent = app.getLaunchIntent();
		if (launchIntent == null) {
			if (pkg.equals("app.all")) {
				launchIntent = new Intent(context, AllAppsActivity.class);
			}
			else {
				launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
				String className = app.getCategory();
				if (className == null) {
					className = SystemAppHelper.resolveComponent(pkg, app.getSummary());
				}
				if (className != null) {
					ComponentName cn = new ComponentName(app.getPackageName(), className);
					if (launchIntent != null) {
						// The class override is applied only when the package manager returned a
						// launch intent to retarget; a class name alone never creates an intent.
						launchIntent.setComponent(cn);
					}
				}
			}

		}

		if (launchIntent == null) {
			// Failure reporting order: not installed shows a reminder and opens the market page;
			// installed but disabled shows a warning dialog; anything else shows a toast.
			if (!AppListParser.isAppInstalled(context, app.getPackageName())) {
				showInstallingReminder(context, app);
			}
			else if (!AppListParser.isAppEnabled(context, app.getPackageName())) {
				UiUtil.showDialogWithText(context, R.string.title_warning, context.getString(R.string.app_launch_error, app.getLabel()));
			} else {
				Toast.makeText(context, R.string.app_not_found, Toast.LENGTH_SHORT).show();
				Logger.e("LauncherUtils", "Unable to find an launch intent for " + app);
			}
		} else {
			try {
				markAllAppsLaunch(context, launchIntent);			
				context.startActivity(launchIntent);
				// The pseudo-package "app.all" is not recorded. An intent without an explicit
				// component is recorded under the package with an empty class name.
				if (!"app.all".equals(pkg)) {
					if (launchIntent.getComponent() != null) {
						AppUsageDbAccess.getInstance(context).recordAppLaunched(launchIntent.getComponent());
					} else {
							AppUsageDbAccess.getInstance(context).recordAppLaunched(new ComponentName(pkg, ""));
					}
				}
				// Elapsed milliseconds are divided by 1000 in integer math, so an 850 ms launch
				// logs as 0 secs.
				Logger.d("LauncherUtils", "end time for a successful launch1:" + (System.currentTimeMillis() - millis) / 1000 + "secs for pkg:" + app.getPackageName());
				
			} catch (Exception e) {
				// Retry path: takes the first launcher activity the package exposes. With none
				// found, it shows the error toast and logs the first exception.
				List<ResolveInfo> apps = SystemAppHelper.queryLauncherActivities(context.getPackageManager(), app.getPackageName(),0);
				if (apps.size() > 0) {
					try {
						launchIntent.setComponent(new ComponentName(app.getPackageName(), apps.get(0).activityInfo.name));
						markAllAppsLaunch(context, launchIntent);		
						context.startActivity(launchIntent);
						Logger.d("LauncherUtils", "end time for a successful launch2:" + (System.currentTimeMillis() - millis) / 1000 + " secs for pkg:" + app.getPackageName());
					} catch (Exception e1) {
						Toast.makeText(context, R.string.unable_to_launch_app, Toast.LENGTH_SHORT).show();
						Logger.e("LauncherUtils", "Launch failed for " + app, e1);
					} 
				} else {
					Toast.makeText(context, R.string.unable_to_launch_app, Toast.LENGTH_SHORT).show();
					Logger.e("LauncherUtils", "Launch failed for " + app, e);	
				}			
				
			} 
		}
	}
	
	/**
	 * Shows the reminder toast, then opens the market page after the delay set in
	 * scheduleRecommendAdd.
	 */
	public static void showInstallingReminder(final Context context, final AppInfo appInfo) {		
		Toast.makeText(context, R.string.recommend_app_add_installing_reminder, 2000).show();		scheduleRecommendAdd(context,appInfo);
	}
	
	public static void scheduleRecommendAdd(final Context context, final AppInfo appInfo) {
		// A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
		// that has one, such as the main thread. The market page opens 2000 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		     public void run() {		      
		    	 AppListParser.openMarketPage(context, appInfo.getPackageName());
		     }
		}, 2000);
	}

	/**
	 * return true if package is not installed
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isUninstalledApp(String pkg,Context context) {
		// False for a null or empty package and for the "app.all" pseudo-package. True only when a
		// real package is not installed.
		return (!StringUtils.isEmpty(pkg)) && !"app.all".equals(pkg) && !AppListParser.isAppInstalled(context, pkg);
	}

	/**
	 * hide keyboard
	 *
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		// Does nothing when no view has focus, since hiding needs a window token.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * convert from integer code to analytics event category
	 * 
	 */
	public static Analytics.ActivityType getHomeScreenType(int currentItem) {
		// Positions 0 to 4 map as in homeScreenByPosition. Anything else, such as 7 or -1, falls
		// back to LocationHomeScreen.
		Analytics.ActivityType homeScreenCategory = Analytics.ActivityType.LocationHomeScreen;
		switch (currentItem) {
		case 0:
			homeScreenCategory = Analytics.ActivityType.MobieHomeScreen;
			break;
		case 1:
			homeScreenCategory =  Analytics.ActivityType.CollectionHomeScreen;
			break;
		case 2:
			homeScreenCategory = Analytics.ActivityType.WidgetPageOneHomeScreen;
			break;
		case 3:
			homeScreenCategory =Analytics.ActivityType.WidgetPageTwoHomeScreen;
			break;
		case 4:
			homeScreenCategory = Analytics.ActivityType.WidgetPageThreeHomeScreen;
			break;
		default:
			break;
		}
		return homeScreenCategory;
	}
	
	/**
	 * Fills the five sticky slots, whose container views are looked up as "sticky_app_<i>_id".
	 * allTasks is cleared first, so afterwards it holds only the setters for filled slots.
	 */
	public static void bindStickyShortcuts(Activity activity, List<IconSetter> allTasks) {
		AppGroupDescriptor group = new AppGroupDescriptor("stickyBasedGroup", null, AppGroupDescriptor.GroupType.Sticky);
		allTasks.clear();		
		List<AppInfo> promotedApps = getStickyApps();
		SparseArray<AppInfo> tmpPromotedApps = new SparseArray<AppInfo>();
		for (AppInfo info : promotedApps) {
			if (info != null) {
				// Apps are keyed by sort order, so a later app with the same order replaces an
				// earlier one, and orders outside 0 to 4 are never shown.
				tmpPromotedApps.put(info.getSortOrder(), info);
			}
		}

		for (int i = 0; i < 5; i++) {
			String id = "sticky_app_" + i + "_id";
			LinearLayout ll = (LinearLayout) activity.findViewById(activity
					.getResources().getIdentifier(id, "id",
							activity.getPackageName()));
			AppInfo info = tmpPromotedApps.get(i);

			// A slot gets the add-app placeholder (badge 0, not added to allTasks) when it is
			// empty or its package is disabled. "app.all" is exempt from the enabled check.
			if (LauncherUtils.isEmptySlot(info)|| !(info.getPackageName().equals("app.all")||AppListParser.isAppEnabled(activity,info.getPackageName()))
					) {
				Logger.w("LauncherUtils", "the position:" + i + " app is null, should be added");
				info = new AppInfo(null, null,activity.getResources().getDrawable(R.drawable.ic_add_app));
				info.setSortOrder(i);
				IconSetter iconSetter = new IconSetter(activity, info, ll, group);
				iconSetter.setBadgeCount(0);
			} else {
				info.setSelected(true);
				int unreadCount = 0;
				// The badge shows an unread count only for packages the message model supports;
				// other packages show 0.
				AppMessageModel unreadNotification=ComponentFactory.getComponent(AppMessageModel.class);
				if(unreadNotification.isPackageSupported(info.getPackageName())){
					unreadCount = unreadNotification.getUnreadCount(info.getPackageName());
				}
				IconSetter iconSetter = new IconSetter(activity, info, ll, group);
				allTasks.add(iconSetter);
				iconSetter.setBadgeCount(unreadCount);
			}			

		}					
	}

	/**
	 * Reads the sticky collection from the repository. On first use (null) it seeds it from the
	 * current group's apps and stores them, so later calls reuse that list.
	 */
	public static List<AppInfo> getStickyApps() {
		AppGroupDescriptor group = new AppGroupDescriptor("stickyBasedGroup", null, AppGroupDescriptor.GroupType.Sticky);
		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		List<AppInfo> apps =collectionRepository.getCollectionApps(group);
		if(apps==null) {
			AppGroupManager agm = ComponentFactory.getComponent(AppGroupManager.class);
			AppGroup carrierGroup = agm.getCurrentGroup();
			apps = carrierGroup.getApps();
			collectionRepository.addCollection(group, apps);
		}
		return apps;
	}

	/**
	 * A slot counts as empty when the info is null, its summary or package is empty, or it has no
	 * icon.
	 */
	public static boolean isEmptySlot(AppInfo info) {
		return null == info || StringUtils.isEmpty(info.getSummary())
				|| StringUtils.isEmpty(info.getPackageName())
				|| null == info.getIcon();
	}

	/**
	 * Uses the location's own background unless the per-location preference holds a different
	 * non-empty URI, which then wins. For example, a location URI "a.jpg" with a stored "b.jpg"
	 * shows "b.jpg". A missing location or an empty location URI only logs and leaves the
	 * background unchanged.
	 */
	public static void applyLocationBackground(final Activity activity, int locationId) {
		String newBgUri = "";
		LocationProfileDataAccess dataAccess=ComponentFactory.getComponent(LocationProfileDataAccess.class);
		Location location =dataAccess.getLocation(locationId);
		if(location==null){
			Logger.w("LauncherUtils", "when call setBackground, location is null for locationId:"+locationId);
		}else if (StringUtils.isEmpty(newBgUri = location.getBgUri())) {
			Logger.w("LauncherUtils", "when call setBackground, bg uri is null for locationId:"+locationId);
		} else {
			String latestBgUri = PreferenceManager.getDefaultSharedPreferences(activity).getString("currentBgUriForLocationId"+locationId, "");
			if("".equalsIgnoreCase(latestBgUri)||newBgUri.equalsIgnoreCase(latestBgUri)){
				latestBgUri=newBgUri;
			}
			setBackgroundUri(activity, latestBgUri);
		}
	}
	

	/**
	 * Posts to the UI thread because it touches views; loadWallpaper tolerates a missing
	 * background view.
	 */
	public static void setBackgroundUri(final Activity activity, final String uri) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ImageView image =  (ImageView) activity.findViewById(R.id.main_backgroundImage);
				loadWallpaper(activity, image, uri);
			}
		});
	}


	/**
	 * A null or empty URI uses the default background. If decoding runs out of memory, it retries
	 * once with the default. The view changes only when both the view and a bitmap are present.
	 */
	public static void loadWallpaper(Context context, ImageView image, String bgUri) {
		Bitmap bitmap = null;	
		if (bgUri == null || bgUri.equals("")) {
			bgUri = AppGroupMapper.getDefaultBackgroundUri();
		}
		try {
			bitmap = BitmapHelper.getInstance().getBitmap(context, bgUri);
		} catch (OutOfMemoryError e) {
			Logger.e("LauncherUtils", "cannot load picture from path:" + bgUri);
			String defBg = AppGroupMapper.getDefaultBackgroundUri();
			try {
				bitmap = BitmapHelper.getInstance().getBitmap(context, defBg);
			} catch (OutOfMemoryError ie) {
				Logger.e("LauncherUtils", "cannot load picture from path:" + defBg);
			}
		}		


		if (image != null && bitmap != null) {
			image.setImageBitmap(bitmap);

		} else {
			Logger.w("LauncherUtils", "when call setWallPaper, bitmap is null for " + bgUri);
		}
	}

	/**
	 * Same fallback to the default URI as loadWallpaper, but decodes with decodeBitmapFile and
	 * sets the bitmap as the layout's background. Before Jelly Bean it uses setBackgroundDrawable,
	 * because setBackground does not exist there. There is no out-of-memory fallback here.
	 */
	@SuppressWarnings("deprecation")
	public static void setLayoutWallpaper(Context context, LinearLayout image, String bgUri) {
		Bitmap bitmap = null;
		if (bgUri == null || bgUri.equals("")) {
			bgUri = AppGroupMapper.getDefaultBackgroundUri();
		}
		bitmap = BitmapHelper.getInstance().decodeBitmapFile(bgUri,false);

		if (image != null && bitmap != null) {
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				image.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				image.setBackground(new BitmapDrawable(bitmap));
			}
		} else {
			Logger.w("LauncherUtils", "when call setWallPaper, bitmap is null for " + bgUri);
		}
	}

	/**
	 * A null group or an empty group URI only logs; otherwise it hands off to setBackgroundUri.
	 * Activity.runOnUiThread runs immediately when already on the UI thread, so the nested post
	 * adds no extra delay there.
	 */
	public static void applyGroupBackground(final Activity activity,final AppGroupDescriptor group){
		if(group==null){
			Logger.w("LauncherUtils","when call setBackground, descriptor is null!");
		}else{
			activity.runOnUiThread(new Runnable(){
				public void run(){
					String bgUri=group.getBgUri();
					if(StringUtils.isEmpty(bgUri)){
						Logger.w("LauncherUtils","when call setBackground, bgUri is null or empty!");
					}else{
							LauncherUtils.setBackgroundUri(activity, bgUri);
					}
				}
			});
		}
	}

	/**
	 * getWidgetPageBg returns "-1" when unset; both that and "" fall back to the bundled dashboard
	 * image.
	 */
	public static void applyHomeBackground(final Activity activity) {
		String widgetPageBg = getWidgetPageBg("MobiePageBgUri");
		if(widgetPageBg.equals("") || widgetPageBg.equals("-1")){
			setBackgroundUri(activity, "file:///android_asset/bg/bg_1_device_dashboard.jpg");
		}else{
			setBackgroundUri(activity, widgetPageBg);
		}
	}

	/**
	 * Positions 2, 3 and 4 pick the first, second and third widget page keys. Any other value uses
	 * the first page's key. An unset or empty value shows the bundled widget image.
	 */
	public static void applyWidgetBackground(final Activity activity,int HomeScreen) {
		String widgetPageName = "WidgetPageOneBgUri";
		if(HomeScreen==2){
			widgetPageName = "WidgetPageOneBgUri";
		}else if(HomeScreen==3){
			widgetPageName = "WidgetPageTwoBgUri";
		}else if(HomeScreen==4){
			widgetPageName = "WidgetPageThreeBgUri";
		}
		String widgetPageBg = getWidgetPageBg(widgetPageName);
		if(widgetPageBg.equals("")|| widgetPageBg.equals("-1")){
			setBackgroundUri(activity, "file:///android_asset/bg/bg_1_widget.jpg");
		}else{
			setBackgroundUri(activity, widgetPageBg);
		}
	}
	
	/**
	 * NEW_TASK lets this start from a non-Activity context. The data is a "package:<pkg>" URI
	 * naming the app to uninstall.
	 */
	public static void uninstallPackage(Context context, String pkg) {
		context.startActivity(new Intent(Intent.ACTION_DELETE)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setData(Uri.fromParts("package", pkg, null)));

	}

	public static void openAppSettings(Context context, String pkg) {
		context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setData(Uri.fromParts("package", pkg, null)));
	}	
	
	/**
	 * Cuts to maxLength characters and appends "...", so the result can be up to maxLength + 3
	 * long. For example, ("Calculator", 4) gives "Calc...". Strings no longer than maxLength come
	 * back unchanged.
	 */
	public static String truncateWithEllipsis(String value, int maxLength) {
		return value.length() > maxLength ? value.substring(0, maxLength) + "..." : value;
	}
	
	/**
	 * Strips every entry with this exact package from each repository collection, writing back
	 * only the collections that changed. It then checks the saved location's timed apps
	 * (case-insensitively) and announces a location change if one matched. When there are no timed
	 * apps (null or empty), it announces unconditionally.
	 */
	public static void removeAppFromGroups(String pkg) {
		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		Set<AppGroupDescriptor> groups = collectionRepository.getCollectionKeys();
		for (AppGroupDescriptor group : groups) {
			List<AppInfo> groupApps = collectionRepository.getCollectionApps(group);
			if(groupApps != null) {
				boolean found = false;
				Iterator<AppInfo> iterator = groupApps.iterator();
				while(iterator.hasNext()) {
					AppInfo appInfo = iterator.next();
					if(pkg.equals(appInfo.getPackageName())) {
						found = true;
						iterator.remove();
					}
				}
				if(found) {
					collectionRepository.updateCollection(group, groupApps);
				}
			}
		}
		LocationDetectionManager manager = ComponentFactory.getComponent(LocationDetectionManager.class);
		int locationId = manager.getSavedLocationId();
		List<AppInfo> timedApps = collectionRepository.getTimedApps(locationId);
		if(timedApps!=null&&timedApps.size()>0){
			for(AppInfo info:timedApps){
				if(pkg.equalsIgnoreCase(info.getPackageName())){
					// Clearing the timed cache before rebuilding the location group keeps the
					// stale list from being served again; the break ensures a single notification.
					collectionRepository.getTimedCache().clear();
					AppGroupDescriptor group=createLocationGroup(ApplicationMobileMD.getAppContext());
					AppGroupManager agm = ComponentFactory.getComponent(AppGroupManager.class);
					agm.notifyDescriptorChanged(CollectionChangeType.CHANGE_LOCATION_APP, group);
					break;
				}
			}
		}else{
			AppGroupDescriptor group=createLocationGroup(ApplicationMobileMD.getAppContext());
			AppGroupManager agm = ComponentFactory.getComponent(AppGroupManager.class);
			agm.notifyDescriptorChanged(CollectionChangeType.CHANGE_LOCATION_APP, group);				
		}
	}
	

	/**
	 * For ordinary collections (not LocationBased, Sticky or Reserved) that contain the package,
	 * it replaces the repository copy with the group reloaded through CollectionDataAccess, once
	 * per collection.
	 */
	public static void removeAppFromCollections(Context context,String packageName) {
		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		Set<AppGroupDescriptor> groups = collectionRepository.getCollectionKeys();
		
		for (AppGroupDescriptor groupDescriptor : groups) {
			AppGroupDescriptor.GroupType unusedType = groupDescriptor.getGroupType();
			if (!unusedType.equals(AppGroupDescriptor.GroupType.LocationBased) 
					&& !unusedType.equals(AppGroupDescriptor.GroupType.Sticky)
					&&!unusedType.equals(AppGroupDescriptor.GroupType.Reserved)) {
				List<AppInfo> apps = collectionRepository.getCollectionApps(groupDescriptor);
				if (apps != null && apps.size() > 0) {
					for (AppInfo app : apps) {
						if (packageName.equals(app.getPackageName())) {
							AppGroup group = CollectionDataAccess.getInstance(context).loadGroup(groupDescriptor);
							collectionRepository.updateCollection(group.getDescriptor(), group.getApps());
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * No-op while the location zone is off. It refreshes when the package is among the saved
	 * location's timed apps, or when the timed list is null. A non-null list without the package
	 * triggers nothing, including an empty list, unlike removeAppFromGroups.
	 */
	public static void notifyLocationAppChanged(Context context, String packageName) {
		if (!LauncherUtils.isLocationZoneEnabled()) {
			Logger.i("LauncherUtils", "do not need to notify, since user has not enable Location Zone!");
			return;
		}
		
		LocationDetectionManager manager = ComponentFactory.getComponent(LocationDetectionManager.class);
		int locationId = manager.getSavedLocationId();
		
		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		List<AppInfo> timedApps = collectionRepository.getTimedApps(locationId);
		if(timedApps != null) {
			for(AppInfo appInfo : timedApps) {
				if(packageName.equalsIgnoreCase(appInfo.getPackageName())) {
					LauncherUtils.refreshLocationGroup(context);
					break;
				}
			}
		} else {
			// first 3 days case
			Logger.i("LauncherUtils", "directly notify, since this may be first 3 days case!");
			LauncherUtils.refreshLocationGroup(context);
		}
	}
	
	/**
	 * refresh currently app group
	 * @param context
	 */
	public static void refreshLocationGroup(Context context) {
		// Reloads the group manager first, then builds the location descriptor and announces it as
		// a location app change.
		AppGroupManager agm = ComponentFactory.getComponent(AppGroupManager.class);
		agm.reload();
		AppGroupDescriptor group=createLocationGroup(context);
		agm.notifyDescriptorChanged(CollectionChangeType.CHANGE_LOCATION_APP, group);
	}
	
	/**
	 * Enables the main launcher activity, briefly enables the secondary home activity around a
	 * home resolution, disables it again, then starts the home intent. DONT_KILL_APP keeps this
	 * process alive through the component changes, and NEW_TASK allows starting from any context.
	 */
	public static void relaunchHome(Context context) {
		Intent intentHome = new Intent(Intent.ACTION_MAIN);
		intentHome.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = context.getApplicationContext().getPackageManager();

		pm.setComponentEnabledSetting(new ComponentName(context, LauncherMainActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		ComponentName fakeHome = new ComponentName(context, LauncherFakeActivity.class);
		pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
		ResolveInfo info = pm.resolveActivity(intentHome, PackageManager.MATCH_DEFAULT_ONLY);
		pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		intentHome.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentHome);
	}
	
	/**
	 * Performs the same component toggling as relaunchHome but does not start the home screen.
	 */
	public static void resetLauncherComponents(Context context) {
		Intent intentHome = new Intent(Intent.ACTION_MAIN);
		intentHome.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = context.getApplicationContext().getPackageManager();

		pm.setComponentEnabledSetting(new ComponentName(context, LauncherMainActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		ComponentName fakeHome = new ComponentName(context, LauncherFakeActivity.class);
		pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
		ResolveInfo info = pm.resolveActivity(intentHome, PackageManager.MATCH_DEFAULT_ONLY);
		pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Before Marshmallow it compares against process names, so it matches only a process named
	 * exactly like the package. From Marshmallow on it compares package names reported by
	 * ProcessManager. A null name returns false.
	 */
	public static boolean isAppRunning(Context ctx, String pname) {
		if(pname == null) return false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningAppProcessInfo> runningProcess = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : runningProcess) {

				if (pname.equals(process.processName)) {
					Logger.d("LauncherUtils", "found running app with package name: " + pname);
					return true;
				}
			}
		}
		else {
			// Android 6+
			for (ProcessManager.Process p : ProcessManager.getRunningProcesses()) {
				if (pname.equals(p.getPackageName())) {
					Logger.d("LauncherUtils", "found running app with package name: " + pname);
					return true;
				}
			}

			return false;
		}

		return false;
	}

	/**
	 * Seeds the repository from every group AppGroupManager returns, then stores the sticky
	 * collection from the current group's apps. Timings are logged in milliseconds.
	 */
	public static void initCollections() {
		Logger.d("LauncherUtils", "run initCollections");
		long time = System.currentTimeMillis();
		AppGroupManager agm = ComponentFactory.getComponent(AppGroupManager.class);
		List<AppGroup> allGroups = agm.getAppGroups();
		Logger.i("LauncherUtils", "Timing:initCollections:getAllAppGroups used " + (System.currentTimeMillis() - time));
		
		long timeInit = System.currentTimeMillis();

		CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
		for(AppGroup group : allGroups) {
			Logger.d("LauncherUtils", "init collection for " + group.toString());
			collectionRepository.initCollection(group.getDescriptor(), group.getApps());
		}
		collectionRepository.addCollection(new AppGroupDescriptor("stickyBasedGroup", null, AppGroupDescriptor.GroupType.Sticky), agm.getCurrentGroup().getApps());
		Logger.i("LauncherUtils", "Timing:initCollections:initCollection used " + (System.currentTimeMillis() - timeInit));
	}
	
	/**
	 * check if mobie is default launcher
	 * @param context
	 * @return true if default launcher, otherwise false
	 */
	public static boolean isDefaultLauncher(Context context) {
		// True only when the activity resolved for the home intent belongs to this package.
		boolean result = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = context.getPackageManager();
		ResolveInfo info = pm.resolveActivity(intent, 0);
		if (info != null && info.activityInfo != null
				&& info.activityInfo.packageName.equals(context.getPackageName())) {
			Logger.d("LauncherUtils", "Mobie is default launcher!");
			result = true;
		}
		return result;
	}
	
	/**
	 * @param context
	 * @return, the default launcher's package name
	 */
	public static String getDefaultLauncherPackage(Context context) {
		// Returns null when nothing resolves for the home intent or the result has no activity
		// info.
		String packageName = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = context.getPackageManager();
		ResolveInfo info = pm.resolveActivity(intent, 0);
		if (info != null && info.activityInfo != null) {
			packageName = info.activityInfo.packageName;
		}
		return packageName;
	}
	
	/**
	 * Looks up the resolved home app through AppListParser; null when nothing resolves.
	 */
	public static AppInfo getDefaultLauncherApp(Context context) {
		AppInfo launcherInfo = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = context.getPackageManager();
		ResolveInfo info = pm.resolveActivity(intent, 0);
		if (info != null && info.activityInfo != null){
			launcherInfo = AppListParser.getAppInfo(context,info.activityInfo.packageName);
		}
		return launcherInfo;
	}
	
	/**
	 * Reads from the "Install" store; "" when never saved.
	 */
	public static String getPreviousLauncher(){
		PreferencesManager prefStore = ComponentFactory.getComponent(PreferencesManager.class);
		SharedPreferences sp = prefStore.getPreferences("Install");
		return sp.getString("previousLauncher","");
	}
	
	/**
	 * Returns the first installed widget provider from the package, or null. findWidgetProviders
	 * below returns all of them, as an empty list when none match.
	 */
	public static AppWidgetProviderInfo findWidgetProvider(Context context, String pkg) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
		for(int i=0; i<providers.size(); i++) {
			AppWidgetProviderInfo info = providers.get(i);
			if(info != null && info.provider.getPackageName().equals(pkg)) {
				return info;
			}
		}
		return null;
	}
	
	public static List<AppWidgetProviderInfo> findWidgetProviders(Context context, String pkg) {
		List<AppWidgetProviderInfo> providerList = new ArrayList<AppWidgetProviderInfo>();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
		for(int i=0; i<providers.size(); i++) {
			AppWidgetProviderInfo info = providers.get(i);
			if(info != null && info.provider.getPackageName().equals(pkg)) {
				providerList.add(info);
			}
		}
		return providerList;
	}
	
	/**
	 * Defaults to page 1 when never saved; resolveDefaultPage may override this.
	 */
	public static int getDefaultHomePage() {
		PreferencesManager prefStore = ComponentFactory.getComponent(PreferencesManager.class);
		SharedPreferences sp = prefStore.getPreferences("Install");
		return sp.getInt("defaultHomePage", 1);
	}
	
	/**
	 * null when unset. buildOrderedGroups treats "-1" as the location group.
	 */
	public static String getDefaultZone() {
		PreferencesManager prefStore = ComponentFactory.getComponent(PreferencesManager.class);
		SharedPreferences sp = prefStore.getPreferences("Install");
		return sp.getString("defaultZone", null);	
	}
	
	public static void setDefaultZone(Context context,String defaultZone) {
		PreferencesManager prefStore = ComponentFactory.getComponent(PreferencesManager.class);
		SharedPreferences sp = prefStore.getPreferences("Install");
		sp.edit().putString("defaultZone", defaultZone).apply();	
	}
	
	public static void setLocationZoneEnabled(boolean enabled) {
		PreferencesManager prefStore = ComponentFactory.getComponent(PreferencesManager.class);
		SharedPreferences sp = prefStore.getPreferences("Install");
		sp.edit().putBoolean("isLocationBasedZoneEnabled", enabled).apply();
	}

	public static boolean isLocationZoneEnabled() {
		PreferencesManager prefStore = ComponentFactory.getComponent(PreferencesManager.class);
		SharedPreferences sp = prefStore.getPreferences("Install");	
		// Defaults to true, so the location zone counts as enabled until it is explicitly turned
		// off.
		return sp.getBoolean("isLocationBasedZoneEnabled", true);
	}	
	

	public static void setDefaultHomePage(Context context, int page) {
		setDefaultHomePageAndZone(context,page,null);
	}
	
	/**
	 * The page is always written. A null or empty zone leaves the stored zone untouched, so
	 * setDefaultHomePage never clears it.
	 */
	public static void setDefaultHomePageAndZone(Context context, int page,String defaultZone) {
		PreferencesManager prefStore = ComponentFactory.getComponent(PreferencesManager.class);
		SharedPreferences sp = prefStore.getPreferences("Install");
		sp.edit().putInt("defaultHomePage", page).apply();	
		if (!StringUtils.isEmpty(defaultZone)) setDefaultZone(context,defaultZone);
	}
	
	public static void saveWidgetPageBg(String pageBgUri, String pageName) {
		PreferencesManager prefStore = ComponentFactory.getComponent(PreferencesManager.class);
		SharedPreferences sp = prefStore.getPreferences("WidgetPageHelper");
		sp.edit().putString(pageName, pageBgUri).apply();
	}
	
	public static String getWidgetPageBg(String pageName){
		PreferencesManager prefStore = ComponentFactory.getComponent(PreferencesManager.class);
		SharedPreferences sp = prefStore.getPreferences("WidgetPageHelper");
		// Defaults to "-1", which applyHomeBackground and applyWidgetBackground treat the same as
		// "".
		return sp.getString(pageName,"-1");
	}

	/**
	 * Schedules the app's launch intent 500 ms ahead, then kills the process. The alarm must be
	 * set before System.exit, since nothing runs after it. FLAG_CANCEL_CURRENT replaces any
	 * earlier pending intent with the same request code.
	 */
	public static void restartApp(Context context) {
		int mPendingIntentId = 123456;
		final PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
				context.getPackageManager().getLaunchIntentForPackage( context.getPackageName()),
				PendingIntent.FLAG_CANCEL_CURRENT);
		final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+500, mPendingIntent);
		System.exit(0);
	}
	
	/**
	 * Two edge margins plus the bar height; a margin of 8 px and a bar of 48 px give 64 px.
	 */
	public static int getSearchBarHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin) * 2
			  + context.getResources().getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);
	}
	
	/**
	 * Shows a share chooser and forwards the chosen activity's package and info to the share
	 * manager with fixed text from resources. The activity must be a FragmentActivity, or the cast
	 * throws ClassCastException.
	 */
	public static void showGlobalShare(final Activity activity,  final SocialShareManager shareManager){
		ActivityChosenCallback callback = new ActivityChosenCallback(){

			@Override
			public void onActivityChosen(ActivityInfo ai) {
				String packageName = ai.packageName;
				ShareData data = new ShareData(Sharer.ShareTarget.GLOBAL_SHARE);
				data.setTitle("Share");
				data.setText(activity.getResources().getString(R.string.social_share_global_subject));
				data.setSubject(activity.getResources().getString(R.string.social_share_global_subject));
				data.setImagePath(activity.getResources().getString(R.string.social_share_global_body));
				data.setLink(null);
				data.setExtra(null);
				shareManager.share(data,packageName,ai);
			}};
		ShareChooserFragment fragment = new ShareChooserFragment(activity,callback);
		fragment.show(((FragmentActivity) activity).getSupportFragmentManager(),activity.getResources().getString(R.string.social_share_global_title));
	}
	
	/**
	 * Once the preference is true it stays true. Otherwise the zone becomes due when the
	 * onboarding event has no scheduled time or that time has passed. It then saves the preference
	 * with a synchronous commit and enables the zone. A time still in the future returns false and
	 * changes nothing.
	 */
	public static boolean checkLocationZoneDue(Context context){
		boolean enablePref = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp.getBoolean("pref_location_zone_enabled", false)){
			enablePref = true;
		} else {
			OnBoardManager onBoardManager = ComponentFactory.getComponent(OnBoardManager.class);
			Long timer= onBoardManager.getScheduledTime(onBoardManager.findEvent(OnboardingAction.C1_DAY7_12PM.getKey()));
			if (null == timer || System.currentTimeMillis() >= timer) {
				sp.edit().putBoolean("pref_location_zone_enabled", true).commit();
				LauncherUtils.enableLocationZone(context);
				enablePref = true;
			}
		}
		return enablePref;
	}
	
	/**
	 * Chooses a manufacturer-specific label when the lowercased manufacturer string matches, and
	 * the generic label otherwise.
	 */
	public static String getWifiScanLabel(Context context){ 		
		if(Build.MANUFACTURER.toLowerCase().contains("samsung")){
			return context.getString(R.string.wifi_scan_samsung);
		}else{
			return context.getString(R.string.wifi_scan_others);
		}
	}
	
	/**
	 * When this app is the default launcher, it reopens its main activity with CLEAR_TOP and a
	 * custom action. Otherwise it fires a plain home intent so the system's home handler opens.
	 */
	public static void goHome(Context context){
		Intent intent = new Intent(context,LauncherMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("com.zenvolio.intent.action.Home");
		if (!LauncherUtils.isDefaultLauncher(context)) {
			intent=new Intent();
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setAction(Intent.ACTION_MAIN);
		}
		context.startActivity(intent);	
	}
	
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean screenOn = pm.isScreenOn();
		return screenOn;
	}
	
	/**
	 * Checks by SDK level. Up to 21, it is on top unless a known top package is neither the
	 * default launcher nor this app, and an unknown top counts as on top. At 22, only this app
	 * counts. Above 22, a task query naming another package leaves the result true. When that
	 * query gives null or this package, the process query must name this package.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isForegroundLauncher(Context context) {
		boolean isOnTop = true;
		String defaultLauncher = LauncherUtils.getDefaultLauncherPackage(context);
		if (Build.VERSION.SDK_INT <= 19) {
			// up to Android 4.4
			String topPackageName = getForegroundPackageFromTasks(context);
			if (topPackageName != null) {
				if (!topPackageName.equals(defaultLauncher) && !topPackageName.equals(context.getPackageName())) {
					isOnTop = false;
				}
			}
		} else if (Build.VERSION.SDK_INT < 22) {
			// Android 5.0
			String topPackageName = getForegroundProcessPackage(context);
			if (topPackageName != null) {
				if (!topPackageName.equals(defaultLauncher) && !topPackageName.equals(context.getPackageName())) {
					isOnTop = false;
				}
			}
		} else if (Build.VERSION.SDK_INT == 22) {
			// Android 5.1: only Mobie itself counts
			String topPackageName = getForegroundProcessPackage(context);
			if(topPackageName != null && topPackageName.equals(context.getPackageName())) {
				Logger.v("LauncherUtils", "foreground app is Mobie.");
			} else {
				isOnTop = false;
			}
		} else if (Build.VERSION.SDK_INT > 22) {
			// Android 6+
			String topPackageName = getForegroundPackageFromTasks(context);
			if (topPackageName == null || topPackageName.equals(context.getPackageName())) {
				topPackageName = getForegroundProcessPackage(context);
				if(topPackageName != null && topPackageName.equals(context.getPackageName())) {
					Logger.v("LauncherUtils", "foreground app is Mobie.");
				} else {
					isOnTop = false;
				}
			}
		} else {
			isOnTop = false;
		}
		return isOnTop;
	}
	
	/**
	 * Takes the top activity's package from the most recent running task, or null when none is
	 * reported.
	 */
	@SuppressWarnings("deprecation")
	private static String getForegroundPackageFromTasks(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1); // only one
		if (taskInfo != null && taskInfo.size() >= 1) {
			return taskInfo.get(0).topActivity.getPackageName();
		} else {
			return null;
		}
	}
		
	/**
	 * Reads the hidden processState field by reflection. It returns the first package of the first
	 * process that is foreground-important, has reason code 0 and has state 2. Any failure, such
	 * as the field being absent, is logged and yields null.
	 */
	private static String getForegroundProcessPackage(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			Field field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
			for(ActivityManager.RunningAppProcessInfo appProcess: activityManager.getRunningAppProcesses()) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importanceReasonCode == 0) {
					int state = -1;
					if (field != null) {
						state = field.getInt(appProcess);
					}
					if (state == 2) {
						return appProcess != null ? appProcess.pkgList[0] : null;
					}
				}
			}
		}catch (Exception e){
			Logger.i("LauncherUtils", "Cannot get foreground Apps. ");
		}
		
		return null;
	}
		
	/**
	 * Builds an ongoing notification with a custom layout whose tap opens the auto activity with
	 * action "sticky". FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code
	 * 0.
	 */
	public static Notification buildStickyNotification(Context context){

		Intent notificationIntent = new Intent(context, MobieAutoActivity.class);
		notificationIntent.setAction("sticky");
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// setFlags replaces every flag set so far, so after this line CLEAR_TOP is the only flag
		// on the intent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_auto_mode_logo);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.sticky_auto_mode_notification_view);
		// Create notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContent(remoteViews)
				.setOngoing(true)
				.setSmallIcon(R.drawable.icon_mode_auto)
				.setLargeIcon(bitmap)
				.setContentIntent(notificationPendingIntent);
		return builder.build();
	}
}
