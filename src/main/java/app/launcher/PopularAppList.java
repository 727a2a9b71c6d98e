/*
 * Holds a fixed list of seven well-known apps with bundled icons and resource names.
 * getAvailableApps swaps each installed app for the AppInfo read from the device and keeps the
 * bundled entry for the rest, and findApp looks up a bundled entry by package name.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;

public class PopularAppList {

	private List<AppInfo> apps = new ArrayList<AppInfo>();
	private final Context context;

	public PopularAppList(Context ctx) {
		this.context = ctx;
		// The list is filled once, in the constructor, and is not changed afterwards.
		loadDefaultApps();
	}

	private void loadDefaultApps() {
		apps.add(new AppInfo("Google Maps", "com.google.android.apps.maps", context.getResources().getDrawable(R.drawable.ic_maps), "ic_maps"));
		apps.add(new AppInfo("Whatsapp", "com.whatsapp", context.getResources().getDrawable(R.drawable.ic_whatsapp), "ic_whatsapp"));
		apps.add(new AppInfo("Facebook", "com.facebook.katana", context.getResources().getDrawable(R.drawable.ic_facebook), "ic_facebook"));
		apps.add(new AppInfo("Youtube", "com.google.android.youtube", context.getResources().getDrawable(R.drawable.ic_youtube), "ic_youtube"));
		apps.add(new AppInfo("Gmail", "com.google.android.gm", context.getResources().getDrawable(R.drawable.ic_gmail), "ic_gmail"));
		apps.add(new AppInfo("Google Play", "com.android.vending", context.getResources().getDrawable(R.drawable.ic_googleplay), "ic_googleplay"));
		apps.add(new AppInfo("Pandora", "com.pandora.android", context.getResources().getDrawable(R.drawable.ic_pandora), "ic_pandora"));
	}

	public List<AppInfo> getAvailableApps() {
		List<AppInfo> availableApps = new ArrayList<AppInfo>();
		List<AppInfo> unavailableApps = new ArrayList<AppInfo>();
		for(AppInfo app : apps) {
			if(AppListParser.isAppInstalled(context, app.getPackageName())) {
				// Installed apps are represented by the device's AppInfo, and the order of the
				// fixed list is kept.
				availableApps.add(AppListParser.getAppInfoFromString(context, app.getPackageName()));
				continue;
			}
			// Apps that are not installed stay in the result as their bundled entry, so the result
			// always has one item per fixed entry.
			availableApps.add(app);
		}
		return availableApps;
	}

	public AppInfo findApp(String packageName) {
		for (AppInfo entry : apps) {
			// packageName must be non-null. Only the bundled entries are searched, so the result
			// carries the bundled icon, not the device version.
			if (packageName.equals(entry.getPackageName())) {
				return entry;
			}
		}
		return null;
	}


}
