/*
 * Re-adds recommended apps that are not installed to recommend_app_info, in three passes run in
 * order. Group type 0 entries from app_group are looked up in the popular app list. Group type 1
 * entries are matched against a carrier app group read from the policy store for the device's
 * operator code. Entries of the country's expression groups are matched against each expression's
 * app rules. Each pass skips installed packages, writes one row per match through
 * saveRecommendedApp, and logs and skips read and insert failures.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedAppsUpgrader {
    private final DatabaseWrapper database;
    private Context context;

    public RecommendedAppsUpgrader(Context context, DatabaseWrapper database) {
        this.context = context;
        this.database = database;
    }

    public void upgrade() {
        Logger.d("UpgradeDb306", "performUpgrade ...");
        upgradeRecommendedExpressions();
        upgradeRecommendedApps();
        upgradeCarrierApps();
    }

    private void upgradeRecommendedExpressions() {
        List<GroupEntry> groupEntries = loadGroupEntries(0);
        for (GroupEntry entry : groupEntries) {
            // Splits on commas with any whitespace around them, so 'a.b , c.d' gives 'a.b' and
            // 'c.d'. A value made only of commas splits into an empty list, which the next check
            // skips.
            List<String> list = Arrays.asList(entry.packageName.split("\\s*,\\s*"));
            if (list == null || list.size() == 0) {
                Logger.w("UpgradeDb306", "can not get recommend expression data for " + entry.packageName);
                continue;
            }

            for (String str: list){
                // The install check uses the extracted package name, while the popular-app lookup
                // uses the full entry string; a new PopularAppList is built for each missing
                // package.
                String pkgname = SystemAppHelper.extractPackageName(str);
                if (!SystemAppHelper.isPackageInstalled(context, pkgname)) {
                    PopularAppList popularAppList = new PopularAppList(context);
                    AppInfo popularApp = popularAppList.findApp(str);
                    if (popularApp != null) {
                        saveRecommendedApp(entry.groupName, popularApp);
                    }
                }
            }
        }
    }

    private void upgradeRecommendedApps() {
        List<GroupEntry> groupEntries = loadGroupEntries(1);
        for (GroupEntry entry : groupEntries) {
            List<String> list = Arrays.asList(entry.packageName.split("\\s*,\\s*"));
            if (list == null || list.size() == 0) {
                Logger.w("UpgradeDb306", "can not get recommend expression data for " + entry.packageName);
                continue;
            }

            for (String str: list){
                // Empty entries, such as the first one from ',a.b', are skipped with a warning.
                if (StringUtils.isEmpty(str)) {
                    Logger.w("UpgradeDb306", "can not get recommend expression app data for " + entry.groupName);
                    continue;
                }

                String pkgname = SystemAppHelper.extractPackageName(str);
                if (!SystemAppHelper.isPackageInstalled(context, pkgname)) {
                    // The carrier group is loaded and parsed again for each missing package, and
                    // each of its apps with the same package name is saved under this entry's
                    // group name.
                    AppGroup group = loadCarrierGroup();
                    if (group != null) {
                        List<AppInfo> apps = group.getApps();
                        if (apps != null && apps.size() > 0) {
                            for (int i = 0; i < apps.size(); i++) {
                                AppInfo app = apps.get(i);
                                if (pkgname.equals(app.getPackageName())) {
                                    saveRecommendedApp(entry.groupName, app);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no operator code can be found, or when any policy lookup or JSON step
     * fails.
     */
    private AppGroup loadCarrierGroup() {
        AppGroup carrierGroup = null;

        String imsi = "";
        String ims = DeviceInfoUtil.getSubscriberId(context);
        String mcc = DeviceInfoUtil.getMcc(context);
        String mnc = DeviceInfoUtil.getMnc(context);
        // The MNC is left-padded to three digits, so MCC '310' with MNC '26' gives the code
        // '310026'.
        if (mnc != null && mnc.length() < 3) {
            mnc = StringUtils.padLeft(mnc, 3, '0');
        }

        if (mcc != null && mnc != null) {
            imsi = mcc + mnc;
        }
        // An empty or all-zero code is replaced by the start of the subscriber id: its first six
        // characters, or five when they begin with 460. An id that is empty or shorter than six
        // characters gives up.
        if (imsi.equals("") || imsi.equals("0000") || imsi.equals("000000")) {
            if (StringUtils.isEmpty(ims)) {
                Logger.w("UpgradeDb306", "can not get imsi directly, so try to get mcc and mnc ....");
                return null;
            } else if (ims.length() < 6) {
                Logger.w("UpgradeDb306", "can not determine IMSI!");
                return null;
            }
            imsi = ims.substring(0, 6);
            if (imsi.startsWith("460")) {
                imsi = ims.substring(0, 5);
            }
        }

        // Two policy-store lookups: carrier_app_group maps operator codes to a resource key, and
        // that key names the group JSON with its name, background and icon URIs and app array.
        // JSONObject.getString throws for a missing key, so an unknown operator code ends in the
        // catch and returns null.
        String json = PolicyManager2.getInstance().getPolicyStore().getString("mobileMD",
                "carrier_app_group", null);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String resource = jsonObject.getString(imsi);
                if (resource != null){
                    String appgroup = PolicyManager2.getInstance().getPolicyStore().getString("mobileMD",resource,null);
                    JSONObject groupObject = new JSONObject(appgroup);
                    String groupName = groupObject.getString("group_name");
                    String bgUrl = groupObject.getString("bg_uri");
                    String iconUrl = groupObject.getString("icon_uri");

                    carrierGroup = new AppGroup();
                    AppGroupDescriptor descriptor = new AppGroupDescriptor(groupName,
                            AppGroupMapper.loadIconDrawable(context, iconUrl),
                            AppGroupDescriptor.GroupType.PreDefined, bgUrl, iconUrl);
                    carrierGroup.setDescriptor(descriptor);
                    JSONArray array = groupObject.getJSONArray("apps");
                    List<AppInfo> appInfoList = AppListParser.parseCarrierZoneApps(context, array);
                    carrierGroup.setApps(appInfoList);
                }
            } catch (Exception e) {
                Logger.e("UpgradeDb306", e.getMessage());
                carrierGroup = null;
            }
        }
        return carrierGroup;
    }

    private void upgradeCarrierApps() {
        try {
            RecommendExprDataManager2 recommendExprDataManager2 = ComponentFactory.getComponent(RecommendExprDataManager2.class);
            // The country code is derived from the MCC in the current resource configuration.
            String countryCode = CommunityUtil.getCountryCode(context.getResources().getConfiguration().mcc);
            List<CollectionConfig> expressions = recommendExprDataManager2.loadExpressions(countryCode);
            if (expressions == null || expressions.size() == 0) {
                Logger.w("UpgradeDb306", "can not get recommend expression data!");
                return;
            }
            for (CollectionConfig expr : expressions) {
                String packageName = queryGroupPackage(expr);
                if (StringUtils.isEmpty(packageName)) {
                    continue;
                }
                Logger.d("UpgradeDb306", "upgrade for " + packageName);
                List<String> list = Arrays.asList(packageName.split("\\s*,\\s*"));
                if (list == null || list.size() == 0) {
                    Logger.w("UpgradeDb306", "can not get recommend expression data for " + packageName);
                    continue;
                }

                for (String str : list) {
                    String pkgname = SystemAppHelper.extractPackageName(str);
                    if (!SystemAppHelper.isPackageInstalled(context, pkgname)) {
                        // Each rule of the expression whose package matches is saved, with the
                        // icon path set to '<files dir>/<package>.png'.
                        List<AppCommunityData> filterRules = expr.getExprApps();
                        for (AppCommunityData rule: filterRules) {
                            if (pkgname.equals(rule.getPackageName())) {
                                Logger.d("UpgradeDb306", "upgrade for " + rule.getPackageName());
                                AppInfo app = new AppInfo(rule.getLabel(), rule.getPackageName(), rule.getIcon(),
                                        context.getFilesDir() + "/" + rule.getPackageName() + ".png");
                                saveRecommendedApp(expr.getGroupName(), app);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("UpgradeDb306", "upgradeTo306 failed", e);
        }
    }

    /**
     * Returns the new row id, or -1 when the insert throws or fails. The wrapper's insert replaces
     * a clashing row, and the app's tag is stored as its icon URI.
     */
    private long saveRecommendedApp(String groupName, AppInfo app) {
        Logger.d("UpgradeDb306", "saveRecommendedApp: " + groupName + " app:" + app.toString());
        final String TABLE_NAME = "recommend_app_info";
        ContentValues values = new ContentValues();
        long rowId = -1L;
        try {
            values.put("group_name", groupName);
            values.put("package_name", app.getPackageName());
            values.put("app_name", app.getLabel());
            values.put("app_icon_uri", app.getTag());
            values.put("update_time", System.currentTimeMillis());

            rowId = database.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Logger.e("UpgradeDb306", "exception in saveRecommendedApp() ", e);
        }
        return rowId;
    }

    /**
     * Receives the CollectionConfig objects of upgradeCarrierApps through their AppGroupDescriptor
     * type. A null group type counts as UserDefined, and single quotes in the name are doubled for
     * the SQL literal, so Kid's becomes 'Kid''s'. Only the first matching row is read; with no
     * row, the empty string is returned.
     */
    private String queryGroupPackage(AppGroupDescriptor exprConfig) {
        String packagenames = "";
        Cursor cursor = null;

        AppGroupDescriptor.GroupType groupType = exprConfig.getGroupType();

        String innerSql = "SELECT package_name" +
                "  FROM app_group" +
                "  where group_id = " + (groupType == null ? AppGroupDescriptor.GroupType.UserDefined : groupType).getCode() +
                " AND group_name = '" + exprConfig.getGroupName().replace("'", "''") + "'";

        try {
            cursor = database.rawQuery(innerSql, null);
            while (cursor != null && cursor.moveToNext()) {
                packagenames = cursor.getString(0);
                break;
            }
        } catch (Exception e) {
            Logger.e("UpgradeDb306", "Exception while loading groups ", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return packagenames;
    }

    /**
     * Returns each row of the given group type. If reading fails partway, it returns the rows read
     * so far.
     */
    private List<GroupEntry> loadGroupEntries(int groupType) {
        List<GroupEntry> groupEntries = new ArrayList<>();

        Cursor cursor = null;
        String sql = "SELECT group_name, package_name" +
                "  FROM app_group" +
                "  where group_id = " + groupType;

        try {
            cursor = database.rawQuery(sql, null);

            while (cursor != null && cursor.moveToNext()) {
                GroupEntry entry = new GroupEntry();
                entry.groupName = cursor.getString(0);
                entry.packageName = cursor.getString(1);
                groupEntries.add(entry);
            }
        } catch (Exception e) {
            Logger.e("UpgradeDb306", "Exception while loading groups ", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return groupEntries;
    }

    /**
     * The private constructor means only this class creates entries, which it does in
     * loadGroupEntries.
     */
    static class GroupEntry {
        public String groupName;
        public String packageName;

        private GroupEntry() {}
    }
}
