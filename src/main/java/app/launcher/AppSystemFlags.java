/*
 * Decides whether an installed package is a preinstalled system app that has not been updated. The
 * name-based overload looks the package up through the package manager of the application context
 * and hands its ApplicationInfo to the second overload, which logs three flag bits and applies the
 * flag test.
 */
package app.launcher;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;

public final class AppSystemFlags extends DiagnosticBase {

    /**
     * Returns false both when the package is not installed, where the lookup error is logged, and
     * when the package is an updated app or not a system app.
     */
    public static boolean isSystemApp(String pkgName) {
        final PackageManager pm = ApplicationMobileMD.getAppContext().getPackageManager();
        try {
        	 final PackageInfo pi = pm.getPackageInfo(pkgName, 0);
             return isSystemApp(pi.applicationInfo);
        } catch (PackageManager.NameNotFoundException nnf) {
            Logger.e(".AppsDiagnosticService","failed to get packageInfo " + pkgName);
        } 
        return false;
    }

    public static boolean isSystemApp(ApplicationInfo pkgInfo) {

        // only a system app that has not been updated counts as system app
        if (pkgInfo != null) {
            Logger.d(".AppsDiagnosticService","pkgname=" + pkgInfo.packageName+" flag for updatedSystemApp=" + (pkgInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP));
            Logger.d(".AppsDiagnosticService","pkgname=" + pkgInfo.packageName+" flag for system="+ (pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM));
            // The clear-user-data bit is only logged and plays no part in the result.
            Logger.d(".AppsDiagnosticService","pkgname=" + pkgInfo.packageName+" flag for allowClearData="+ (pkgInfo.flags & ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA));
            // The updated-system bit decides first: when it is set the result is false, and
            // otherwise the result is true only if the system bit is set. Example: FLAG_SYSTEM
            // alone gives true, FLAG_SYSTEM together with FLAG_UPDATED_SYSTEM_APP gives false, and
            // no flags give false.
            return ((pkgInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 ? ((pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? false : true) : false);
        }
        return false;

    }

   
}
