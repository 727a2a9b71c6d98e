/*
 * Reads first-install times from the PackageManager. getMdInstallDate caches this app's own
 * install time under the mdInstalledTime preference so later calls skip the package lookup.
 * getInstallDate queries any package on every call through the application context.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Date;

/**
 * Get the package install time.
 */
public class AppInstallInfo {

	public AppInstallInfo() {
	}

	/**
	 * Get the mobileMD install time
	 * 
	 * @return Date
	 */
	public static Date getMdInstallDate(Context context) {

		// -1 means the time has not been cached yet.
		long mdInstalledTime = PrefsUtil.getLong(context, Settings2.SettingKey.mdInstalledTime.name(), -1L);

		if (mdInstalledTime == -1L) {
			PackageManager pkManager = context.getPackageManager();
			PackageInfo packageInfo;
			try {
				packageInfo = pkManager.getPackageInfo("com.zenvolio.mobilemd",
						PackageManager.GET_ACTIVITIES);

				if (packageInfo != null) {
					// firstInstallTime is in milliseconds since the epoch; it is cached only when
					// the package info was found.
					mdInstalledTime = packageInfo.firstInstallTime;
					PrefsUtil.setLong(context, Settings2.SettingKey.mdInstalledTime.name(), mdInstalledTime);
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				Logger.d("AppInfoPackage", "Failed to get the MD installed date, " + e);
			}

		}
		// If the lookup failed, -1 remains and the returned Date is one millisecond before the
		// epoch rather than null.
		return new Date(mdInstalledTime);
	}

	/**
	 * Get the install date for an application
	 * 
	 * @param packageName
	 * @return Date, or null if the package is not found
	 */
	public static Date getInstallDate(String packageName) {
		PackageManager pkManager = ApplicationMobileMD.getAppContext().getPackageManager();
		PackageInfo packageInfo;
		// Stays null when the package is not found, because the exception is only logged.
		Date date = null;
		try {
			packageInfo = pkManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				date = new Date(packageInfo.firstInstallTime);
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			Logger.d("AppInfoPackage", "Failed to get the MD installed date, " + e);
		}
		return date;
	}
}
