/*
 * Turns package-manager queries into AppInfo entries and answers simple questions about installed
 * packages. Most builders ask PackageManager for launcher or intent-matching activities and store
 * the chosen activity as a component string in the summary. They take the icon and label from the
 * IconLoader cache when it has an entry, and otherwise from the package manager or
 * SystemAppHelper. findEmailApp and findInstalledHandler resolve an intent and pass the chosen
 * ResolveInfo to buildAppInfo, which also decides which intent launches the entry. Other helpers
 * check install, enabled and system state, open a store page, list home activities, parse carrier
 * zone JSON, clear the malware alert and load icons from files or resources.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.MediaStore;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import com.google.common.base.Joiner;

/**
 * Helpers for looking up installed apps and building AppInfo entries for them.
 */
public final class AppListParser {
    /**
     * This constructs the AppInfo for a given packageName.
     * 
     * @param context
     *            the context
     * @param packageName
     *            the packageName
     * @return the app info; only the package name is set if the app has no launch intent.
     */
    public static AppInfo getAppInfo(Context context, String packageName) {
        // The AppInfo starts empty and each later step only fills fields in, so even a failed
        // lookup still returns an object whose package name is set at the end.
        AppInfo appInfo = new AppInfo();
        PackageManager packageManager = context.getPackageManager();
        // A null launch intent means the package has no launchable activity, and every lookup
        // below is skipped; the result then carries only the package name.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            appInfo.setLaunchIntent(intent);
            try {
                // Looks up the activity that the launch intent points at; if that component cannot
                // be found, the catch below handles it.
                ActivityInfo activityInfo = packageManager.getActivityInfo(appInfo.getLaunchIntent().getComponent(), 0);
                if (activityInfo != null) {
                    // The summary holds the component string built by joinComponent. It is parsed
                    // back with unflattenFromString on the next line to key the icon cache.
                    appInfo.setSummary(SystemAppHelper.joinComponent(packageName, activityInfo.name));
                    ComponentName cn = ComponentName.unflattenFromString(appInfo.getSummary());
                    // A cache hit supplies both icon and label, so the package manager loads in
                    // the else branch are skipped.
                    IconCache entry = ComponentFactory.getComponent(IconLoader.class).getItem(cn);
                    if (entry != null) {
                        appInfo.setIcon(entry.icon);
                        appInfo.setLabel(entry.name);
                    } else {
                        appInfo.setIcon(IconLoader.scaleIcon(context, packageManager.getActivityIcon(intent)));
                        // If loadLabel returns null, the label falls back to the activity class
                        // name.
                        CharSequence departureAppName = activityInfo.loadLabel(packageManager);
                        if (departureAppName != null) {
                            appInfo.setLabel(departureAppName.toString());
                        } else {
                            appInfo.setLabel(activityInfo.name);
                        }
                    }
                    
                } else {
                    // Without activity info only the icon is set, and the label stays unset.
                    appInfo.setIcon(IconLoader.scaleIcon(context, packageManager.getActivityIcon(intent)));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The exception is logged and swallowed, so the result keeps whatever fields were
                // set before it was thrown, plus the package name below.
                Logger.w("AppUtil", "impossible - ", e);
            }

        }
        // Set after every branch, so the package name is present whether or not a launch intent
        // was found.
        appInfo.setPackageName(packageName);

        return appInfo;
    }

    /**
     * Find system or gmail apps for email.
     * 
     * @param context
     *            the context
     * @return the app info if found, null if not found;
     */
    public static AppInfo findEmailApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // A SENDTO intent with a bare mailto: URI matches activities that can compose email.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));

        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities != null && activities.size() > 0) {
            // Candidates are checked in the order queryIntentActivities returns them. The first
            // whose package name contains one of the three checked substrings is returned, so a
            // mail handler matching none of them is never returned.
            for (int i = 0; i < activities.size(); i++) {
                ResolveInfo info = activities.get(i);
                if (info != null) {
                    String pkg = info.activityInfo.packageName;
                    Logger.d("AppUtil", "email related Apps is " + pkg);
                    if (pkg != null && (pkg.contains("android.email") || pkg.contains("android.mail"))) {
                        return buildAppInfo(packageManager, info, intent);
                    }
                    // Both tests lead to the same call, so for a single entry it does not matter
                    // which one matches; only the order of entries in the list decides the result.
                    if (pkg != null && pkg.contains("android.gm")) {
                        return buildAppInfo(packageManager, info, intent);
                    }
                }
            }
        }
        // Null when no handler's package matches, including when the query finds nothing.
        return null;
    }

    /**
     * Builds an AppInfo from one resolved activity. Label and package come from info; the summary
     * names a component chosen among the package's launcher activities; the icon comes from
     * IconLoader; and the launch intent is either providedIntent or the package's own launch
     * intent.
     */
    public static AppInfo buildAppInfo(PackageManager packageManager, ResolveInfo info, Intent providedIntent) {
        AppInfo appInfo = new AppInfo();
        appInfo.setLabel(info.loadLabel(packageManager).toString());
        appInfo.setPackageName(info.activityInfo.packageName);
        // These are the launcher activities of the same package, and they decide which component
        // the summary names.
        List<ResolveInfo> launcherActivities = SystemAppHelper.queryLauncherActivities(packageManager, info.activityInfo.packageName, PackageManager.MATCH_DEFAULT_ONLY);

        // With several launcher activities the summary must pick one. For most actions it uses the
        // resolved activity when it is also a launcher activity, and the first launcher activity
        // otherwise.
        if (launcherActivities.size() > 1) {
            if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(providedIntent.getAction())) {
                for (ResolveInfo i : launcherActivities) {
                    if (i.activityInfo.name.equals(info.activityInfo.name)) {
                        appInfo.setSummary(SystemAppHelper.joinComponent(info.activityInfo.packageName, info.activityInfo.name));
                        break;
                    }
                }
                // Reached with no summary set when the resolved activity is not among the launcher
                // activities, so the first launcher activity is used instead.
                if (StringUtils.isEmpty(appInfo.getSummary())) {
                    appInfo.setSummary(SystemAppHelper.joinComponent(info.activityInfo.packageName, launcherActivities.get(0).activityInfo.name));
                }
            } else {
                // For image capture the resolved activity is ignored and a fixed list position is
                // used. Index 0 is taken when the manufacturer string contains the checked value,
                // and index 1 otherwise; the size > 1 test above guarantees index 1 exists.
                ResolveInfo i = null;
                if (Build.MANUFACTURER.contains("HTC")) {
                    i = launcherActivities.get(0);
                } else {
                    i = launcherActivities.get(1);
                }
                appInfo.setSummary(SystemAppHelper.joinComponent(i.activityInfo.packageName, i.activityInfo.name));
            }
        } else if(launcherActivities.size() ==1){
            // With exactly one launcher activity, that activity is used even if the resolved
            // activity is a different one.
            appInfo.setSummary(SystemAppHelper.joinComponent(info.activityInfo.packageName, launcherActivities.get(0).activityInfo.name));
        } else {
            // With no launcher activity the summary falls back to the resolved activity itself.
            appInfo.setSummary(SystemAppHelper.joinComponent(info.activityInfo.packageName, info.activityInfo.name));
        }
        Drawable icon = ComponentFactory.getComponent(IconLoader.class).loadScaledIcon(packageManager, info);
        // By default the caller's intent is stored as is, for example for a handler found with an
        // action not listed below.
        Intent launchIntent = providedIntent;

        if (providedIntent != null) {
            String action = providedIntent.getAction();
            // For these actions the entry is launched through the package's normal launch intent
            // instead of the resolving intent. Tapping it therefore opens the app rather than
            // repeating the compose, view, pick, alarm or capture request.
            if(Intent.ACTION_SENDTO.equals(action)
                    || Intent.ACTION_VIEW.equals(action)
                    || Intent.ACTION_PICK.equals(action)
                    || AlarmClock.ACTION_SET_ALARM.equals(action)
                    || MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {

                // Returns null for a package without a launch activity, and that null is stored as
                // the launch intent.
                launchIntent = packageManager.getLaunchIntentForPackage(info.activityInfo.packageName);

                // The null check keeps setComponent from running when the package has no launch
                // intent.
                if(launchIntent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                    // Pick the activity that appears in our list
                    launchIntent.setComponent(ComponentName.unflattenFromString(appInfo.getSummary()));
                }
            }
        }

        appInfo.setLaunchIntent(launchIntent);
        // The icon is only replaced when loading returned a drawable; otherwise AppInfo keeps its
        // default.
        if (icon != null) {
            appInfo.setIcon(icon);
        }
        return appInfo;
    }

    /**
     * Gets the resolved package name for an action
     * 
     * @param packageManager
     *            PackageManager
     * @param intent
     *            Intent
     * 
     * @return String
     */
    public static String getResolvedPackage(PackageManager packageManager, Intent intent) {
        // Returns the package of the first non-null match in query order. It returns null when
        // nothing matches or when that match has no activityInfo, and later matches are never
        // examined.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities != null && activities.size() > 0) {
            for (ResolveInfo info : activities) {
                if (info != null) {
                    return info.activityInfo != null ? info.activityInfo.packageName : null;
                }
            }
        }
        return null;
    }

    /**
     * Find one installed handler. If there are more than one handler for one specific intent, only return the
     * first one whose package is in the allowed app set.
     * 
     * @param packageManager
     *            the package manager
     * @param intent
     *            the intent
     * @return the first allowed installed app to fulfill the intent
     */
    public static AppInfo findInstalledHandler(PackageManager packageManager, Intent intent) {
        AppInfo appInfo = null;

        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        if (activities != null && activities.size() > 0) {
        	// Allowed packages come from the LaunchListCache instance for the application context,
        	// not from the caller; a handler qualifies only if its package is in this set.
        	Set<String> apps = LaunchListCache.getInstance(ApplicationMobileMD.getAppContext()).getPackages();
            if (apps != null) {
                Logger.v("AppUtil", "apps size is: " + apps.size());
            }
            ResolveInfo info = null;
            // The first qualifying entry in query order is built and the loop stops, so later
            // qualifying handlers are ignored.
            for (int i = 0; i < activities.size(); i++) {
                info = activities.get(i);
                // If the allowed set is null, no handler qualifies.
                if (info != null && info.activityInfo != null && info.activityInfo.packageName != null
                        && apps != null && apps.contains(info.activityInfo.packageName)) {
                    appInfo = buildAppInfo(packageManager, info, intent);
                    break;
                }
            }
        }
        // Null when nothing resolves, when the allowed set is null, or when no handler's package
        // is in it.
        return appInfo;

    }

    /**
     * True only when the package exists and its ApplicationInfo.enabled flag is set; an unknown
     * package is logged and gives false.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        boolean flag = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                flag = appInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("AppUtil", "PackageManager.NameNotFoundException for " + e.getMessage());
        }

        return flag;
    }

    /**
     * True only when the package exists and FLAG_SYSTEM is set in its flags; an unknown package
     * gives false.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        boolean flag = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                flag = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("AppUtil", "PackageManager.NameNotFoundException for " + e.getMessage());
        }

        return flag;
    }

    /**
     * Presence is decided by getApplicationInfo succeeding. A NameNotFoundException counts as not
     * installed and gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean flag = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                flag = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("AppUtil", "PackageManager.NameNotFoundException for " + e.getMessage());
        }

        return flag;
    }

    /**
     * A null package name does nothing. Any exception while starting the store activity is logged
     * and not rethrown, so callers get no signal of failure.
     */
    public static void openMarketPage(final Context ctx, String packageName) {
        try {
            if (packageName != null) {
                Uri uri = Uri.parse(toMarketUri(packageName));
                // deep link to market page
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required when starting an activity from a Context that is not an
                // Activity, which ctx may be.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(goToMarket);
            }
        } catch (Exception e) {
            Logger.e("AppUtil", "Exception occured when installing", e);
        }
    }
    
    /**
     * Returns true if the components for the two apps are the same
     * 
     * @param appInfo1
     * @param appInfo2
     * @return boolean
     */
    public static boolean isSameComponent(AppInfo appInfo1, AppInfo appInfo2) {
        // A null argument never matches.
        if(appInfo1 == null || appInfo2 == null) {
            return false;
        }
        
        // Different packages never match. Within one package, a null summary on either side counts
        // as the same app, since there is no component to compare.
        if (appInfo1.getPackageName().equals(appInfo2.getPackageName())) {
            if (appInfo1.getSummary() == null || appInfo2.getSummary() == null) {
                return true;
            }
            ComponentName activity1 = ComponentName.unflattenFromString(appInfo1.getSummary());
            ComponentName activity2 = ComponentName.unflattenFromString(appInfo2.getSummary());
            // When the first summary parses as a component, the two components are compared.
            // Otherwise the summaries are compared as plain strings; for example, two summaries
            // that are both "com.example.app", with no slash, parse to null and compare equal.
            if (activity1 != null ? activity1.equals(activity2) : appInfo1.getSummary().equals(appInfo2.getSummary())) {
                return true;
            }
        }
        
        return false;
    }
    
    public static AppInfo getAppInfoFromString(Context context, String  packageName) {
        AppInfo appInfo = new AppInfo();
        // accepts either a package name or a flattened component name
        appInfo.setPackageName(SystemAppHelper.extractPackageName(packageName));
        
        // A string without "/" is treated as a plain package. The summary becomes its first
        // launcher activity, or the package name itself when there is none, and label and icon
        // come from package-level lookups.
        if(!packageName.contains("/")) {
            // treat it as package name
            List<ResolveInfo> activities = SystemAppHelper.queryLauncherActivities(context.getPackageManager(), packageName, 0);
            if(activities.size() > 0) {
                appInfo.setSummary(SystemAppHelper.joinComponent(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name));
            } else {
                appInfo.setSummary(packageName);
            }
            appInfo.setLabel(SystemAppHelper.getLocalizedAppLabel(context, appInfo.getPackageName()));
            appInfo.setIcon(SystemAppHelper.getAppIcon(context, appInfo.getPackageName()));
        } else {
            // A component string: the summary keeps it only if it names one of the package's
            // launcher activities, checked by rebuilding each candidate with joinComponent and
            // comparing strings.
            List<ResolveInfo> activities = SystemAppHelper.queryLauncherActivities(context.getPackageManager(), appInfo.getPackageName(), 0);
            // If the package has no launcher activities, only the package name is set; summary,
            // label and icon stay unset.
            if(activities.size() > 0) {
                boolean flag = true;
                for(ResolveInfo activity : activities) {
                    if(packageName.equals(SystemAppHelper.joinComponent(appInfo.getPackageName(), activity.activityInfo.name))) {
                        appInfo.setSummary(packageName);
                        ComponentName cn = ComponentName.unflattenFromString(packageName);
                        // On a cache hit, icon and label come from the cache; otherwise they come
                        // from activity-level lookups for that exact component.
                        IconCache entry = ComponentFactory.getComponent(IconLoader.class).getItem(cn);
                        if (entry != null) {
                            Logger.v("AppUtil", "cache: "+entry.name);
                            appInfo.setIcon(entry.icon);
                            appInfo.setLabel(entry.name);
                        } else {
                            appInfo.setLabel(SystemAppHelper.getActivityLabel(context, cn, appInfo.getPackageName()));
                            appInfo.setIcon(SystemAppHelper.getActivityIcon(context, cn));
                            Logger.v("AppUtil", "no cache: "+appInfo.getLabel());
                        }
                        flag = false;
                        break;
                    }
                }
                // No launcher activity matched the given component, so the package's first
                // launcher activity is used, with package-level label and icon.
                if(flag) {
                    appInfo.setSummary(SystemAppHelper.joinComponent(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name));
                    appInfo.setLabel(SystemAppHelper.getLocalizedAppLabel(context, appInfo.getPackageName()));
                    appInfo.setIcon(SystemAppHelper.getAppIcon(context, appInfo.getPackageName()));
                }
            }
        }
        return appInfo;
    }

    private static String toMarketUri(String packageName) {
        StringBuilder marketUri = new StringBuilder();
        marketUri.append("market://details?id=");
        marketUri.append(packageName);
        return marketUri.toString();
    }

    /**
     * Returns the packages of all activities answering the home intent, joined with commas, for
     * example "a.home,b.launcher", or an empty string when none are found; this app's own package
     * is included if it matches.
     */
    public static String getHomeAppPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();

        // Matches activities that declare MAIN with the HOME category.
        Intent goToMarket = new Intent(Intent.ACTION_MAIN);
        goToMarket.addCategory(Intent.CATEGORY_HOME);

        if (packageManager != null) {
            List<ResolveInfo> activities = packageManager.queryIntentActivities(goToMarket, 0);

            if (activities != null && !activities.isEmpty()) {
                List<String> packages = new ArrayList<String>();
                for (ResolveInfo activity : activities) {
                    if(activity.activityInfo != null) {
                        packages.add(activity.activityInfo.packageName);
                    }
                }
                Joiner joiner = Joiner.on(",");
                Logger.v("AppUtil", "joiner: " + joiner.join(packages));
                return joiner.join(packages);
            }
        }

        return "";
    }
    
    /**
     * Builds one AppInfo per home activity and skips this app's own package. It returns null when
     * the query finds nothing, and an empty list when the only match is this app.
     */
    public static List<AppInfo> getHomeApps(Context context) {
        PackageManager packageManager = context.getPackageManager();

        Intent goToMarket = new Intent(Intent.ACTION_MAIN);
        goToMarket.addCategory(Intent.CATEGORY_HOME);

        if (packageManager != null) {
            List<ResolveInfo> activities = packageManager.queryIntentActivities(goToMarket, 0);

            if (activities != null && !activities.isEmpty()) {
                List<AppInfo> apps = new ArrayList<AppInfo>();
                AppInfo appInfo = null;
                for (ResolveInfo activity : activities) {
                    if(activity.activityInfo != null && !activity.activityInfo.packageName.equals(context.getApplicationInfo().packageName)){
                        appInfo = new AppInfo();
                        String pkg = activity.activityInfo.packageName;
                        appInfo.setPackageName(pkg);
                        String name = SystemAppHelper.joinComponent(pkg, activity.activityInfo.name);
                        appInfo.setSummary(name);
                        ComponentName cn = ComponentName.unflattenFromString(name);
                        // The icon prefers the IconLoader cache, but the label below is always
                        // loaded from the package manager, even on a cache hit.
                        IconCache entry = ComponentFactory.getComponent(IconLoader.class).getItem(cn);
                        if (entry != null) {
                            appInfo.setIcon(entry.icon);
                        } else {
                            appInfo.setIcon(SystemAppHelper.getAppIcon(context, name));
                        }
                        CharSequence appName = activity.activityInfo.loadLabel(packageManager);
                        if (appName == null) {
                            appInfo.setLabel(activity.activityInfo.name);
                        } else {
                            appInfo.setLabel(appName.toString());
                        }
                        apps.add(appInfo);
                    }
                }
                return apps;
            }
        }

        return null;
    }
    
    /**
     * Expands each package into one AppInfo per launcher activity. A package with three launcher
     * activities adds three entries, one with none adds nothing, and results follow the input
     * order.
     */
    public static List<AppInfo> getAppInfos(Context context, List<String> packageNames) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        AppInfo appInfo = null;
        for (String packageName : packageNames) {
            List<ResolveInfo> activities = SystemAppHelper.queryLauncherActivities(context.getPackageManager(), packageName, 0);
            if (activities != null && activities.size() != 0){
                if(activities.size() >=1) {
                    for (ResolveInfo activity : activities) {
                        appInfo = new AppInfo();
                        if (activity.activityInfo != null) {
                            String pkg = activity.activityInfo.packageName;
                            String name = SystemAppHelper.joinComponent(pkg, activity.activityInfo.name);
                            appInfo.setSummary(name);
                            appInfo.setPackageName(pkg);
                            Logger.d("AppUtil", "componentNameString: " + appInfo.getSummary());
                            ComponentName cn = ComponentName.unflattenFromString(name);
                            // On a cache hit, icon and label come from the cache; otherwise they
                            // come from activity-level lookups for the component.
                            IconCache entry = ComponentFactory.getComponent(IconLoader.class).getItem(cn);
                            if (entry != null) {
                                Logger.v("AppUtil", "cache: "+entry.name);
                                appInfo.setIcon(entry.icon);
                                appInfo.setLabel(entry.name);
                            } else {
                                appInfo.setLabel(SystemAppHelper.getActivityLabel(context, cn, pkg));
                                appInfo.setIcon(SystemAppHelper.getActivityIcon(context, cn));
                                Logger.v("AppUtil", "no cache: "+appInfo.getLabel());
                            }
                        } else {
                            // An activity without activityInfo still produces an entry, with label
                            // and icon taken at package level.
                            appInfo.setPackageName(packageName);
                            appInfo.setLabel(SystemAppHelper.getLocalizedAppLabel(context, packageName));
                            appInfo.setIcon(SystemAppHelper.getAppIcon(context, packageName));
                        }
                        apps.add(appInfo);
                    }
                }
            }
        }
        return apps;
    }
    

    /**
     * Builds the carrier zone apps from entries of the form [name, package, iconUri].
     * Entries that fail to parse are logged and skipped.
     */
    public static List<AppInfo> parseCarrierZoneApps(Context context, JSONArray jsonPackageInfo) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (jsonPackageInfo != null) {
            for (int i = 0; i < jsonPackageInfo.length(); i++) {
                try {
                    JSONArray jsonPackage = jsonPackageInfo.getJSONArray(i);
                    String pkgName = jsonPackage.getString(1);

                    // An installed package is rebuilt from the system so its real label and icon
                    // are used. Only packages that are not installed use the name and icon URI
                    // from the JSON entry.
                    if (isAppInstalled(context, pkgName)) {
                        apps.add(getAppInfoFromString(context, pkgName));
                    } else {
                        String appName = jsonPackage.getString(0);
                        String iconURI = jsonPackage.getString(2);
                        apps.add(new AppInfo(appName, pkgName, AppGroupMapper.loadIconDrawable(context, iconURI), iconURI));
                    }
                } catch (JSONException e) {
                    Logger.e("AppUtil", "Got exception when processing carrier zone apps[" + i + "]: " + jsonPackageInfo.toString(), e);
                }
            }
        }
        return apps;
    }
    
    /**
     * Marks the risk of the given package as ignored and clears the malware alert when no risky apps remain.
     * 
     * @param packageName
     * @return the number of remaining active risky apps
     */
    public static int checkMalware(String packageName) {
        AppService lookup = AppService.getInstance(ApplicationMobileMD.getAppContext());
        lookup.setRiskIgnore(packageName, 1);
        
        // The count is taken after the ignore flag is written, and the malware alert is cleared
        // only when it reaches zero.
        int recordCount = lookup.countActiveRiskApps();

        if (recordCount == 0){
            ComponentFactory.getComponent(AlertManager.class).removeAlertByCategory(null, Alert.AlertCategory.MALWARE);
        }
        return recordCount;
    }
    
    /**
     * Load icon drawable according to the resource string
     * 
     * @param context
     * @param iconUri
     *            file path, local file, drawable
     * @return the drawable, or null if it could not be loaded
     */
    public static Drawable loadIcon(final Context context, final String iconUri) {
        Drawable drawable = null;
        if (StringUtils.isEmpty(iconUri)) {
            Logger.w("AppUtil", "iconUri is empty!");
        } else {
            // Strings ending in .png or .jpg are loaded straight from the file system.
            if (iconUri.endsWith(".png") || iconUri.endsWith(".jpg")) {
                Logger.d("AppUtil", "try to load from file system for " + iconUri);
                drawable = Drawable.createFromPath(iconUri);
            } else {
                // Any other string is looked up as a drawable resource name through ResourceUtil.
                Integer drawableId = ResourceUtil.getResourceId(context, iconUri, "drawable");
                if (drawableId != null) {
                    // An id of 0 is handled as a missing resource, and the name is tried as a .png
                    // in the wallpaper directory; for example, "sunset" becomes
                    // <wallpaperDir>/sunset.png.
                    if (drawableId.intValue() == 0) {
                        BackupAndRestoreManager backupRecord = ComponentFactory.getComponent(BackupAndRestoreManager.class);

                        File wallpaperDir = backupRecord.getWallpaperDir();
                        drawable = Drawable.createFromPath(wallpaperDir.getAbsolutePath() + File.separator + iconUri + ".png");
                    } else {
                        drawable = context.getResources().getDrawable(drawableId);

                    }
                } else {
                    // A null id leaves the result null.
                    Logger.w("AppUtil", "can not find local resource for " + iconUri);
                }
            }
        }

        return drawable;
    }

}
