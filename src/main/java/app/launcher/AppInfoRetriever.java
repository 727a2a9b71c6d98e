/*
 * Collects the installed, non-system packages that have a version name, and serializes their
 * package name, version name, version code and, when asked, an APK hash into one string through
 * FeedbackJsonWriter. getInstalledPackageNames gives the list of names, and buildAppInfo then
 * looks each name up again through PackageManager. getAppHash returns an empty string on failure,
 * and buildAppInfo treats that as a reason to skip the app.
 */
package app.launcher;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AppInfoRetriever {
    /**
     * build the app information
     *
     * @param context   mainContext
     * @param appList   list of the installed apps
     * @param needsHash true if its required
     * @return the content
     */
    public static String buildAppInfo(Context context, List<String> appList, boolean needsHash) {
        PackageManager pm = context.getPackageManager();
        List<List<String>> apkInfo = new ArrayList<>();
        // Any app whose lookup or hashing throws is logged and left out, so the result can hold
        // fewer records than appList, or none at all.
        for (String appName : appList) {

            PackageInfo packageInfo = new PackageInfo();
            try {
                packageInfo = pm.getPackageInfo(appName, 0);

                if (!isSystemApp(packageInfo.applicationInfo) && packageInfo.versionName != null) {
                    List<String> info = new ArrayList<>();
                    info.add(packageInfo.packageName);
                    info.add(packageInfo.versionName);
                    // Each record is [packageName, versionName, versionCode], plus the hash when
                    // requested; a version code of 42 is stored as the string "42".
                    info.add(Integer.toString(packageInfo.versionCode));

                    if (needsHash) {
                        String hash = getAppHash(context, packageInfo.packageName);
                        // If we need a hash for the app and the hash is empty,
                        // skip this app
                        if (StringUtils.isEmpty(hash)) {
                            continue;
                        }
                        info.add(hash);
                    }
                    apkInfo.add(info);
                }
            } catch (Exception e) {
                Logger.e("MalwareScannerAppRetriever", "Exception when creating app info", e);

            }
        }

        FeedbackJsonWriter jsonSerializer = new FeedbackJsonWriter();
        return jsonSerializer.serialize(apkInfo);

    }


    public static List<String> getInstalledPackageNames(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> apkList = pm.getInstalledPackages(0);
        List<String> appList = new ArrayList<>();
        for (PackageInfo apk : apkList) {
            // Also excludes packages whose name contains zenvolio.
            if (!isSystemApp(apk.applicationInfo)
                    && !apk.packageName.contains("zenvolio")
                    && apk.versionName != null) {

                appList.add(apk.packageName);
            }
        }
        return appList;
    }

    private static String getAppHash(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            String sourceDir = appInfo.sourceDir;

            Logger.v("MalwareScannerAppRetriever", "source dir: " + sourceDir);
            HashCode hashResult = Files.asByteSource(new File(sourceDir)).hash(Hashing.sha256());
            return BaseEncoding.base16().lowerCase().encode(hashResult.asBytes());
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("MalwareScannerAppRetriever", "app not found" + e.getMessage());
        } catch (IOException e) {
            Logger.w("MalwareScannerAppRetriever", "Unable to read file " + e.getMessage());
        }
        Logger.d("MalwareScannerAppRetriever", "empty hash code for pkg " + packageName);
        // An empty string marks a failed lookup or read rather than a real hash value.
        return "";
    }

    private static boolean isSystemApp(ApplicationInfo app) {
        // FLAG_SYSTEM is bit 0, so the masked value is either 0 or 1, and equal to 1 only when the
        // system bit is set.
        return (app.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
    }

}
