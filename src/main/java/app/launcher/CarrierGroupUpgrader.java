/*
 * Imports a carrier-specific app group into the launcher database once. performUpgrade counts
 * app_group rows with a fixed group name, and only when there are none does it go on.
 * loadCarrierGroup then derives a carrier id from the SIM, looks it up in JSON held in the policy
 * store and builds an AppGroup. saveGroup writes one app_group row whose package_name column is a
 * comma-joined list, and collectPackageNames adds a recommend_app_info row for each listed app
 * that is not installed. Failures are logged rather than thrown, so a later performUpgrade call
 * tries again whenever no group row was written.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.common.base.Joiner;

import org.json.JSONObject;

public class CarrierGroupUpgrader {
    private Context context;
    private final DatabaseWrapper database;

    public  CarrierGroupUpgrader(Context context, DatabaseWrapper database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Imports the carrier based app group if it is not stored yet.
     */
    public void performUpgrade() {
        Logger.d("UpgradeDb324", "performUpgrade ...");
        // A count of 0 also results when the query throws, because countCarrierGroups then returns
        // its initial 0; a database error therefore leads to an import attempt.
        if (countCarrierGroups() <= 0) {
            // carrier group is not imported yet, let's import it now.
            saveCarrierGroups();
        }
    }

    private void saveCarrierGroups() {
        saveGroup(loadCarrierGroup());
    }

    /**
     * Returns the new row id, or -1 when the group is null or the insert throws. bg_uri and
     * icon_uri are put only when non-empty, so otherwise those columns are left out of the insert.
     */
    private long saveGroup(AppGroup group) {
        if (group == null) {
            Logger.w("UpgradeDb324", "can not find Carrier based group!");
            return -1;
        }

        ContentValues cv = new ContentValues();

        long rowId = -1;
        AppGroupDescriptor descriptor = group.getDescriptor();
        try {
            cv.put("group_id", descriptor.getGroupType().getCode());
            cv.put("group_name", descriptor.getGroupName());
            String bgUri = descriptor.getBgUri();
            if (StringUtils.isEmpty(bgUri) == false) {
                cv.put("bg_uri", bgUri);
            }
            String uri = descriptor.getIconUri();
            if (StringUtils.isEmpty(uri) == false) {
                cv.put("icon_uri", uri);
            }
            // collectPackageNames writes its recommendation rows as a side effect, so those
            // inserts happen before the app_group insert and stay even if it fails.
            List<String> packageNames = collectPackageNames(descriptor, group.getApps());
            // skipNulls drops null entries; an empty list yields an empty string.
            String apps = Joiner.on(",").skipNulls().join(packageNames);
            cv.put("package_name", apps);
            cv.put("update_time", System.currentTimeMillis());
            rowId = database.insert("app_group", null, cv);
        } catch (Exception e) {
            Logger.e("UpgradeDb324", "exception in saveGroup() ", e);
        }

        return rowId;
    }

    /**
     * The stored identifier is the app's summary when present, otherwise its package name.
     * Duplicates are judged on that identifier, so of two entries that both resolve to "p1" only
     * the first is kept, and only it can produce a recommendation. The install check uses the real
     * package name, not the summary. A null list gives an empty list.
     */
    private List<String> collectPackageNames(AppGroupDescriptor group, List<AppInfo> apps) {
        List<String> packageList = new ArrayList<String>();
        if (apps == null) {
            return packageList;
        }
        Set<String> duplicate = new HashSet<String>();
        for (AppInfo appInfo : apps) {
            if (appInfo == null) {
                continue;
            }
            String packageName = (appInfo.getSummary() != null ? appInfo.getSummary() : appInfo.getPackageName());
            if (duplicate.contains(packageName)) {
                Logger.d("UpgradeDb324", "filter out the duplicate package: " + packageName);
                continue;
            }
            duplicate.add(packageName);
            packageList.add(packageName);
            // check for recommend
            if (SystemAppHelper.isPackageInstalled(context, appInfo.getPackageName()) == false) {
                saveRecommendedApp(group.getGroupName(), appInfo);
            }
        }

        return packageList;
    }

    /**
     * Returns null when no carrier id can be formed, when the policy store has no map, or when any
     * lookup or JSON field is missing. A carrier id absent from the map makes org.json's getString
     * throw, and the catch turns that into a null result.
     */
    private AppGroup loadCarrierGroup() {
        // get the packages from policy store, by carrier id.
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        // try mcc/mnc first to find the group
        String mcc = DeviceInfoUtil.getMcc(context);
        String mnc = DeviceInfoUtil.getMnc(context);

        if(mnc!=null && mnc.length()<3)
            mnc = StringUtils.padLeft(mnc, 3, '0');// pad mnc to three digits
        // Example: mcc "001" with mnc "1" pads to "001" and gives carrier id "001001". The empty
        // id and the all-zero ids checked below are replaced from the IMSI.
        String carrierId;
        if(mcc!=null && mnc != null)
            carrierId =  mcc + mnc;
        else
            carrierId = "";
        // if mcc/mnc is not available, fall back to the IMSI prefix
        if (carrierId.equals("") || carrierId.equals("0000") || carrierId.equals("000000")) {
            if(StringUtils.isEmpty(imsi)){
                Logger.w("UpgradeDb324", "can not get imsi directly, so try to get mcc and mnc ....");
                return null;
            }

            if (imsi.length() < 6) {
                Logger.w("UpgradeDb324", "can not determine IMSI!");
                return null;
            }

            // Takes the first six IMSI digits, or five when they start with "460": an IMSI
            // beginning "46001" gives "46001".
            carrierId = imsi.substring(0, 6);
            if(carrierId.startsWith("460")) {// five digit carrier id for 460 prefixes
                carrierId = imsi.substring(0,5);
            }
        }

        // get group mapping from policy store
        final String MobileMD = "mobileMD";
        // This policy value is a JSON object that maps a carrier id to a second key. That key
        // names another mobileMD entry whose JSON must hold group_name, bg_uri, icon_uri and an
        // apps array.
        String jsonGroupMap = PolicyManager2.getInstance().getPolicyStore().getString(MobileMD, "carrier_app_group", null);
        if (jsonGroupMap != null) {
            try {
                JSONObject groupMap = new JSONObject(jsonGroupMap);
                String key2 = groupMap.getString(carrierId);
                if (key2 != null) {
                    String jsonCarrierMD = PolicyManager2.getInstance().getPolicyStore().getString(MobileMD, key2, null);
                    JSONObject carrierMD = new JSONObject(jsonCarrierMD);
                    String groupName = carrierMD.getString("group_name");
                    String bgUri = carrierMD.getString("bg_uri");
                    String iconUri = carrierMD.getString("icon_uri");

                    AppGroup carrrierGroup = new AppGroup();
                    AppGroupDescriptor appGroup =new AppGroupDescriptor(groupName, AppGroupMapper.loadIconDrawable(context, iconUri), AppGroupDescriptor.GroupType.PreDefined, bgUri, iconUri);

                    carrrierGroup.setDescriptor(appGroup);

                    List<AppInfo> apps = AppListParser.parseCarrierZoneApps(context, carrierMD.getJSONArray("apps"));
                    carrrierGroup.setApps(apps);
                    return carrrierGroup;
                }
            } catch (Exception e) {
                Logger.e("UpgradeDb324", e.getMessage());
            }
        }

        return null;
    }

    /**
     * Returns the new row id, or -1 on failure; the app's tag is stored as its icon uri.
     */
    private long saveRecommendedApp(String groupName, AppInfo appInfo) {
        Logger.d("UpgradeDb324", "saveRecommendedApp: " + groupName + " app:" + appInfo.toString());
        ContentValues cv = new ContentValues();
        long rowId = -1;
        try {
            cv.put("group_name", groupName);
            cv.put("package_name", appInfo.getPackageName());
            cv.put("app_name", appInfo.getLabel());
            cv.put("app_icon_uri", appInfo.getTag());
            cv.put("update_time", System.currentTimeMillis());
            rowId = database.insert("recommend_app_info", null, cv);
        } catch (Exception e) {
            Logger.e("UpgradeDb324", "exception in saveRecommendedApp() ", e);
        }
        return rowId;
    }

    /**
     * Returns the count(*) value for rows with the fixed name, or 0 when the query throws or
     * yields no row. Single quotes in the name are doubled so it stays a valid SQL string literal.
     */
    private int countCarrierGroups() {
        Cursor cursor = null;
        int carrierGroupCount = 0;
        String groupBySql = "SELECT count(*) FROM " + "app_group"
                + "  where group_name = '" + "My Verizon".replace("'", "''") + "'";
        try {
            //select packages for the given group name
            cursor = database.rawQuery(groupBySql, null);
            while (cursor != null && cursor.moveToNext()) {
                int col = 0;
                carrierGroupCount = cursor.getInt(col);
            }
        } catch (Exception e) {
            Logger.e("UpgradeDb324", "Exception while loading groups ", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return carrierGroupCount;
    }
}
