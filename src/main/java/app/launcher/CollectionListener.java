/*
 * Keeps an index-keyed set of shortcut apps, with slots 0 to 3 as defaults, and persists them in
 * default SharedPreferences as one string of index|summary entries. The constructor builds
 * per-instance defaults for installed apps only. getApps then builds a static collection shared by
 * every instance, either from the saved string or, when nothing is saved, by refreshing the
 * defaults and saving them. addApp, removeApp and removeAppByPackage change that shared collection
 * and rewrite the whole saved string each time. The voice search slot gets its own icon whenever
 * its entry is loaded or added.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.util.SparseArray;

import com.zenvolio.mobilemd.R;

public class CollectionListener{
	/**
	 * Defaults built by the constructor, keyed by slot; they are read only when no saved string
	 * exists yet.
	 */
	private SparseArray<AppInfo> apps = new SparseArray<AppInfo>();
	/**
	 * Static, so every instance shares one collection; filled by getApps on first use.
	 */
	private static SparseArray<AppInfo> cachedApps;
	private final Context context;
	private SharedPreferences prefs;
	/**
	 * Hook for SingletonFactory: createInstance delegates to build, which calls the public
	 * constructor.
	 */
	static final SingletonFactory<CollectionListener> FACTORY = new SingletonFactory() {

		@Override
		protected Object createInstance(Context context) {
			return build(context);
		}

		protected CollectionListener build(Context context) {
			return new CollectionListener(context);
		}
	};
	
	public CollectionListener(Context context){
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		initPredefinedApps();
	}
	
	private void initPredefinedApps(){
		// Slot 0 passes a dial intent through resolveSmsIntent. Its action is not SENDTO, so it
		// goes straight to findInstalledHandler.
		Intent dial = new Intent(Intent.ACTION_DIAL);
		addIfInstalled(0, resolveSmsIntent(dial));

		// Fixed entries are created with bundled icons and kept only if their package is
		// installed.
		AppInfo maps = new AppInfo("Google Maps", "com.google.android.apps.maps",
				context.getResources().getDrawable(R.drawable.ic_maps), "ic_maps");
		addIfInstalled(1, maps);

		// Slot 2 is the default SMS app on API 19 and later; otherwise it is the first allowed
		// handler for smsto:.
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		addIfInstalled(2, resolveSmsIntent(sms));

		AppInfo voiceSearch = new AppInfo("Voice Search", "com.google.android.googlequicksearchbox",
				context.getResources().getDrawable(R.drawable.ic_home_voice_search_holo), "ic_home_voice_search_holo");
		voiceSearch.setSummary("com.google.android.googlequicksearchbox/.VoiceSearchActivity");
		addIfInstalled(3, voiceSearch);
	}
	
	private void addIfInstalled(int index, AppInfo app) {
	        // A null entry or an uninstalled package leaves its slot absent, so keys can have
	        // gaps, for example only 0 and 2.
	        if (app != null && AppListParser.isAppInstalled(context, app.getPackageName())) {
	            apps.put(index, app);
	        }
	    }


	/**
	 * Returns the default SMS app.
	 *
	 * @param context
	 * @return The default sms app or null if none
	 */
	@TargetApi(19)
	public AppInfo getDefaultSmsApp(Context context) {
	    // Telephony.Sms.getDefaultSmsPackage needs API 19, as @TargetApi marks; resolveSmsIntent
	    // checks the version before calling.
	    String packageName = Telephony.Sms.getDefaultSmsPackage(context);
	    return packageName != null ? AppListParser.getAppInfo(context, packageName) : null;
	}

	private AppInfo resolveSmsIntent(Intent sms) {
	    AppInfo smsApp = null;
	    if (sms.getAction().equalsIgnoreCase(Intent.ACTION_SENDTO)
	            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        smsApp = getDefaultSmsApp(context);
	    }
	    // Falls back to findInstalledHandler whenever no default SMS app was found. That covers
	    // every non-SENDTO intent and all devices below API 19.
	    return smsApp != null || sms == null ? smsApp : AppListParser.findInstalledHandler(context.getPackageManager(),
	            sms);
	}
	
	/**
	 * Reload app info for each predefined app via its component name or package name.
	 */
	private SparseArray<AppInfo> refreshApps() {
		SparseArray<AppInfo> refreshed = new SparseArray<AppInfo>();
		for (int i = 0; i < apps.size(); i++) {
			int key = apps.keyAt(i);
			AppInfo app = apps.get(key);

			// The stored component string is preferred; the package name is used when an entry has
			// no summary.
			String summary = app.getSummary() != null ? app.getSummary() : app.getPackageName();

			AppInfo refreshedApp = AppListParser.getAppInfoFromString(context, summary);

			if (isVoiceSearchApp(key, refreshedApp)) {
				refreshedApp.setIcon(context.getResources().getDrawable(R.drawable.ic_auto_mode_google_voice));
			}

			refreshed.put(key, refreshedApp);
		}

		return refreshed;
	}

	/**
	 *
	 * @param index
	 *            The index of the AppInfo in our predefined app collection
	 * @param app
	 *            AppInfo
	 * @return true if the voice search index corresponds to the given app
	 */
	private boolean isVoiceSearchApp(int index, AppInfo app) {
		if (index == 3) {
			if (app.getSummary() != null
					&& "com.google.android.googlequicksearchbox/.VoiceSearchActivity".equalsIgnoreCase(app.getSummary())) {
				return true;
			} else if (app.getPackageName() != null && "com.google.android.googlequicksearchbox".equalsIgnoreCase(app.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Persist to shared preferences
	 * 
	 * @param apps
	 *            SparseArray<AppInfo>
	 */
	private void saveApps(SparseArray<AppInfo> apps) {
		StringBuffer appCache = new StringBuffer();
		for (int i = 0; i < apps.size(); i++) {
			int key = apps.keyAt(i);
			// Each entry is written as key|summary, so slots 0 and 2 give
			// "0|pkg.a/.Main;2|pkg.b/.Sms;". A null summary is written as the text "null".
			String content = key + "|" + apps.get(key).getSummary();
			appCache.append(content).append(";");
		}
		// commit writes synchronously, so the string is stored by the time saveApps returns.
		prefs.edit().putString("CAR_ZONE_APP_WITH_INDEX", appCache.toString()).commit();
	}

	public void addApp(int index, AppInfo appInfo) {
		Logger.v("AutoZoneMgr", "addApp: "+appInfo.getSummary());
		if (isVoiceSearchApp(index, appInfo)) {
			appInfo.setIcon(context.getResources().getDrawable(R.drawable.ic_auto_mode_google_voice));
		}
		// getApps runs first so the shared collection exists before the put; saveApps then
		// rewrites the whole collection.
		getApps().put(index, appInfo);
		saveApps(cachedApps);
		
	}

	public void removeApp(int index) {
		getApps().remove(index);
		saveApps(cachedApps);
	}

	/**
	 * Remove the app by package
	 *
	 * @param packageName
	 *            String packageName
	 */
	public void removeAppByPackage(String packageName) {
		// Only the first slot whose package matches is removed. If the shared collection has not
		// been built yet, nothing is removed.
		int index = -1;
		if (cachedApps != null) {
			for (int i = 0; i < cachedApps.size(); i++) {
				int key = cachedApps.keyAt(i);
				AppInfo appInfo = cachedApps.get(key);
				if (packageName.equals(appInfo.getPackageName())) {
					index = key;
					break;
				}
			}
		} else {
			Logger.v("AutoZoneMgr", "no Apps in predefinedApps.");
			index = -1;
		}
		if (index != -1) {
			removeApp(index);
		}
	}
	
	public SparseArray<AppInfo> getApps() {
		// Once built, the static collection is returned to every instance without reading
		// preferences again.
		if (this.cachedApps != null) {
			return this.cachedApps;
		}
		this.cachedApps = new SparseArray<AppInfo>();
		if (prefs.contains("CAR_ZONE_APP_WITH_INDEX")) {
			String uncategorizedPkg = prefs.getString("CAR_ZONE_APP_WITH_INDEX", "");
			// An empty saved string splits into one empty element, which the check below skips.
			String[] strApps = uncategorizedPkg.split(";");
			for (int i = 0; i < strApps.length; i++) {
				if("".equalsIgnoreCase(strApps[i])){
					continue;
				}
				// The pipe is escaped because split takes a regex. entry[0] is the slot and
				// entry[1] is the component or package string.
				String[] entry = strApps[i].split("\\|");
				int index = Integer.valueOf(entry[0]).intValue();
				String packageName = entry[1];
				AppInfo appInfo = AppListParser.getAppInfoFromString(context, packageName);

				if (isVoiceSearchApp(index, appInfo)) {
					appInfo.setIcon(context.getResources().getDrawable(R.drawable.ic_auto_mode_google_voice));
				}
				this.cachedApps.put(index, appInfo);
			}
		} else {
			// With nothing saved yet, this instance's defaults are reloaded and saved, so later
			// builds take the preference path.
			this.cachedApps = refreshApps();
			saveApps(this.cachedApps);
		}
		return this.cachedApps;
	}
	

}
