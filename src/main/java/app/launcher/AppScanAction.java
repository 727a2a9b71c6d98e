/*
 * On the first run only, walks every installed package and stores an app record for each. Each
 * record is marked as from the initial scan and carries the package's first-install time. The
 * package's dangerous-permission set is saved too. A preference flag is then set so that later
 * runs skip the scan. The flag is written only after the whole loop, so a failure midway leaves it
 * at 0 and the next run scans every package again.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppScanAction implements EventAction {

	@Override
	public void execute(final EventContext eventContext, final Map<String, String> params) {
		Context context = eventContext.getContext();
		List<PackageInfo> packList = null;
		// A stored 0, or no stored value, means the app list was never populated.
		boolean isFirstTimeScan =  (0 == MobileMDPrefs.init(context).getInt("IsAppListPolulated", 0));
		Logger.e("AppScanAction", "isFirstTimeScan: "  + isFirstTimeScan);
		if (isFirstTimeScan) {
			packList = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packList.size(); i++) {
				PackageInfo packInfo = packList.get(i);
				// Only packages with a version name, or whose name contains "zenvolio", are
				// recorded.
				if ((packInfo.versionName != null) || (packInfo.packageName.contains("zenvolio"))) {
					AppUsageRecord ad = AppService.getInstance(context).loadAppDataFromPackage(packInfo.packageName);
					ad.setInstallTime(new Date(packInfo.firstInstallTime));
					ad.setInitialScan(1);
					AppService.getInstance(context).saveOrUpdateApp(ad);

                    //persist the permission list of apps considered
                    Set<AndroidPermission> L1s = PermissionHelper.getDangerousPermissions(context,  packInfo.packageName);
                    PermissionHelper.savePermissions(context, L1s, packInfo.packageName);
				}
			}
            MobileMDPrefs.init(context).putInt("IsAppListPolulated", 1);
		} 
		
	}

}
