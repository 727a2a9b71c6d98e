package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed list of popular apps; getAvailableApps returns all of them, using live install info for
 * installed ones and the bundled icon entries otherwise.
 */
public class PopularAppList {

	private List<AppEntry> apps = new ArrayList<AppEntry>();
	private final Context context;

	public PopularAppList(Context ctx) {
		this.context = ctx;
		loadDefaultApps();
	}

	private void loadDefaultApps() {
		apps.add(new AppEntry("Google Maps", "com.google.android.apps.maps", context.getResources().getDrawable(R.drawable.ic_maps), "ic_maps"));
		apps.add(new AppEntry("Whatsapp", "com.whatsapp", context.getResources().getDrawable(R.drawable.ic_whatsapp), "ic_whatsapp"));
		apps.add(new AppEntry("Facebook", "com.facebook.katana", context.getResources().getDrawable(R.drawable.ic_facebook), "ic_facebook"));
		apps.add(new AppEntry("Youtube", "com.google.android.youtube", context.getResources().getDrawable(R.drawable.ic_youtube), "ic_youtube"));
		apps.add(new AppEntry("Gmail", "com.google.android.gm", context.getResources().getDrawable(R.drawable.ic_gmail), "ic_gmail"));
		apps.add(new AppEntry("Google Play", "com.android.vending", context.getResources().getDrawable(R.drawable.ic_googleplay), "ic_googleplay"));
		apps.add(new AppEntry("Pandora", "com.pandora.android", context.getResources().getDrawable(R.drawable.ic_pandora), "ic_pandora"));
	}

	public List<AppEntry> getAvailableApps() {
		List<AppEntry> availableApps = new ArrayList<AppEntry>();
		List<AppEntry> unavailableApps = new ArrayList<AppEntry>();
		for(AppEntry app : apps) {
			// Installed apps take their live entry, which may be null if the lookup fails;
			// uninstalled ones keep the bundled entry, so the result always has one slot per
			// popular app.
			if(AppUtil.isAppInstalled(context, app.getPackageName())) {
				availableApps.add(AppUtil.getAppInfoFromString(context, app.getPackageName()));
				continue;
			}
			availableApps.add(app);
		}
		return availableApps;
	}

	/**
	 * Matches only against the bundled entries; packageName must not be null.
	 */
	public AppEntry findApp(String packageName) {
		for (AppEntry entry : apps) {
			if (packageName.equals(entry.getPackageName())) {
				return entry;
			}
		}
		return null;
	}


}
