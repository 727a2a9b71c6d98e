/*
 * Keeps a local App table of packages in step with the PackageManager and answers lookups, counts
 * and risk queries over it. A single instance from getInstance builds three Guava LoadingCaches
 * keyed by uid, package name and app id. Each loader reads the table or the PackageManager. A miss
 * is cached as an empty AppUsageRecord with a null package name, and the public getters turn that
 * into null. Writes go either through a content resolver on appUri or straight to the
 * WidgetService store; most single-package writes call clearCaches first, while markAppRemoved and
 * refreshLaunchable invalidate after writing. New rows are built by loadAppDataFromPackage, with
 * the type from classifyApp and the launchable flag from the launch list.
 */
package app.launcher;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.zenvolio.mobilemd.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * class AppService, Query App APP相关查询 App Table
 *
 */
public final class AppService {
    /**
     * Context passed to the first getInstance call; later calls' contexts are ignored. Used for
     * the PackageManager, resources, content resolver and launch list.
     */
    Context context;
    /**
     * This app's own package, used only to build the content authority in appUri.
     */
    String packageName;

    /**
     * APP Table Uri
     */
    private static String appUri;
    /**
     * 系统服务列表,key为小写的名称
     */
    private static Map<String, String> systemServiceMap = null;

    /**
     * Created once, under the class lock in getInstance.
     */
    private static AppService instance;

    /**
     * All three caches expire 12 hours after write; the write methods drop entries earlier through
     * invalidate calls.
     */
    private static LoadingCache<Integer, AppUsageRecord> uidCache = null;
    private static LoadingCache<String, AppUsageRecord> packageCache = null;
    private static LoadingCache<Long, AppUsageRecord> appIdCache = null;

    /**
     * Synchronized so concurrent first calls build a single instance; the constructor assigns the
     * static caches, appUri and service map.
     */
    public static synchronized AppService getInstance(final Context context) {
        if (instance == null) {
            instance = new AppService(context);
        }
        return instance;
    }

    private AppService(final Context ctx) {
        context = ctx;
        this.packageName = ctx.getPackageName();
        AppService.appUri = "content://" + packageName + "/App";
        // Loaded before the caches exist, because cache loaders reach classifyApp, which reads
        // this map.
        systemServiceMap = loadSystemServiceList();

        // The uid loader can call getOrCreateAppId, which reads packageCache and may insert a row,
        // so a uid lookup can write to the table.
        uidCache = CacheBuilder.newBuilder()
                .expireAfterWrite(12L, TimeUnit.HOURS)
                .build(new CacheLoader<Integer, AppUsageRecord>() {
                    @Override
                    public AppUsageRecord load(final Integer uid) {
                        return loadAppByUid(uid);
                    }
                });
        packageCache = CacheBuilder.newBuilder()
                .expireAfterWrite(12L, TimeUnit.HOURS)
                .build(new CacheLoader<String, AppUsageRecord>() {
                    @Override
                    public AppUsageRecord load(final String packageName) {
                        return loadAppByPackage(packageName);
                    }
                });
        appIdCache = CacheBuilder.newBuilder()
                .expireAfterWrite(12L, TimeUnit.HOURS)
                .build(new CacheLoader<Long, AppUsageRecord>() {
                    @Override
                    public AppUsageRecord load(final Long appId) {
                        return loadAppById(appId);
                    }
                });

    }

    /**
     * Loader for appIdCache; fills only id, name, package and launchable. With no matching row the
     * record stays empty with a null package name, which getAppById reports as a miss.
     */
    private AppUsageRecord loadAppById(final Long appId) {
        final AppUsageRecord appData = new AppUsageRecord();
        final Cursor cursor = ComponentFactory
                .getComponent(WidgetService.class)
                .getStore()
                .querySimple("App",
                        new String[] {"app_id", "app_name", "package_name", "is_launchable"},
                        "app_id='" + appId + "'", null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            appData.setAppId(cursor.getLong(0));
            appData.setDisplayName(cursor.getString(1));
            appData.setPackageName(cursor.getString(2));
            appData.setLaunchable(cursor.getInt(3));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return appData;
    }

    /**
     * Resolves a uid to a record, creating an App row when needed. A uid with no packages gets a
     * fixed label, a uid with exactly one package maps to that package's row, and a uid shared by
     * several packages maps to a pseudo-package named "uid:<uid>".
     */
    private AppUsageRecord loadAppByUid(final Integer uid) {
        AppUsageRecord appData = new AppUsageRecord();
        if (uid != null) {
            final PackageManager pmgr = context.getPackageManager();
            String[] packages = pmgr.getPackagesForUid(uid);
            // No package owns this uid, so it is named from the fixed table in fillSystemUidData.
            if (packages == null || packages.length == 0) {
                appData = fillSystemUidData(uid, appData);
            } else {
                pmgr.getSystemSharedLibraryNames();
                // Only the part before the first ':' is tried as a package, e.g. "a.b:c" becomes
                // "a.b".
                String uniqueName = pmgr.getNameForUid(uid).split(":")[0];
                ApplicationInfo aInfo = null;
                PackageInfo pkgInfo;
                // The lookups in this try block and its fallback only feed log lines; aInfo is not
                // used to build the record.
                try {
                    aInfo = pmgr.getApplicationInfo(uniqueName, 0);
                    Logger.d("com.zenvolio.diag.AppService", "unique name for the uid: "
                            + uniqueName + "/" + packages[0] + "/" + uid + "/" + pmgr.getApplicationLabel(aInfo));
                } catch (final NameNotFoundException e) {
                    // The name before ':' is not an installed package, so the uid's first package
                    // is looked up instead and each package sharing the uid is logged with its
                    // activities and services.
                    try {
                        aInfo = pmgr.getApplicationInfo(packages[0], 0);
                        for (final String item : packages) {
                            pkgInfo = pmgr.getPackageInfo(item, PackageManager.GET_ACTIVITIES |
                                    PackageManager.GET_SERVICES);
                            if (pkgInfo != null) {
                                Logger.d("com.zenvolio.diag.AppService", "shared packages:" + item + "/"
                                        + pkgInfo.sharedUserId + "/"
                                        + pkgInfo.sharedUserLabel + "/"
                                        + pkgInfo.activities + "/"
                                        + pkgInfo.services);
                            }
                        }
                    } catch (NameNotFoundException e1) {
                        Logger.e("com.zenvolio.diag.AppService", "unique name for the uid2: " + uid + " " + uniqueName + " is not found");
                    }
                    if (aInfo != null) {
                        Logger.d("com.zenvolio.diag.AppService", "unique name for the uid2: " + uniqueName + "/" + packages[0] + "/" + uid + "/" + pmgr.getApplicationLabel(aInfo));
                    }
                }
                if (packages.length == 1) {
                    final String pkgName = packages[0];
                    // A package named exactly "*wakelock*" is replaced by the uid's name from
                    // getNameForUid.
                    final String packageName = "*wakelock*".equals(pkgName) ? pmgr.getNameForUid(uid) : pkgName;
                    appData = loadAppDataFromPackage(packageName);
                    // getOrCreateAppId finds or inserts the row, so the id comes from the table
                    // rather than from the fresh record.
                    appData.setAppId(getOrCreateAppId(packageName, appData.getDisplayName()));
                } else {
                    // Several packages share this uid, so they are grouped as one pseudo-package,
                    // e.g. uid 1234 gives "uid:1234". That name is not installed, so
                    // loadAppDataFromPackage marks it type 9, getOrCreateAppId keeps the given
                    // display name, and insertApp stores the uid description because the name is
                    // "Preloaded Applications".
                    final String pkg = "uid:" + uid;
                    final String uidName = SystemAppHelper.getUidName(context, uid);
                    Logger.d("com.zenvolio.diag.AppService", "pkg: " + pkg + " packages " + uidName);
                    final long appId = getOrCreateAppId(pkg, "Preloaded Applications");
                    appData.setPackageName(pkg);
                    appData.setAppDescription(uidName);
                    appData.setDisplayName("Preloaded Applications");
                    appData.setAppId(appId);
                }
                Logger.d("com.zenvolio.diag.AppService", "apps data: " + appData.getAppId() + " " + appData.getDisplayName() + " " + appData.getPackageName());
            }
        }
        return appData;
    }

    /**
     * Uid 0, and any uid not listed, fall to "Android OS", so different package-less uids share
     * one row.
     */
    private AppUsageRecord fillSystemUidData(final Integer uid, final AppUsageRecord appData) {
        switch (uid) {

        case 0:
            fillSystemAppData(appData, "Android OS");
            break;
        case 1010:
            fillSystemAppData(appData, "wifi subsystem OS");
            break;
        case 1013:
            fillSystemAppData(appData, "MediaServer");
            break;
        case 1014:
            fillSystemAppData(appData, "dhcp client");
            break;
        default:
            fillSystemAppData(appData, "Android OS");
            break;
        }
        return appData;
    }

    /**
     * The label serves as package, display name and description, so each label owns one App row,
     * created on first use by getOrCreateAppId. Such names are not installed packages, so that row
     * gets type 9 and keeps the label as its display name.
     */
    private void fillSystemAppData(final AppUsageRecord appData, String value) {
        appData.setPackageName(value);
        appData.setDisplayName(value);
        final long appId = getOrCreateAppId(value, value);
        appData.setAppDescription(value);
        appData.setAppId(appId);
    }

    /**
     * Returns null both for a missing row and for a load failure; the failure is logged.
     */
    public AppUsageRecord getAppById(final long appId) {
        AppUsageRecord data = null;
        try {
            data = appIdCache.get(appId);
            // The loaders never return null. A row that is not found comes back as an empty
            // AppUsageRecord whose package name is null, and that becomes null here. The empty result
            // stays cached for 12 hours unless invalidated.
            if (data.getPackageName() == null) {
                data = null;
            }
        } catch (final Exception e) {
            Logger.e("com.zenvolio.diag.AppService", "Get AppData Exception from appId.", e);
            data = null;
        }
        return data;
    }

    /**
     * Same null-on-miss and null-on-failure rule as getAppById, through packageCache.
     */
    public AppUsageRecord getAppByPackage(final String pkg) {
        AppUsageRecord data = null;
        try {
            data = packageCache.get(pkg);
            if (data.getPackageName() == null) {
                data = null;
            }
        } catch (final Exception e) {
            Logger.e("com.zenvolio.diag.AppService", "Get AppData Exception from packageName.", e);
            data = null;
        }
        return data;
    }

    /**
     * Unlike the other getters, a uid lookup can insert rows, because its loader calls
     * getOrCreateAppId.
     */
    public AppUsageRecord getAppByUid(final int uid) {
        AppUsageRecord appData = new AppUsageRecord();
        try {
            appData = uidCache.get(uid);
            if (appData.getPackageName() == null) {
                appData = null;
            }
        } catch (final Exception e) {
            Logger.e("com.zenvolio.diag.AppService", "Get AppData Exception.", e);
            // On a load failure this returns a fresh AppUsageRecord with id -1 rather than null. A miss
            // with no package name returns null, so callers must check both.
            appData.setAppId(-1L);
        }
        return appData;
    }

    /**
     * 返回当前APP类型
     */
    public int getAppType(final String packageName) {
        // A package the PackageManager doesn't know is classified with null info, so it counts as
        // 2 unless it is in the system service list.
        ApplicationInfo aInfo = null;
        final PackageManager pmgr = context.getPackageManager();
        try {
            aInfo = pmgr.getApplicationInfo(packageName, 0);
        } catch (final NameNotFoundException e) { // NOPMD
        }
        return classifyApp(packageName, aInfo);

    }

    /**
     * 填充 AppUsageRecord
     */
    public AppUsageRecord loadAppDataFromPackage(final String packageName) {
        // Builds a record from the PackageManager alone, without reading the table or caches. The
        // label falls back to the package name when the package is unknown or its label resource
        // is missing.
        ApplicationInfo applicationInfo = null;// 当前APP信息
        final PackageManager pmgr = context.getPackageManager();
        String appName;

        try {
            applicationInfo = pmgr.getApplicationInfo(packageName, 0);
        } catch (final NameNotFoundException e) { // NOPMD
        }
        if (applicationInfo != null) {
            try {
                appName = pmgr.getApplicationLabel(applicationInfo).toString();
            } catch (final Resources.NotFoundException ex) {
                Logger.w("com.zenvolio.diag.AppService", "Resource not found exception.", ex);
                appName = packageName;
            }
        } else {
            appName = packageName;
        }

        final AppUsageRecord appData = new AppUsageRecord();
        appData.setPackageName(packageName);
        Logger.d("com.zenvolio.diag.AppService", "current package Name is:" + packageName);
        appData.setAppDescription(SystemAppHelper.getUidDescription(context, packageName));
        appData.setDisplayName(appName);
        appData.setAppType(classifyApp(packageName, applicationInfo));
        // -1 marks risk as not yet assessed; getUnknownPackageNames and getLatestUnknownPackage
        // select rows by this value.
        appData.setRiskLevel(-1);
        appData.setRiskIgnored(0);

        try {
            // When the package isn't installed, type 9 overrides classifyApp's result and version
            // and install time stay unset. saveOrUpdateApp and getOrCreateAppId treat type 9 as a
            // placeholder row.
            final PackageInfo packageInfo = pmgr.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            appData.setVersionName(packageInfo.versionName);
            appData.setVersionCode(packageInfo.versionCode);
            appData.setInstallTime(new Date(packageInfo.firstInstallTime));
        } catch (final NameNotFoundException e) { // NOPMD
            // It's wired that package doesn't exist
            appData.setAppType(9);
        }
        return appData;
    }

    /**
     * Counts rows not soft-deleted by markAppRemoved; returns 0 when the cursor has no rows.
     */
    public int countApps() {
        final DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        Cursor cursor = null;
        try {
            cursor = store.rawQuery("SELECT count(*) FROM App"
                    + " WHERE remove_time IS NULL", null);
            if (!CursorUtils.hasRows(cursor)) {
                return 0;
            }
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * result[0] is the number of live apps with a non-null permission, result[1] the sum of their
     * comma-separated entries, e.g. rows "a,b" and "c" give {2, 3}. An empty string still splits
     * into one element, so it adds 1.
     */
    public int[] countAppsAndPermissions() {
        int[] result = new int[] {0, 0};
        final DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        Cursor cursor = null;
        int appCount = 0;
        int permissionCount = 0;
        try {
            cursor = store.rawQuery("SELECT permission FROM App"
                    + " WHERE remove_time IS NULL"
                    + " AND permission IS NOT NULL", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ++appCount;
                    String str = cursor.getString(0);
                    permissionCount += str.split(",").length;
                } while (cursor.moveToNext());
            }
            result[0] = appCount;
            result[1] = permissionCount;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Counts live, launchable rows that have a permission value.
     */
    public int countLaunchableWithPermission() {
        final DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        Cursor cursor = null;
        try {
            cursor = store.rawQuery("SELECT count(*) " +
                    " FROM App" +
                    " WHERE remove_time IS NULL" +
                    " AND permission IS NOT NULL" +
                    " AND is_launchable = 1", null);
            if (!CursorUtils.hasRows(cursor)) {
                return 0;
            }
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return 0;

    }

    /**
     * 当前选定时间段内安装的APP
     */
    public int countInstalledBetween(final Date from, final Date to) {
        // install_time is stored in epoch milliseconds, and BETWEEN includes both ends.
        // remove_time is not checked, so removed apps installed in the range still count.
        Cursor cursor = null;
        final DatabaseWrapper store = ComponentFactory
                .getComponent(WidgetService.class)
                .getStore();
        try {
            final String[] selectionParams = {
                    String.valueOf(from.getTime()), String.valueOf(to.getTime())
            };
            cursor = store.rawQuery("select count(*) from App where install_time between ? and ?",
                    selectionParams);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * classifyApp 返回app分类
     */
    private int classifyApp(final String packageName, final ApplicationInfo aInfo) {
        // Returns 0 for packages in the system service list (matched in lower case), 1 for
        // packages with FLAG_SYSTEM, and 2 otherwise, including when aInfo is null. FLAG_SYSTEM is
        // bit 0, so the masked value is 1 exactly when it is set.
        int result = 0;
        if (systemServiceMap.containsKey(packageName.toLowerCase())) {
            result = 0;
        } else {
            if (aInfo == null || (aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                result = 2;
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * 读取系统服务列表.
     */
    private Map<String, String> loadSystemServiceList() {
        // Reads the JSON raw resource app_setting and keys each systemServiceList entry by its
        // lower case, e.g. "Foo.Bar" under "foo.bar". A read or parse error is logged and keeps
        // only the entries added before it. An empty map makes classifyApp never return 0.
        final Map<String, String> serviceMap = new HashMap<String, String>();
        try {
            final InputStream inputStream = context.getResources().openRawResource(R.raw.app_setting);
            final String json = StreamUtil.readString(inputStream);
            final JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has("systemServiceList")) {
                final JSONArray serviceList = jsonObj.getJSONArray("systemServiceList");
                for (int i = 0; i < serviceList.length(); i++) {
                    serviceMap.put(serviceList.getString(i).toLowerCase(), serviceList.getString(i));
                }
            }
        } catch (final Exception e) {
            Logger.e("com.zenvolio.diag.AppService", "Exception during read system_service.lst", e);
        }
        return serviceMap;
    }

    /**
     * Soft delete: the row stays with remove_time set, permission emptied and risk_ignore reset,
     * so queries filtering on remove_time IS NULL drop it while its app id stays valid. Always
     * returns true.
     */
    public synchronized boolean markAppRemoved(final String packageName, final int uid) {
        final Uri uri = Uri.parse(appUri);
        final ContentValues values = new ContentValues();
        final long current = System.currentTimeMillis();
        values.put("remove_time", current);
        values.put("updatetime", current);
        values.put("permission", "");
        values.put("risk_ignore", 0);

        final StringBuilder where = new StringBuilder();
        where.append("package_name='").append(packageName).append("'");
        context.getContentResolver().update(uri, values, where.toString(), null);

        // The id is read through packageCache before that entry is invalidated, because appIdCache
        // is keyed by id. A cache miss here loads the just-updated row, which still exists.
        try {
            AppUsageRecord appData = packageCache.get(packageName);
            if (appData != null && appData.getPackageName() != null) {
                appIdCache.invalidate(appData.getAppId());
            }
        } catch (Exception e) {
        }

        // The caller's uid is used directly because the package may already be gone from the
        // PackageManager, where a uid lookup would fail.
        uidCache.invalidate(uid);
        packageCache.invalidate(packageName);

        return true;
    }

    /**
     * Checks the table directly, bypassing packageCache. An existing row is overwritten only when
     * stored as type 9, and either way its id is returned. Otherwise the record is inserted and
     * the store's insert result is returned.
     */
    public long saveOrUpdateApp(final AppUsageRecord appData) {
        AppUsageRecord tempAppData = loadAppByPackage(appData.getPackageName());
        if (tempAppData != null && tempAppData.getPackageName() != null) {
            if (tempAppData.getAppType() == 9) {
                updateApp(appData);
            }
            return tempAppData.getAppId();
        }
        return insertApp(appData);
    }

    /**
     * 根据packageName/uid返回相应的AppId,如果没有对应的app,新建并记录之
     *
     * @return app id
     */
    public long getOrCreateAppId(final String packageName, final String displayName) {
        // Fast path: a cached record with a package name already carries the id. A cached empty
        // record, which an earlier miss leaves for up to 12 hours, falls through to the table
        // check.
        try {
            final AppUsageRecord appCached = packageCache.get(packageName);
            if (appCached != null && appCached.getPackageName() != null) {
                return appCached.getAppId();
            }
        } catch (final Exception e) {
            Logger.i("com.zenvolio.diag.AppService", "cache missed.");
        }
        // The check and insert share the instance lock with the synchronized writers, so two
        // threads asking for the same new package don't both insert. The table is re-read because
        // the cached entry may be stale.
        synchronized (this) {
            AppUsageRecord tempAppData = loadAppByPackage(packageName);
            if (tempAppData != null && tempAppData.getPackageName() != null) {
                return tempAppData.getAppId();
            }
            final AppUsageRecord appData = loadAppDataFromPackage(packageName);
            // The caller's name replaces the label only for type 9, i.e. names the PackageManager
            // doesn't know, such as "uid:<n>" or the system labels; installed packages keep their
            // own label.
            if (displayName != null && appData.getAppType() == 9) {
                appData.setDisplayName(displayName);
            }
            // insertApp clears this package's cache entries first, which drops the empty record
            // cached by the fast path's miss.
            final long id = insertApp(appData);
            return id;
        }
    }

    /**
     * APP 安装后调用,如果当前APP已经记录则更新记录,否则执行插入
     */
    public synchronized boolean recordAppInstalled(final String packageName) {
        // Also covers a reinstall: an existing row, even one soft-deleted by markAppRemoved, is
        // updated in place with remove_time cleared.
        return updateAppRecord(packageName, false);
    }

    /**
     * APP 升级后调用
     */
    public synchronized boolean recordAppUpgraded(final String packageName) {
        // Returns false and writes nothing when the package is no longer installed.
        return updateAppRecord(packageName, true);
    }

    public synchronized void setRiskLevel(final String packageName, final int riskLevel) {
        // Clears the package's cache entries before writing, so the next lookup re-reads the row.
        updateIntColumn(packageName, "risk_level", riskLevel);
    }

    public synchronized void setPermission(final String packageName, final String permission) {
        // Stores the raw permission string; countAppsAndPermissions later splits it on commas.
        clearCaches(packageName);
        final DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        final ContentValues initialValues = new ContentValues();
        initialValues.put("permission", permission);
        initialValues.put("updatetime", System.currentTimeMillis());
        store.update("App", initialValues, "package_name = '" + packageName + "'", null);
    }

    public void setRiskIgnore(final String packageName, final int riskIgnore) {
        updateIntColumn(packageName, "risk_ignore", riskIgnore);
    }

    /**
     * 返回风险Apps,未忽略
     */
    public List<AppUsageRecord> getRiskApps() {
        // Positive risk_level means risky, and risk_ignore 1 means dismissed. remove_time is not
        // filtered, unlike countActiveRiskApps, so removed rows are included.
        return queryApps("risk_level > 0 AND risk_ignore = 0");
    }

    /**
     * 返回被忽略的风险Apps
     */
    public List<AppUsageRecord> getIgnoredRiskApps() {
        // Same removed-row rule as getRiskApps.
        return queryApps("risk_level > 0 AND risk_ignore = 1");
    }

    /**
     * 有风险的APP并且未忽略
     */
    public int countActiveRiskApps() {
        return countMatchingApps("risk_level > 0 AND risk_ignore = 0 AND remove_time IS NULL");
    }

    /**
     * 获取未知风险的APP
     */
    public List<String> getUnknownPackageNames() {
        // Unassessed (-1) apps of type 2, i.e. neither service-listed, system-flagged nor type-9
        // placeholders.
        return queryPackageNames("risk_level=-1 AND app_type = 2");
    }

    /**
     * String 查询当前未知的风险APP
     */
    public String getLatestUnknownPackage() {
        // ORDER BY and LIMIT ride inside the selection text to pick the single most recently
        // updated unassessed app of type 1 or 2. Returns an empty string when none matches.
        final List<String> packageNames = queryPackageNames("risk_level=-1 AND app_type in (1, 2) ORDER BY updatetime DESC LIMIT 1");
        return packageNames.size() > 0 ? packageNames.get(0) : "";
    }

    /**
     * loadAppByPackage 加载当前Package
     */
    private AppUsageRecord loadAppByPackage(final String packageName) {
        // Loader for packageCache; reads the full row, and the permission column lands in
        // extraText. No match returns an empty record with a null package name, and callers test
        // that to detect a miss, so misses get cached too.
        AppUsageRecord appData = new AppUsageRecord();
        final Cursor cursor = ComponentFactory.getComponent(WidgetService.class).getStore().querySimple("App",
                new String[] {
                        "app_id", "app_name", "package_name", "app_type", "risk_level",
                        "risk_ignore", "install_time", "upgrade_time", "remove_time",
                        "version_name", "version_code", "is_launchable", "is_initial_scan",
                        "permission", "app_description"
                }, "package_name='" + packageName + "'", null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            appData.setAppId(cursor.getLong(0));
            appData.setDisplayName(cursor.getString(1));
            appData.setPackageName(cursor.getString(2));
            appData.setAppType(cursor.getInt(3));
            appData.setRiskLevel(cursor.getInt(4));
            appData.setRiskIgnored(cursor.getInt(5));
            // Time columns are always wrapped in a Date, so a NULL column never yields a null Date
            // here; its value is whatever getLong returns for NULL.
            appData.setInstallTime(new Date(cursor.getLong(6)));
            appData.setUpgradeTime(new Date(cursor.getLong(7)));
            appData.setRemoveTime(new Date(cursor.getLong(8)));
            appData.setVersionName(cursor.getString(9));
            appData.setVersionCode(cursor.getInt(10));
            appData.setLaunchable(cursor.getInt(11));
            appData.setInitialScan(cursor.getInt(12));
            appData.setExtraText(cursor.getString(13));
            appData.setAppDescription(cursor.getString(14));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return appData;
    }

    /**
     * queryPackageNames 查找到的Cursor集合返回到PackageName列表中
     *
     */
    private List<String> queryPackageNames(final String selection) {
        // Collects the first column of each matching row in cursor order; returns an empty list
        // when nothing matches.
        final List<String> packageNames = new ArrayList<String>();
        final DatabaseWrapper store = ComponentFactory
                .getComponent(WidgetService.class)
                .getStore();
        final Cursor cursor = store.querySimple("App",
                new String[] {
                    "package_name"
                }, selection, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                packageNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return packageNames;
    }

    /**
     * queryApps 查询到的Cursor填入List<AppUsageRecord>
     */
    private List<AppUsageRecord> queryApps(final String selection) {
        // Same mapping as loadAppByPackage without the permission column, so app_description sits
        // at index 13 here rather than 14; the indices must follow the projection order.
        // refreshLaunchable passes a null selection to read every row.
        final List<AppUsageRecord> appDataList = new ArrayList<AppUsageRecord>();
        final Cursor cursor = ComponentFactory
                .getComponent(WidgetService.class)
                .getStore()
                .querySimple(
                        "App", new String[] {
                                "app_id", "app_name", "package_name", "app_type", "risk_level",
                                "risk_ignore", "install_time", "upgrade_time", "remove_time",
                                "version_name", "version_code", "is_launchable", "is_initial_scan",
                                "app_description"
                        }, selection, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final AppUsageRecord appData = new AppUsageRecord();
                appData.setAppId(cursor.getLong(0));
                appData.setDisplayName(cursor.getString(1));
                appData.setPackageName(cursor.getString(2));
                appData.setAppType(cursor.getInt(3));
                appData.setRiskLevel(cursor.getInt(4));
                appData.setRiskIgnored(cursor.getInt(5));
                appData.setInstallTime(new Date(cursor.getLong(6)));
                appData.setUpgradeTime(new Date(cursor.getLong(7)));
                appData.setRemoveTime(new Date(cursor.getLong(8)));
                appData.setVersionName(cursor.getString(9));
                appData.setVersionCode(cursor.getInt(10));
                appData.setLaunchable(cursor.getInt(11));
                appData.setInitialScan(cursor.getInt(12));
                appData.setAppDescription(cursor.getString(13));
                appDataList.add(appData);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return appDataList;
    }

    /**
     * Raw selection count; 0 when the cursor is null or empty.
     */
    private synchronized int countMatchingApps(final String selection) {
        final DatabaseWrapper store = ComponentFactory
                .getComponent(WidgetService.class)
                .getStore();
        final Cursor cursor = store.querySimple("App", new String[] {"COUNT(*)"}, selection, null, null, null, null);
        final int count = cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * 根据字段名称更新对应的Value值
     */
    private void updateIntColumn(final String packageName, final String columnName,
            final int value) {
        // columnName goes straight into ContentValues, so callers must pass a real App column;
        // updatetime is stamped on every change.
        clearCaches(packageName);
        final DatabaseWrapper store = ComponentFactory
                .getComponent(WidgetService.class)
                .getStore();
        final ContentValues initialValues = new ContentValues();
        initialValues.put(columnName, value);
        initialValues.put("updatetime", System.currentTimeMillis());
        store.update("App", initialValues, "package_name = '" + packageName + "'", null);
    }

    /**
     * 更新APP信息
     */
    private boolean updateAppRecord(final String packageName, final boolean isUpgrade) {
        // Rebuilds the row from the PackageManager. The fresh record comes from
        // loadAppDataFromPackage, so risk_level is written back as -1 on both paths and the app
        // becomes unassessed again. The old row decides insert versus update and, on upgrade,
        // supplies the install time and risk_ignore to keep.
        final AppUsageRecord oldapp = loadAppByPackage(packageName);
        final AppUsageRecord appData = loadAppDataFromPackage(packageName);
        // On install the new package joins the list when it has a launch intent, so a
        // just-installed app counts as launchable before the list is refreshed.
        final Set<String> pkgList = collectLaunchablePackages(isUpgrade, packageName);
        final int isLaunchable = getLaunchableFlag(pkgList, packageName);
        appData.setLaunchable(isLaunchable);
        appData.setExtraTime(System.currentTimeMillis());
        // updateApp writes a null remove time as NULL, which brings a soft-deleted row back.
        appData.setRemoveTime(null);
        if (isUpgrade) {
            final PackageManager pmgr = context
                    .getPackageManager();

            PackageInfo packageInfo = null;
            try {
                packageInfo = pmgr.getPackageInfo(appData.getPackageName(), 0);
            } catch (final NameNotFoundException e) {
                Logger.e("com.zenvolio.diag.AppService", "app " + appData.getPackageName()
                        + " not installed");
                return false;
            }

            appData.setUpgradeTime(new Date());
            if (oldapp != null && oldapp.getPackageName() != null) {
                appData.setInstallTime(oldapp.getInstallTime());
                appData.setRiskIgnored(oldapp.getRiskIgnored());
            } else if (packageInfo != null) {
                appData.setInstallTime(new Date(packageInfo.firstInstallTime));
            }
            appData.setVersionName(packageInfo.versionName);
            appData.setVersionCode(packageInfo.versionCode);
        } else {
            // On install, install_time becomes now and upgrade_time is cleared even for an
            // existing row, and risk_ignore keeps the 0 set by loadAppDataFromPackage.
            appData.setInstallTime(new Date());
            appData.setUpgradeTime(null);
        }
        // An empty package name covers the empty record loadAppByPackage returns on a miss.
        if (oldapp == null || StringUtils.isEmpty(oldapp.getPackageName())) {
            insertApp(appData);
        } else {
            updateApp(appData);
        }
        return true;
    }

    /**
     * Updates through the content resolver, keyed by package name. install_time and
     * app_description are left untouched when null, while upgrade_time and remove_time are always
     * written, a null clearing the column. permission is not touched, and is_launchable comes from
     * the record as given.
     */
    public void updateApp(final AppUsageRecord appData) {
        clearCaches(appData.getPackageName());
        final Uri uri = Uri.parse(appUri);
        final ContentValues values = new ContentValues();
        final StringBuilder whereString = new StringBuilder();

        values.put("app_name", appData.getDisplayName());
        values.put("app_type", appData.getAppType());
        values.put("risk_level", appData.getRiskLevel());
        values.put("is_initial_scan", appData.getIsInitialScan());
        values.put("risk_ignore", appData.getRiskIgnored());

        if (appData.getInstallTime() != null) {
            values.put("install_time", appData.getInstallTime().getTime());
        }
        final String appDesc = appData.getAppDescription();
        if (appDesc != null) {
            values.put("app_description", appDesc);
        }
        values.put("upgrade_time",
                appData.getUpgradeTime() == null ? null : appData.getUpgradeTime().getTime());
        values.put("remove_time",
                appData.getRemoveTime() == null ? null : appData.getRemoveTime().getTime());
        values.put("version_name", appData.getVersionName());
        values.put("version_code", appData.getVersionCode());
        values.put("is_launchable", appData.getIsLaunchable());
        values.put("updatetime", System.currentTimeMillis());

        whereString.append("package_name='").append(appData.getPackageName()).append("'");

        // A negative count is only logged; a zero count, where no row matched, is not reported.
        if (context.getContentResolver().update(uri, values, whereString.toString(), null) < 0) {
            Logger.d("com.zenvolio.diag.AppService", "Update app failed");
        }
    }

    /**
     * Drops every cache entry for one package. The id comes from packageCache before that entry is
     * invalidated, since appIdCache is keyed by id. The uid is found through the PackageManager,
     * so for an uninstalled package the uid entry stays until expiry. Lookup failures are logged
     * and skipped.
     */
    private void clearCaches(String packageName) {
        try {
            AppUsageRecord appData = packageCache.get(packageName);
            if (appData.getPackageName() != null) {
                appIdCache.invalidate(appData.getAppId());
            }
        } catch (Exception e) {
            Logger.d("com.zenvolio.diag.AppService", "clear appIdCache." + packageName);
        }
        packageCache.invalidate(packageName);
        try {
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            uidCache.invalidate(aInfo.uid);
        } catch (Exception e) {
            Logger.d("com.zenvolio.diag.AppService", "clear appCache." + packageName);
        }
    }

    /**
     * 插入新APP信息
     */
    private long insertApp(final AppUsageRecord appData) {
        // Clearing first drops any cached empty record for this package, so later lookups see the
        // new row.
        clearCaches(appData.getPackageName());
        final DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        final ContentValues initialValues = new ContentValues();

        final String dispName = appData.getDisplayName();
        final String pkgName = appData.getPackageName();
        // Only rows displayed as "Preloaded Applications" (any case), such as the "uid:<n>" groups
        // from loadAppByUid, get the uid description from SystemAppHelper.
        if (dispName == null || !dispName.equalsIgnoreCase("Preloaded Applications")) {
        } else {
            final String desc = SystemAppHelper.getUidDescription(context, pkgName);
            if (desc != null) {
                initialValues.put("app_description", desc);
            }
        }
        // The launchable flag is recomputed from the full launch list and overwrites the record's
        // value, including one set by updateAppRecord.
        final Set<String> pkgList = getLaunchablePackages();
        final int isLaunchable = getLaunchableFlag(pkgList, pkgName);
        appData.setLaunchable(isLaunchable);
        initialValues.put("app_name", dispName);
        initialValues.put("package_name", pkgName);
        initialValues.put("version_name", appData.getVersionName());
        initialValues.put("version_code", appData.getVersionCode());
        initialValues.put("app_type", appData.getAppType());
        initialValues.put("risk_level", appData.getRiskLevel());
        initialValues.put("is_initial_scan", appData.getIsInitialScan());
        initialValues.put("risk_ignore", appData.getRiskIgnored());

        if (appData.getInstallTime() != null) {
            initialValues.put("install_time", appData.getInstallTime().getTime());
        }
        if (appData.getUpgradeTime() != null) {
            initialValues.put("upgrade_time", appData.getUpgradeTime().getTime());
        }
        if (appData.getRemoveTime() != null) {
            initialValues.put("remove_time", appData.getRemoveTime().getTime());
        }

        initialValues.put("is_launchable", appData.getIsLaunchable());
        initialValues.put("updatetime", System.currentTimeMillis());
        // The store's insert result is returned as the new app id.
        return store.insert("App", null, initialValues);
    }

    /**
     * Rewrites is_launchable for every row, removed ones included, from one launch-list snapshot,
     * then drops each row's id and package cache entries; uid entries are left to expire.
     */
    public void refreshLaunchable() {
        final List<AppUsageRecord> apps = queryApps(null);
        final DatabaseWrapper store = ComponentFactory
                .getComponent(WidgetService.class)
                .getStore();

        final Set<String> pkgList = getLaunchablePackages();
        for (final AppUsageRecord app : apps) {
            if (getLaunchableFlag(pkgList, app.getPackageName()) > 0) {
                final ContentValues values = new ContentValues();
                values.put("is_launchable", 1);
                values.put("updatetime", System.currentTimeMillis());
                store.update("App", values,
                        "package_name='" + app.getPackageName() + "'", null);
            } else {
                final ContentValues values = new ContentValues();
                values.put("is_launchable", 0);
                values.put("updatetime", System.currentTimeMillis());
                store.update("App", values,
                        "package_name='" + app.getPackageName() + "'", null);
            }
            appIdCache.invalidate(app.getAppId());
            packageCache.invalidate(app.getPackageName());
        }
    }

    /**
     * Returns 1 or 0. A null or empty package name gives 0. A non-empty list decides by
     * membership; a null or empty list falls back to asking the PackageManager for a launch intent
     * for this package.
     */
    private int getLaunchableFlag(Set<String> pkgList, String packageName) {
        int isLaunchable = 0;
        if (!StringUtils.isEmpty(packageName)) {
            if (pkgList != null && pkgList.size() > 0) {
                isLaunchable = pkgList.contains(packageName) ? 1 : 0;
            } else {
                if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                    isLaunchable = 1;
                }
            }
        }
        return isLaunchable;
    }

    public Set<String> getLaunchablePackages() {
        // An empty cached list triggers one refresh; the result may still be null or empty, which
        // getLaunchableFlag handles by querying per package.
        Set<String> pkgList = LaunchListCache.getInstance(context).getPackages();
        if (pkgList == null || pkgList.size() <= 0) {
            LaunchListCache.getInstance(context).refresh(context);
            pkgList = LaunchListCache.getInstance(context).getPackages();
        }
        return pkgList;
    }

    /**
     * Upgrades use the full list, refreshed if empty. Installs take the cached list without a
     * refresh and add the new package to the returned set when it has a launch intent.
     */
    public Set<String> collectLaunchablePackages(boolean isUpgrade, String packageName) {
        final Set<String> pkgList;
        if (isUpgrade) {
            pkgList = getLaunchablePackages();
        } else {
            pkgList = LaunchListCache.getInstance(context).getPackages();
            if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                pkgList.add(packageName);
            }
        }
        return pkgList;
    }

}
