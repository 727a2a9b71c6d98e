/*
 * Reads and writes the launcher's app collections and its five-position sticky row. Collections
 * are rows of an app_group table. Each row holds a group type code, a name, image URIs, a
 * comma-separated package column and a version. Reading a row splits that column and resolves each
 * entry from the installed package, or from a recommend_app_info row when the package is not
 * installed. Saving a group writes its uninstalled apps into that table as a side effect. The
 * static appsByPackage map is filled by filterApps and read by getRecommendedGroup, so
 * recommendations appear only after filterApps has run. Sticky positions come from preference
 * entries, the stickyIntents defaults and, on API 19+, the default SMS app.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.util.SparseArray;

import com.google.common.base.Joiner;
import com.zenvolio.mobilemd.R;

import app.launcher.AppGroupDescriptor.GroupType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CollectionDataAccess  {

    /**
     * Store taken from the WidgetService component at construction; every SQL read and write in
     * this class goes through it.
     */
    private DatabaseWrapper database;
    /**
     * Turns icon URIs into drawables and group names into localized titles for the descriptors
     * built here.
     */
    private AppGroupMapper groupImages;
    private Context context;
    /**
     * One default intent per sticky position, where the array index is the position; built in the
     * static block at the end.
     */
    private static final Intent[] stickyIntents;
    /**
     * Lazily created singleton; it keeps the Context passed to the first getInstance call.
     */
    private static CollectionDataAccess instance;
    /**
     * Keyed by an app's collection type, not by package; each value lists the eligible recommended
     * apps for that collection. It is static, so every caller sees the lists from the latest
     * filterApps call.
     */
    private static Map<String, List<AppInfo>> appsByPackage = new ConcurrentHashMap();
    /**
     * Cache for the "Phone" and "message" sticky apps; once it has any entry, getStickyApps
     * returns it without resolving again.
     */
    private static Map<String,AppInfo> stickyApps = new ConcurrentHashMap();

    /**
     * Synchronized so concurrent first calls create a single instance; the context argument is
     * ignored after the first call.
     */
    public static synchronized CollectionDataAccess getInstance(Context context) {
        if(instance == null)
            instance = new CollectionDataAccess(context);
        return instance;
    }

    /**
     * The store is fetched once here and reused by every later query.
     */
    private CollectionDataAccess(Context context) {
        database = ComponentFactory.getComponent(WidgetService.class).getStore();
        this.context = context;
        this.groupImages = new AppGroupMapper(context);
    }

    /**
     * Returns descriptors for all groups except the Reserved type and the group named
     * "Productive", ordered by group_id. If a row fails to load, the exception is logged and the
     * rows built so far are returned, so callers get a possibly partial list rather than an error.
     */
    public List<AppGroupDescriptor> getGroups() {
        Cursor cursor = null;
        List<AppGroupDescriptor> result = new ArrayList<AppGroupDescriptor>();
        String sqlSelect = "SELECT group_id, group_name, bg_uri, icon_uri,version FROM app_group WHERE group_id != " + GroupType.Reserved.getCode() + " and group_name != \'" + "Productive".replace("\'", "\'\'") + "\' ORDER BY group_id";

        try {
            cursor = database.rawQuery(sqlSelect, null);

            while (cursor.moveToNext()) {
                int groupId = cursor.getInt(0);
                GroupType groupType = GroupType.fromCode(groupId);
                String groupName = cursor.getString(1);
                String bgUri = cursor.getString(2);
                // An empty bg_uri column falls back to a background chosen from the group's name
                // and type.
                if(StringUtils.isEmpty(bgUri))
                    bgUri = AppGroupMapper.getBackgroundFor(groupName, groupType);

                String iconUri = cursor.getString(3);
                long version = cursor.getLong(4);
                // In this query the version is column 4; getGroupsWithApps selects package_name
                // first, which moves version to column 5.
                result.add(new AppGroupDescriptor(groupName, groupImages.getIconDrawable(iconUri), GroupType.fromCode(groupId), this.groupImages.getLocalizedTitle(groupName), bgUri, iconUri, version));
            }
        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "Exception while loading group names ", e);
            return result;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;

    }

    /**
     * Uses the same filter and ordering as getGroups, but also resolves the apps of each row
     * through loadApps. Column 4 is package_name and column 5 is version here.
     */
    public List<AppGroup> getGroupsWithApps() {
        Cursor cursor = null;
        List<AppGroup> result = new ArrayList<AppGroup>();
        String sqlSelect = "SELECT group_id, group_name, bg_uri, icon_uri,package_name, version FROM app_group WHERE group_id != " + GroupType.Reserved.getCode() + " and group_name != \'" + "Productive".replace("\'", "\'\'") + "\' ORDER BY group_id";

        try {
            cursor = database.rawQuery(sqlSelect, null);

            long start = 0;
            long timing = 0;
            while (cursor.moveToNext()) {
                // Per-row timing is measured because loadApps can query the package manager and
                // the database once for each package.
                start = System.currentTimeMillis();

                int groupId = cursor.getInt(0);
                GroupType groupType = GroupType.fromCode(groupId);
                String groupName = cursor.getString(1);
                String bgUri = cursor.getString(2);
                if(StringUtils.isEmpty(bgUri))
                    bgUri = AppGroupMapper.getBackgroundFor(groupName, groupType);

                String iconUri = cursor.getString(3);
                long version = cursor.getLong(5);

                AppGroupDescriptor descriptor = new AppGroupDescriptor(groupName, groupImages.getIconDrawable(iconUri), GroupType.fromCode(groupId), this.groupImages.getLocalizedTitle(groupName), bgUri, iconUri, version);

                //package names of the apps in the group
                String packageNames = cursor.getString(4);
                // Entries that resolve to no app are dropped, so a group's app list can be shorter
                // than its stored package column.
                List<AppInfo> listApps = loadApps(packageNames, descriptor);

                AppGroup group = new AppGroup();
                group.setDescriptor(descriptor);
                group.setApps(listApps);
                result.add(group);

                timing = System.currentTimeMillis() - start;
                Logger.d("CollectionDataAccess", "timing:"+timing+" for " + packageNames);
            }
        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "Exception while loading group names ", e);
            // A failure mid-cursor still returns the groups completed before it.
            return result;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;

    }

    /**
     * Finds the row by both group type code and group name; single quotes in the name are doubled
     * to keep the SQL literal closed. Only the first matching row is used. The method returns null
     * when no row matches or the query fails before a row is read.
     */
    public AppGroup loadGroup(AppGroupDescriptor descriptor) {
        String sqlSelect = "SELECT package_name  FROM app_group where group_id = " + descriptor.getGroupType().getCode() + " AND group_name = \'" + descriptor.getGroupName().replace("\'", "\'\'") + "\'";

        Cursor cursor = null;
        AppGroup result= null;

        try {
            cursor = database.rawQuery(sqlSelect, null);
            List<AppInfo> listApps=null;

            if(cursor != null && cursor.moveToNext()) {
                //package names of the apps in the group
                String packageNames = cursor.getString(0);
                listApps = loadApps(packageNames, descriptor);

                result= new AppGroup();
                result.setDescriptor(descriptor);
                result.setApps(listApps);
            }
        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "Exception while loading groups ", e);
            return result;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;

    }


    //provides the recommended apps of a group, excluding the apps already in its collection
    public AppGroup getRecommendedGroup(AppGroupDescriptor descriptor) {
        // Null when filterApps produced no list for a collection type equal to this group name; in
        // that case the returned group carries null apps unless filtering below replaces it.
        List allApps = appsByPackage.get(descriptor.getGroupName());
        List<AppInfo> resultApps = new ArrayList<AppInfo>();

        // Filtering runs only when the stored group has at least one app. For example, stored {a,
        // b} and recommended {a, c} yield {c}; with an empty stored group, the recommended list is
        // returned as is.
        AppGroup currentGroup = loadGroup(descriptor);
        if(currentGroup != null && currentGroup.getApps() != null && currentGroup.getApps().size() != 0) {
            List<AppInfo> collectionApps = currentGroup.getApps();
            Set<String> packageNames = new HashSet<String>();

            for(AppInfo app : collectionApps) {
                packageNames.add(app.getPackageName());
            }

            if(allApps != null && resultApps != null)   {
                for (AppInfo challenger : (List<AppInfo>)allApps) {
                    if(!packageNames.contains(challenger.getPackageName())) {
                        resultApps.add(challenger);
                    }
                }
            }

            // From here on, the filtered copy replaces the shared list, so the map entry itself is
            // never modified.
            allApps = resultApps;
        }

        AppGroup recommendedAppGroup = new AppGroup();
        recommendedAppGroup.setDescriptor(descriptor);
        recommendedAppGroup.setApps(allApps);

        return recommendedAppGroup;
    }


    /**
     * Clears and rebuilds appsByPackage on every call, bucketing each eligible app by
     * getCollectionType. Eligibility is always checked against the descriptor's group name, even
     * for apps bucketed under other collections. Returns the bucket for the descriptor's own name,
     * or null if none of its apps passed.
     */
    public List<AppInfo> filterApps(AppGroupDescriptor descriptor, List<AppCommunityData> appList) {
        RecommendedAppDbAccess recommendedDb = new RecommendedAppDbAccess();
        appsByPackage.clear();
        //iterate all apps, insert them into the list of their collection
        for (AppCommunityData communityData : appList) {
            //skip app that is not eligible
            if(isAppEligible(recommendedDb, communityData, descriptor.getGroupName())) {
                // The bucket is created on the first app of a collection and put back after each
                // add; re-putting an existing list is harmless.
                List<AppInfo> apps = appsByPackage.get(communityData.getCollectionType());
                if(apps == null) {
                    apps = new ArrayList<AppInfo>();
                }
                apps.add(communityData);
                appsByPackage.put(communityData.getCollectionType(), apps);
            }

        }

        List<AppInfo> apps = appsByPackage.get(descriptor.getGroupName());
        return apps;
    }

    /**
     * Rejects an app in three cases: its package text already appears in the group's stored
     * package column, a recommended-app state of 0 or more is recorded for it in this group, or it
     * has a positive last-used time that is already before now. Only a negative state passes. A
     * last-used time of 0 skips the time test entirely, while a time 1000 ms in the future keeps
     * the app eligible.
     */
    private boolean isAppEligible(RecommendedAppDbAccess repo, AppCommunityData appData, String group) {
        boolean isBelonging = isPackageInGroup(group, appData.getPackageName());
        if(isBelonging) {
            return false;
        }

        long state = repo.getRecommendedAppState(appData.getPackageName(), group);
        if(state >= 0L) {
            return false;
        }

        //entries whose time has passed are not eligible
        if(appData.getLastUsedTime() > 0L) {
            long now = System.currentTimeMillis();
            if(now > appData.getLastUsedTime()) {
                return false;
            }
        }

        return true;
    }


    /**
     * Returns only package names. Whitespace around each comma is trimmed by the regex, so "a , b"
     * splits into "a" and "b". Each entry goes through extractPackageName because stored entries
     * can be app summaries rather than bare package names. A null or empty column, no matching
     * row, or a failure gives an empty list.
     */
    public List<String> getPackageNames(AppGroupDescriptor descriptor) {
        //query package names of the group
        String sqlSelect = "SELECT package_name  FROM app_group where group_id = " + descriptor.getGroupType().getCode() + " AND group_name = \'" + descriptor.getGroupName().replace("\'", "\'\'") + "\'";
        Cursor cursor = null;

        List<String> result= new ArrayList<String>();

        try {
            cursor = database.rawQuery(sqlSelect, null);
            List listPackages=null;

            if(cursor != null && cursor.moveToNext()) {
                // Dumps the whole matched row to the debug log before parsing.
                Logger.d("CollectionDataAccess", "loadPackages: "+ DatabaseUtils.dumpCurrentRowToString(cursor));
                String col = cursor.getString(0);
                if(!StringUtils.isEmpty(col)) {
                    String delimeter= ",";
                    String regex = "\\s*" + delimeter + "\\s*";
                    listPackages= Arrays.asList(col.split(regex));

                    for(String str: (List<String>) listPackages)  {
                        result.add( SystemAppHelper.extractPackageName(str) );
                    }
                }

            }
        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "Exception while loading packages belonging to group "+ descriptor.getGroupName(), e);
            return result;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;

    }


    /**
     * Rebuilds the sticky group on each call; nothing is cached between calls.
     */
    public AppGroup getDefaultGroup() {
        AppGroup entity = this.buildStickyGroup();
        return entity;
    }


    /**
     * Splits the stored column the same way as getPackageNames and keeps the stored order.
     * Installed packages are parsed from the full stored entry. Uninstalled ones are looked up by
     * package name in recommend_app_info. An entry that yields null from either path is logged and
     * skipped.
     */
    private List<AppInfo> loadApps(String names, AppGroupDescriptor descriptor) {
        List result= new ArrayList<AppInfo>();
        AvatarService avatarService= ComponentFactory.getComponent(AvatarService.class);

        String delimeter= ",";
        if(!StringUtils.isEmpty(names)) {
            String regex = "\\s*" + delimeter + "\\s*";
            List<String> listApp = Arrays.asList(names.split(regex));
            for (String appInfo : listApp) {
                String pkgName = SystemAppHelper.extractPackageName(appInfo);
                //for not installed applications load recommended app from db
                AppInfo app=null;
                if (SystemAppHelper.isPackageInstalled(context, pkgName)) {
                    app= AppListParser.getAppInfoFromString(context, appInfo);
                } else {
                    app = getRecommendedApp(pkgName);
                }

                if(app!=null) {
                    result.add(app);
                } else {
                    Logger.w("CollectionDataAccess", "app is still null for " + pkgName);
                }
            }
        }

        return result;

    }

    /**
     * Inserts or updates, keyed by group type code and group name. For a new row it returns the
     * insert's row id. For an existing row it returns updateGroup's result, which is the count of
     * rows changed. Failures give -1.
     */
    public long saveGroup(AppGroup group) {
        Logger.d("CollectionDataAccess", "saveGroup: "+ group.toString());
        long rowid = -1L;
        AppGroupDescriptor descriptor= group.getDescriptor();

        boolean exists = this.groupExists(descriptor.getGroupName(), descriptor.getGroupType().getCode());
        if(exists) {
            Logger.d("CollectionDataAccess", "current group:"+ descriptor.getGroupName() + "/" + descriptor.getGroupType() +" exists, update" );
            rowid= updateGroup(group);
        } else {
            Logger.d("CollectionDataAccess", "current group:"+ descriptor.getGroupName() + "/" + descriptor.getGroupType() +" not exists, add" );
            ContentValues values= new ContentValues();
            try {
                values.put("group_id", descriptor.getGroupType().getCode());
                values.put("group_name", descriptor.getGroupName());

                String bgUri = descriptor.getBgUri();
                // TopApps and PreDefined groups never store bg_uri; when read back,
                // getBackgroundFor supplies their background from name and type.
                if (!StringUtils.isEmpty(bgUri) && GroupType.TopApps!=descriptor.getGroupType() && GroupType.PreDefined != descriptor.getGroupType())
                    values.put("bg_uri", bgUri);
                String iconUri = descriptor.getIconUri();
                if (!StringUtils.isEmpty(iconUri)) values.put("icon_uri", iconUri);

                // This also writes uninstalled apps to recommend_app_info before the group row
                // exists, so those entries stay stored even if the insert fails.
                List<String> packageList = collectPackageNames(descriptor, group.getApps());
                // skipNulls drops the entry of an app whose summary and package name are both
                // null.
                values.put("package_name", Joiner.on(",").skipNulls().join(packageList));
                values.put("update_time", System.currentTimeMillis());
                // The version column stores the descriptor's expiry time.
                values.put("version",descriptor.getExpiryTime());
                rowid = database.insert("app_group", null, values);

            } catch (Exception e) {
                Logger.e("CollectionDataAccess", "exception in saveGroup() ", e);
            }

        }

        return rowid;
    }

    /**
     * Each app contributes its summary when that is non-null, otherwise its package name. Repeats
     * of the same string are kept once, in first-seen order; for example, A and B sharing summary
     * s1, then C with only package c, give [s1, c]. Null apps are skipped. Each first-seen app
     * whose package is not installed is also saved as a recommended app under this descriptor.
     */
    private List<String> collectPackageNames(AppGroupDescriptor descriptor, List<AppInfo> apps) {
        List result= new ArrayList<>();
        if(apps!=null) {
            Set<String> filter= new HashSet<String>();
            for(AppInfo app : apps) {
                if(app!=null) {
                    String appName=null;
                    if (app.getSummary() != null) {
                        appName = app.getSummary();
                    } else {
                        appName = app.getPackageName();
                    }

                    if(!filter.contains(appName)) {
                        filter.add(appName);
                        result.add(appName);

                       //if the package is not installed, it is saved to DB.
                       if(!SystemAppHelper.isPackageInstalled(context, app.getPackageName())) {
                            saveRecommendedApp(descriptor, app);
                        }
                    } else {
                        Logger.d("CollectionDataAccess", "filter out the duplicate package: "+appName);
                    }
                }
            }
        }

        return result;
    }


    /**
     * Rewrites only package_name, update_time and version; name and image columns stay unchanged.
     * A null app list writes nothing and returns -1. Otherwise it returns the count of rows
     * changed, which is 0 when the row has gone.
     */
    private long updateGroup(AppGroup group) {
        long result = -1L;
        AppGroupDescriptor descriptor= group.getDescriptor();

        Logger.d("CollectionDataAccess", "update group: "+ descriptor.getGroupName());
        String whereClause = "group_id = " + descriptor.getGroupType().getCode() + " AND group_name = \'" + descriptor.getGroupName().replace("\'", "\'\'") + "\'";
        ContentValues values = new ContentValues();

        try {

            List<AppInfo> apps = group.getApps();
            if(apps==null) {
                Logger.d("CollectionDataAccess", descriptor.getGroupName()+ " has not apps." );
            } else {
                List<String> packageList= collectPackageNames(descriptor, apps);
                values.put("package_name", Joiner.on(",").skipNulls().join(packageList));
                values.put("update_time", System.currentTimeMillis());
                values.put("version",descriptor.getExpiryTime());
                result= database.update("app_group", values, whereClause, null);
            }

        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "exception in updateGroup() ", e);
        }

        return result;
    }


    /**
     * Returns the number of rows deleted, 0 when nothing matched, and -1 when the delete throws.
     */
    public int deleteGroup(AppGroupDescriptor descriptor) {
        String whereClause = "group_id = " + descriptor.getGroupType().getCode() + " AND group_name = \'" + descriptor.getGroupName().replace("\'", "\'\'") + "\'";

        try {
            return this.database.delete("app_group", whereClause, null);
        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "Exception while deleting a group", e);
        }

        return -1;
    }

    /**
     * A failed query is logged and reported as false, so saveGroup would then try an insert.
     */
    private boolean groupExists(String groupName, int groupType) {
        boolean result = false;
        Cursor cursor = null;

        String sqlCount = "SELECT count(*) AS count FROM app_group where group_id = " +
                            groupType + " AND   group_name = \'" + groupName.replace("\'", "\'\'") + "\'";


        try {
            cursor = this.database.rawQuery(sqlCount, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            if(count > 0) {
                result = true;
            }

        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "exception in groupExist() ", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;
    }

    /**
     * Matches by group name alone across all group types and reads only the first row. The test is
     * a substring check on the raw column, so any stored entry containing pkgName counts. With no
     * matching row, the read fails, is logged, and false is returned.
     */
    private boolean isPackageInGroup(String group, String pkgName) {
        Cursor cursor = null;
        boolean result = false;

        String sqlCount = "SELECT package_name AS count FROM app_group where group_name = \'" + group.replace("\'", "\'\'") +"\'";

        try {
            cursor = this.database.rawQuery(sqlCount, null);
            cursor.moveToFirst();
            String packages = cursor.getString(0);
            if(StringUtils.isEmpty(packages)) {
                return result;
            }

            if(packages.contains(pkgName)) {
                result = true;
            }
        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "exception in isPkgExistsInCollection()", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;
    }

    @TargetApi(19)
    public AppInfo getDefaultSmsApp( Context context) {
        // This API exists from level 19, hence the TargetApi annotation; the result is null when
        // the device has no default SMS package.
        String packageName = Telephony.Sms.getDefaultSmsPackage(context);
        if(packageName != null) {
            AppInfo app1 = AppListParser.getAppInfo(context, packageName);
            return app1;
        } else {
            return null;
        }
    }

    /**
     * The first call resolves "Phone" from position 0 and "message" from position 3 and caches
     * them. A later call returns the cache as soon as it holds either key. If neither resolves,
     * the map stays empty, so the next call tries again. Fewer than five intents makes the method
     * return null.
     */
    public Map<String,AppInfo> getStickyApps() {
        if(this.stickyApps.size() > 0) {
            return this.stickyApps;
        }

        if(stickyIntents.length < 5) {
            Logger.w( "CollectionDataAccess", "no enough predefined sticky intents!");
            return null;
        } else {
            AppInfo app1 = AppListParser.findInstalledHandler(context.getPackageManager(), stickyIntents[0]);
            if(app1 == null) {
                Logger.w( "CollectionDataAccess", "can not fine intent for Phone");
            } else {
                this.stickyApps.put("Phone",app1);
            }

            // The SENDTO handler is resolved first, but on API 19+ the default SMS app replaces
            // it, even when that is null.
            AppInfo app3 = AppListParser.findInstalledHandler(context.getPackageManager(), stickyIntents[3]);
            if(Build.VERSION.SDK_INT >= 19) {
                app3 = getDefaultSmsApp(this.context);
            }

            if(app3 == null) {
                Logger.w("CollectionDataAccess", "can not fine intent for message");
            } else {
                this.stickyApps.put("message",app3);
            }

            return this.stickyApps;
        }
    }



    /**
     * For each position i, it tries three sources in order. The null-intent slot gets a fixed
     * all-apps tile. Other slots take the stored preference entry. If none is stored, they fall
     * back to the default SMS app at position 3 on API 19+, and then to the handler of the
     * position's intent.
     */
    private AppGroup buildStickyGroup() {

        List<AppInfo> entites = new ArrayList();
        for(int i = 0; i<stickyIntents.length; i++) {
            Intent intent= stickyIntents[i];
            AppInfo entity = null;
            if(intent==null) {
                entity = new AppInfo();
                entity.setPackageName("app.all");
                entity.setSummary("app.all");
                entity.setIcon(context.getResources().getDrawable(R.drawable.ic_allapps));
            }

            if (entity == null) {
                entity = this.loadStickyApp(i);

                // A stored sticky choice is kept only while its package still has a launch intent,
                // so an app that was uninstalled or disabled falls back to the intent's handler.
                // A blank entry (cleared slot) has no package to look up; it stays and is dropped below.
                if(entity != null && entity.getPackageName() != null && context.getPackageManager().getLaunchIntentForPackage(entity.getPackageName()) == null) {
                    Logger.w("CollectionDataAccess", entity.getPackageName() + " from preference store is not valid.");
                    if(i ==3 && Build.VERSION.SDK_INT >= 19) {
                        entity = getDefaultSmsApp(this.context);
                    } else {
                        entity = AppListParser.findInstalledHandler(context.getPackageManager(), intent);
                    }
                }
            }

            // Fallback order matters: at position 3 on API 19+, the default SMS app wins over
            // whatever handles the SENDTO intent.
            if(entity == null) {
                Logger.e("CollectionDataAccess", "no app for postion "+ i + "set the default ones");
                if(i == 3 && Build.VERSION.SDK_INT >= 19) {
                    entity = getDefaultSmsApp(this.context);
                }

                if(entity == null && intent != null) {
                    entity = AppListParser.findInstalledHandler(context.getPackageManager(), intent);
                }
            }

            // Only entries with an icon are placed. Each is stamped with its position as sort
            // order, which saveStickyApps later uses to map it back to a preference key.
            if(entity == null || entity.getIcon() == null) {
                Logger.w("CollectionDataAccess", "can not get app for " + intent.getAction());
            } else {
                entity.setSortOrder(i);
                entity.setSelected(true);

                entites.add(entity);
            }
        }

        AppGroup entity1 = new AppGroup();
        entity1.setApps(entites);
        // The returned group has no icon and uses the Sticky type under the fixed name
        // "stickyBasedGroup".
        entity1.setDescriptor(new AppGroupDescriptor("stickyBasedGroup",null, GroupType.Sticky));
        return entity1;
    }


    /**
     * Stores the app's summary string under "stick_app_<position>"; loadStickyApp parses that
     * string back with getAppInfoFromString. A null app writes nothing.
     */
    private void saveStickyApp(AppInfo app, int stickyId) {
        if(app != null) {
            SharedPreferences handler = ComponentFactory.getComponent(PreferencesManager.class).getPreferences("StickyApps");
            handler.edit().putString("stick_app_" + stickyId,app.getSummary()).apply();
        }

    }

    /**
     * Distinguishes three preference states. A missing key reads as the default "-1" and returns
     * null, so buildStickyGroup falls back to defaults. An empty string, written by
     * clearStickyApp, returns a blank AppInfo. Any other value is parsed as a stored app.
     */
    private AppInfo loadStickyApp(int stickyId) {
        SharedPreferences preferecnStore = ComponentFactory.getComponent(PreferencesManager.class).getPreferences("StickyApps");
        String appInfo = preferecnStore.getString("stick_app_" + stickyId, "-1");

        AppInfo entity = null;
        if(appInfo.equals("")) {
            entity = new AppInfo();
        } else {
            //nothing stored for this position
            if (appInfo.equals("-1")) {
                return null;
            }

            entity = AppListParser.getAppInfoFromString(context, appInfo);
        }

        return entity;
    }

    /**
     * Matches rows by the old name across all group types, so groups of different types sharing
     * that name are all renamed. Package list and images stay unchanged. Returns the rows changed,
     * or -1 when either argument is null or the update fails.
     */
    public long renameGroup(AppGroupDescriptor newName, AppGroupDescriptor oldName)  {
        long result = -1L;

        if(newName != null && oldName != null) {
            //update the group name
            String whereClause =  " group_name = \'" + oldName.getGroupName().replace("\'", "\'\'") + "\'";
            ContentValues values= new ContentValues();
            try {
                values.put("group_name", newName.getGroupName());
                values.put("update_time", System.currentTimeMillis());
                result= database.update("app_group", values, whereClause, null);
            } catch(Exception e) {
                Logger.e("CollectionDataAccess", "exception in updateGroup() ", e);
            }
        }

        return result;

    }


    /**
     * Matches by name and writes the same name back. Image URIs are overwritten only when
     * non-empty, so passing an empty URI leaves the stored one in place. Returns the rows changed,
     * or -1 when the group is null or the update fails.
     */
    public long updateGroupInfo(AppGroupDescriptor group)  {
        long result = -1L;

        if(group != null) {
            //update the group name and images
            String whereClause =  " group_name = \'" + group.getGroupName().replace("\'", "\'\'") + "\'";
            ContentValues values= new ContentValues();
            try {
                values.put("group_name", group.getGroupName());

                String bgUri = group.getBgUri();
                if (!StringUtils.isEmpty(bgUri)) values.put("bg_uri", bgUri);

                String iconUri = group.getIconUri();
                if (!StringUtils.isEmpty(iconUri)) values.put("icon_uri", iconUri);

                values.put("update_time", System.currentTimeMillis());
                result= database.update("app_group", values, whereClause, null);
            } catch(Exception e) {
                Logger.e("CollectionDataAccess", "exception in updateGroup() ", e);
            }
        }

        return result;

    }


    //save sticky apps
    public long saveStickyApps(AppGroup group) {
        // Apps are indexed by sort order; when two share an order, the later one wins.
        List<AppInfo> apps= group.getApps();

        SparseArray<AppInfo> data= new SparseArray();
        for(AppInfo app: apps) {
            data.put(app.getSortOrder(), app);
        }

        //only the positions 0..4 are stored, the others are cleared
        for (int i=0; i<5; i++) {
            // Empty positions are cleared rather than left missing, so buildStickyGroup keeps them
            // empty instead of refilling them from the default intent.
            AppInfo app= data.get(i);
            if(app != null) {
                saveStickyApp(app, i);
            } else {
                clearStickyApp(i);
            }
        }

        // Always returns 0, whatever was written.
        return 0l;
    }

    /**
     * An empty string marks a cleared slot, which is distinct from a never-written key that reads
     * as "-1".
     */
    private void clearStickyApp(int stickyId) {
        SharedPreferences handler = ComponentFactory.getComponent(PreferencesManager.class).getPreferences("StickyApps");
        handler.edit().putString("stick_app_" + stickyId, "").apply();
    }

    //save or update a recommended app
    public long saveRecommendedApp(AppGroupDescriptor group, AppInfo app) {
        // Persists only when the app has a tag, which is used as the icon URI, and a non-empty
        // label; otherwise it returns -1 without writing. The row is written with replace, keyed
        // on what the store treats as a conflict.
        long rowid = -1L;
        Logger.d("CollectionDataAccess", "saveRecommendedApp: "+ group.toString() + " app:"+ app.toString());
        String iconUri= app.getTag();
        if(StringUtils.isEmpty(iconUri)) {
            Logger.i( "CollectionDataAccess", "icon uri is empty, so do not persist!");
            return rowid;
        }

        String appName = app.getLabel();
        if(StringUtils.isEmpty(appName)) {
            Logger.i( "CollectionDataAccess", "app name is empty, so do not persist!");
            return rowid;
        }

        ContentValues values= new ContentValues();
        try {
            values.put("group_name", group.getGroupName());
            values.put("package_name", app.getPackageName());
            values.put("app_name", appName);
            values.put("app_icon_uri", iconUri);
            values.put("update_time", System.currentTimeMillis());

            rowid = database.replace("recommend_app_info", null, values);
        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "exception in saveRecommendedApp() ", e);
        }

        return rowid;
    }

    /**
     * Looks up by package name only; the group a row was saved under is ignored, and the first
     * matching row is used. A null packageName becomes the text "null" through String.valueOf.
     * Returns null when no row exists; when the stored icon cannot be loaded, the system default
     * icon is used.
     */
    public AppInfo getRecommendedApp(String packageName) {
        Logger.d("CollectionDataAccess", "getRecommendedApp: "+ packageName);

        //query the stored name and icon of the recommended app
        String sqlSelect = "SELECT app_name, app_icon_uri FROM recommend_app_info WHERE package_name = \'" + String.valueOf(packageName).replace("\'", "\'\'") +"\'";
        Cursor cursor = null;
        AppInfo result= null;

        try {
            cursor = database.rawQuery(sqlSelect, null);

            if(cursor.moveToNext()) {
                String appName= cursor.getString(0);
                String iconUri= cursor.getString(1);
                Drawable icon = AppListParser.loadIcon(context, iconUri);
                if(icon==null) {
                    icon= SystemAppHelper.getDefaultIcon(context);
                }

                result= new AppInfo(appName, packageName, icon, iconUri);
            }
        } catch (Exception e) {
            Logger.e("CollectionDataAccess", "Exception while loading recommended app object for " + packageName, e);
            return result;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;

    }

    static {
        // Positions: 0 dial, 1 image capture, 2 null for the all-apps tile, 3 SMS compose via
        // SENDTO, 4 view a web URI. The length of five matches the 0..4 range saveStickyApps
        // writes and the minimum getStickyApps checks.
        stickyIntents = new Intent[]{new Intent("android.intent.action.DIAL"),  new Intent("android.media.action.IMAGE_CAPTURE"),
                null, new Intent("android.intent.action.SENDTO", Uri.parse("smsto:")),
                new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com"))};
    }
}
