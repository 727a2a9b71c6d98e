package app.launcher;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Installed packages that the launcher does not show, because they have no launcher entry
 * (services, providers, system components), keyed by package name with their label as value.
 */
public final class HiddenAppStore {

	private HiddenAppStore() {
	}

	/**
	 * Built anew on each call, with one launch-intent query per installed package, so cost grows
	 * with the package count.
	 */
	public static Map<String, String> getHiddenPackageMap() {
		Map<String, String> hidden = new HashMap<String, String>();
		PackageManager pm = ApplicationMobileMD.getAppContext().getPackageManager();
		List<ApplicationInfo> installed = pm.getInstalledApplications(0);
		if (installed != null) {
			for (ApplicationInfo info : installed) {
				// A package with no launch intent is one the launcher cannot show.
				if (pm.getLaunchIntentForPackage(info.packageName) == null) {
					hidden.put(info.packageName, String.valueOf(pm.getApplicationLabel(info)));
				}
			}
		}
		return hidden;
	}
}
