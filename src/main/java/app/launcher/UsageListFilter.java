/*
 * Builds a new list of at most maxItems usage entries in input order, dropping entries whose app
 * name is null and, depending on the filter type, entries with fixed app names or system packages.
 * isSystemPackage supplies the system check.
 */
package app.launcher;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public final class UsageListFilter {
    static Context appContext;
    static UsageListFilter instance;

    private UsageListFilter(Context context) {
        appContext = context;
    }

    public static UsageListFilter getInstance(Context context) {
        if (instance == null) {
            instance = new UsageListFilter(context);
        }
        return instance;
    }

    public List<AppBatteryUsageData> filterUsageList(String filterType, List<AppBatteryUsageData> listToFilter, int maxItems, Context context) {
        List<AppBatteryUsageData> resultList = new LinkedList();
        // A null filter type, or a null or empty list, gives an empty list.
        if (filterType != null && listToFilter != null && listToFilter.size() > 0) {
            int counter = 0;
            for (AppBatteryUsageData data : listToFilter) {
                // Only added entries are counted; a maxItems of zero or less gives an empty list.
                if(counter > maxItems-1){
                    break;
                }
                String appName = data.getAppName();
                String pkgName = data.getPkgName();
                boolean isSystemApp = isSystemPackage(pkgName);
                if (appName != null) {
                    // Any filter type other than background or foreground keeps every entry whose
                    // name is not null.
                    if (filterType.equalsIgnoreCase("background")) {
                        // Name checks ignore case, except the final total-entry name, which must
                        // match exactly.
                        if(appName.equalsIgnoreCase("Android OS") || isSystemApp || appName.equalsIgnoreCase("Screen")
                                || appName.equalsIgnoreCase("Preloaded Applications") || appName.equals("zenvolio_total")){
                           continue;
                        }
                    } else if (filterType.equalsIgnoreCase("foreground")) {
                        // Foreground also drops the Cell, Phone idle and WIFI entries that
                        // background keeps.
                        if(appName.equalsIgnoreCase("Screen") || appName.equalsIgnoreCase("Cell")
                                || appName.equalsIgnoreCase("Phone idle") || appName.equalsIgnoreCase("WIFI")
                                || appName.equalsIgnoreCase("Android OS") || appName.equalsIgnoreCase("Preloaded Applications")
                                || isSystemApp || appName.equals("zenvolio_total")){
                            continue;
                        }
                    }
                    resultList.add(data);
                    ++counter;
                }
            }
        }
        return resultList;
    }
    /**
     * True only for four fixed names, compared without regard to case; null or empty names are
     * false.
     */
    static boolean isSystemPackage(String pkgName){
        boolean result = false;

        if(pkgName != null && pkgName.length() > 0){
            if(pkgName.equalsIgnoreCase("surfaceflinger") || pkgName.equalsIgnoreCase("system")
                    || pkgName.equalsIgnoreCase("android") || pkgName.equalsIgnoreCase("com.android.settings")){
                result = true;
            }
        }

        return result;
    }
}
