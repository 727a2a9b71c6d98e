/*
 * Keeps a map from package name to display label for a fixed set of lockers, keyboards, wallpapers
 * and system apps, plus every app that handles the home intent. The map is static, so all
 * instances share it. Each construction or loadDefaults call clears the map and rebuilds it, first
 * from the built-in pairs and then from the queried home apps. Because home apps are added last, a
 * home app's label replaces a built-in one for the same package.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnownAppNames {

    /**
     * Shared by every instance and returned directly by getAppNames, so a reload also clears the
     * map that earlier callers hold.
     */
    private static final Map<String, String> appNames = new HashMap<String, String>();

    static final SingletonFactory<KnownAppNames> FACTORY = new SingletonFactory<KnownAppNames>() {

        @Override
        protected KnownAppNames createInstance(Context context) {
            return newKnownAppNames(context);
        }

        protected KnownAppNames newKnownAppNames(final Context context) {
            return new KnownAppNames(context);
        }
    };

    private final Context context;



    public KnownAppNames(final Context context) {
        this.context = context;
        loadDefaults();
    }

    public void loadDefaults() {
        // Clearing first drops any labels added through putAppNames since the last load.
        appNames.clear();
        // lockers
        appNames.put("com.celltick.lockscreen", "Start");
        appNames.put("com.coverscreen.cover", "Cover");
        appNames.put("com.jiubang.goscreenlock", "GoLocker");
        appNames.put("com.mobint.locker", "Holo Locker");
        appNames.put("mobi.espier.launcher.plugin.screenlocker", "Espier Screen Locker");
        appNames.put("mobi.espier.launcher.plugin.screenlocker", "Master Locker");
        appNames.put("com.qiigame.flocker.global", "Locker Master");

        // keyboards
        appNames.put("com.jb.gokeyboard", "Go Keyboard");
        appNames.put("com.touchtype.swiftkey", "SwiftKey Keyboard");
        appNames.put("com.cootek.smartinputv5", "TouchPal X Keyboard");
        appNames.put("com.google.android.inputmethod.latin", "Google Keyboard");

        // wallpapers
        appNames.put("com.chickenbellyfinn.custombeam", "Custom Beam LWP");
        appNames.put("com.chickenbellyfinn.nexustriangleslive", "Nexus Triangles LWP");
        appNames.put("com.androidwasabi.livewallpaper.dandelion", "Galaxy S3/S4 Live Wallpaper");
        appNames.put("com.androidwasabi.livewallpaper.xperiaz", "Xperia Z Live Wallpaper");
        appNames.put("com.androidwasabi.livewallpaper.dna", "Droid DNA Live Wallpaper");

        // misc
        appNames.put("com.android.settings", "Settings");
        appNames.put("com.google.android.googlequicksearchbox", "Google Search");
        appNames.put("com.lge.updatecenter", "Update Center");
        appNames.put("com.htc.usage", "Data Manager");

        putAppNames(queryHomeApps(context));
    }

    public Map<String, String> getAppNames() {
        return appNames;
    }

    /**
     * A later entry overwrites an earlier one for the same package. A null or empty list leaves
     * the map unchanged.
     */
    public void putAppNames(final List<AppInfo> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        for (AppInfo info : list) {
            appNames.put(info.getPackageName(),info.getLabel());
        }
    }


        public List<AppInfo> queryHomeApps(final Context context) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_HOME);

            // Only activities that accept this home intent as a default match are returned.
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            List<AppInfo> result = new ArrayList<AppInfo>();
            for (ResolveInfo resolveInfo : list) {
                AppInfo  appInfo = new AppInfo();
                String packageName = resolveInfo.activityInfo.packageName;
                appInfo.setPackageName(packageName);
                // The label comes from SystemAppHelper by package name, not from the ResolveInfo.
                String label = SystemAppHelper.getLocalizedAppLabel(context, packageName);
                appInfo.setLabel(label);
                result.add(appInfo);
            }
           return result;
        }
}
