/*
 * Keeps, for each location profile, a list of app names hidden from view. Each list is stored in
 * the "LocationApps" preferences as a comma-joined string under location_hidden_apps_<id> and
 * mirrored in an in-memory map. The constructor fills the map for every profile id that
 * LocationProfileDataAccess returns, and each change edits the map under lock and writes the whole
 * list back. Methods without an id argument act on the location id saved by
 * LocationDetectionManager.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenvolio.mobilemd.location.domain.Location;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class LocationZoneAppDataAccess {

	static final SingletonFactory<LocationZoneAppDataAccess> FACTORY = new SingletonFactory<LocationZoneAppDataAccess>() {

		@Override
		protected LocationZoneAppDataAccess createInstance(Context context) {
			return new LocationZoneAppDataAccess(context);
		}

	};

	private Context context;
	private SharedPreferences prefs;
	/**
	 * Holds keys only for locations with saved apps; after construction every read and write of it
	 * happens under lock.
	 */
	private HashMap<Integer, List<String>> hiddenAppsByLocation = new HashMap<Integer, List<String>>();
	private final Object lock = new Object();


	private LocationZoneAppDataAccess(final Context context) {
		this.context = context;
		prefs = ComponentFactory.getComponent(PreferencesManager.class).getPreferences("LocationApps");

		loadAllHiddenApps();
	}

	private void loadAllHiddenApps() {
		Collection<Location> locations = ComponentFactory.getComponent(LocationProfileDataAccess.class).getAllLocations();
		// Locations whose saved list is missing or empty get no map key, so later lookups see null
		// for them.
		if(locations == null || locations.size() == 0) return;

		for(Location location : locations) {
			int locationId = location.getLocationId();
			List<String> hiddenApps = readHiddenApps(locationId);

			if ( hiddenApps != null && hiddenApps.size() > 0) {
				hiddenAppsByLocation.put(locationId, hiddenApps);
			}
		}
	}

	public List<String> getHiddenApps() {
		final int locationId = ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId();
		return getInstalledHiddenApps(locationId);
	}

	public List<String> getInstalledHiddenApps(int locationId) {
		synchronized(lock) {
			List<String> hiddenApps = hiddenAppsByLocation.get(locationId);
			// A missing or empty list is returned as is, so callers can get null; otherwise the
			// result is a new list holding only entries whose package is enabled.
			if(hiddenApps == null || hiddenApps.size() == 0) return hiddenApps;
			List<String> installedhiddenApps = new ArrayList<String>();
			for(String app : hiddenApps) {
				String pkg = SystemAppHelper.extractPackageName(app);
				if(AppListParser.isAppEnabled(context, pkg)) {
					installedhiddenApps.add(app);
				}
			}
			return installedhiddenApps;
		}
	}

	public boolean isHiddenApp(String componentName, String name, int locationId) {
		synchronized(lock) {
			List<String> apps = hiddenAppsByLocation.get(locationId);
			if (apps == null) return false;

			for (String app : apps) {
				// With no component name, the plain name is compared ignoring case. Otherwise both
				// sides are parsed as flattened ComponentNames, so stored entries without a "/"
				// cannot match.
				if (componentName == null) {
					if (name.equalsIgnoreCase(app)) return true;
				} else {
					ComponentName cn = ComponentName.unflattenFromString(componentName);
					ComponentName cnLoc = ComponentName.unflattenFromString(app);
					if (cn != null && cnLoc != null && cn.equals(cnLoc))
						return true;
				}
			}
			return false;
		}
	}

	public void removeHiddenAppEverywhere(final String pkg) {
		// Runs on a new thread, so the removal may not have happened yet when this method returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized(lock) {
					for(Integer key : hiddenAppsByLocation.keySet()) {
						List<String> apps = hiddenAppsByLocation.get(key);
						removeMatchingApp(pkg, key, apps);
					}
				}
			}
		}).start();
	}

	private void removeMatchingApp(String pkg, Integer key, List<String> apps) {
		if (apps!=null&&apps.size() > 0) {
			// Removes at most the first entry per location that contains pkg as a substring, e.g.
			// "com.x" matches "com.x/.Main"; returning right after the removal stops the loop over
			// the list being changed.
			for (String app : apps) {
				if (app.contains(pkg)) {
					apps.remove(app);
					saveHiddenApps(key, apps);
					return;
				}
			}
		}
	}

	public void hideApp(String pkg, String componentName) {
		final int locationId = ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId();
		// The package name is preferred; the component name is stored only when pkg is null.
		final String appName = pkg != null ? pkg : componentName;

		addHiddenApp(locationId, appName);
	}

	public void addHiddenApp(int locationId, String appName) {
		synchronized (lock) {
			List<String> hiddenApps = hiddenAppsByLocation.get(locationId);
			if (hiddenApps == null) hiddenApps = new ArrayList<String>();

			// Duplicates are not checked, so hiding the same app twice stores it twice.
			hiddenApps.add(appName);
			hiddenAppsByLocation.put(locationId, hiddenApps);

			saveHiddenApps(locationId, hiddenApps);
		}
	}

	public void unhideApp(String packageName) {
		final int locationId = ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId();
		removeHiddenApp(locationId, packageName);
	}

	public void removeHiddenApp(int locationId, String packageName) {
		synchronized(lock) {
			List<String> hiddenApps = hiddenAppsByLocation.get(locationId);
			if(hiddenApps == null || hiddenApps.size() == 0) {
				Logger.w("LocationZoneAppMgmtDataAccess","you have no hidden apps yet for "+packageName);
			} else {
				// Removes only the first exact, case-sensitive match.
				hiddenApps.remove(packageName);
				saveHiddenApps(locationId, hiddenApps);
			}
		}
	}

	private List<String> readHiddenApps(int locationId) {
		String hiddenApps = prefs.getString("location_hidden_apps_" + locationId, null);
		List<String> results = null;

		if (!StringUtils.isEmpty(hiddenApps)) {
			// Splits on commas with any surrounding spaces, e.g. "a, b ,c" gives a, b and c. The
			// copy into an ArrayList is needed because Arrays.asList is fixed-size, and later adds
			// and removes would fail on it.
			final List<String> apps = Arrays.asList(hiddenApps.split("\\s*,\\s*"));
			results = new ArrayList<String>(apps);
		}
		return results;
	}

	private void saveHiddenApps(int locationId, List<String> hiddenApps) {
		String str = Joiner.on(",").skipNulls().join(hiddenApps);
		// An empty list is stored as an empty string, which readHiddenApps reads back as null;
		// apply() writes asynchronously.
		prefs.edit().putString("location_hidden_apps_" + locationId, str).apply();
	}

}
