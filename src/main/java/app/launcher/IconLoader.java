/*
 * Keeps a process-wide cache of launcher activities keyed by ComponentName. Each entry holds the
 * activity's scaled icon, label, class, package and a system-app flag. The cache is filled by full
 * scans of launcher activities, either on a single background thread through LoadAllTask or on the
 * caller's thread, and by per-package scans when packages are added, refreshed or loaded from
 * external storage. Most cache changes run under one lock and clear cacheValid; only setEntries
 * sets it true, along with a new AppInfo list. After package add, remove and refresh, and after
 * the background scan, registered ActionCallback listeners are called with the package name or
 * null as extra.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 负责管理应用清单的数据类
 */
public final class IconLoader {
	
	/**
	 * Lazily builds the single instance; createInstance hands the Context to the private
	 * constructor through build.
	 */
	static final SingletonFactory<IconLoader> FACTORY = new SingletonFactory() {
		
		@Override
		protected Object createInstance(Context context) {
			return build(context);
		}

		protected IconLoader build(Context context) {
			return new IconLoader(context);
		}
	};

	/**
	 * Target icon size in pixels, shared by all instances. -1 means it has not been read yet;
	 * scaleIcon reads the launcher_icon_size dimension on the first bitmap icon and uses it for
	 * both sides.
	 */
	private static int iconWidth = -1;
	private static int iconHeight = -1;

	/**
	 * Keyed by ComponentName of package plus activity class, so one package can contribute several
	 * entries.
	 */
	private IconMap cache = new IconMap();
	private ActivityManager activityManager;

	private Context context;
	private ExecutorService executor;
	private PackageManager packageManager;

	/**
	 * Guards cache, entries and cacheValid. IconMap also locks internally, so single put or get
	 * calls are atomic even outside this lock.
	 */
	private final Object lock = new Object();
	private List<AppInfo> entries;
	private List<ActionCallback> listeners = new CopyOnWriteArrayList<ActionCallback>();
	/**
	 * True only after setEntries stores a list, and cleared whenever the cache contents change
	 * afterwards.
	 */
	private volatile boolean cacheValid = false;

	private IconLoader(Context context) {
		this.context = context;
		// A single worker thread, so repeated loadAllApps calls run their scans one after another
		// rather than in parallel.
		executor = Executors.newFixedThreadPool(1);
		packageManager = context.getPackageManager();
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public void loadAllApps() {
		// Returns at once; the scan and the listener notification happen later on the worker
		// thread.
		executor.submit(new LoadAllTask());
	}
	/**
	 * Drops every entry of the package, iterating over a snapshot so removals don't disturb the
	 * loop. Listeners are notified with the package name even when nothing matched. pkgName must
	 * be non-null because equals is called on it.
	 */
	public void removePackage(String pkgName) {
		synchronized (lock) {
			if (cache != null) {
				for (ComponentName name : cache.snapshot().keySet()) {
					if (pkgName.equals(name.getPackageName())) {
						Logger.i("IconLoader","remove: "
								+ name + " and make cache invalid!");
						cache.remove(name);
						setCacheValid(false);
					}
				}
			}
		}
		notifyListeners(null, pkgName);
	}
	/**
	 * Acts only if the package still resolves to a launcher activity and has at least one cached
	 * entry. On the first cached entry of that package, it removes that entry, rescans the whole
	 * package, marks the cache stale and stops looping. A null pkgName does nothing and sends no
	 * notification.
	 */
	public void refreshPackage(String pkgName){
			if (pkgName != null) {
				synchronized (lock) {
					ComponentName name = resolveComponent(pkgName);
					if (cache != null) {
						for (ComponentName mName : cache.snapshot().keySet()) {
							if (mName != null && mName.getClassName()!=null && name != null &&pkgName.equals(mName.getPackageName())) {
								Logger.i("IconLoader","remove: " + mName + " and make cache invalid!");
								cache.remove(mName);
								// loadPackageApps takes the same lock again, which works because
								// Java monitors are reentrant.
								loadPackageApps(pkgName);
								cacheValid = false;
								break;
							}
						}
					}
				}
				notifyListeners(null, pkgName);
			}
	}
	/**
	 * Empties the cache without notifying listeners.
	 */
	public void clearCache() {
		Logger.d("IconLoader","clean Cache and make Cache invalid!");
		synchronized (lock) {
			if (cache != null) {
				cache.clear();
				setCacheValid(false);
			}
		}
	}

	/**
	 * Returns a copy of the map, so callers can iterate without holding the lock. The IconCache
	 * values are the same objects as in the cache.
	 */
	public Map<ComponentName, IconCache> getCache() {
		synchronized (lock) {
			return cache != null ? cache.snapshot() : null;
		}
	}
	public int getCacheSize() {
		Map<ComponentName, IconCache> map = getCache();
		return map == null ? 0 : map.size();
	}
	/**
	 * Counts entries whose systemApp is false. It walks the snapshot's keys and looks each one up
	 * in the live cache while holding the lock, so no entry can vanish between the two steps.
	 */
	public int countUserApps() {
		int count = 0;
		synchronized (lock) {
			if(cache !=null)
			for (ComponentName name : cache.snapshot().keySet()) {
				if(!cache.get(name).systemApp)
					count++;
			}
		}
		return count;
	}
	public IconCache getItem(ComponentName name) {
		synchronized (lock) {
			return cache != null && name != null ? cache.get(name) : null;
		}
	}
	/**
	 * Resolves the package to its first launcher activity, so the icon returned is for that
	 * activity only. Returns null when the package has no launcher activity or that activity is
	 * not cached.
	 */
	public Drawable getIcon(String pkg){
		synchronized (lock) {
			ComponentName name;
			if (cache != null && (name = resolveComponent(pkg)) != null && cache.get(name)!=null)
					return cache.get(name).icon;
			return null;
		}
	}
	/**
	 * Uses the first ResolveInfo returned for the package; returns null when the query yields null
	 * or an empty list.
	 */
	private ComponentName resolveComponent(String pkg){
		List<ResolveInfo> infos = SystemAppHelper.queryLauncherActivities(packageManager, pkg, 0);
		if(infos!=null&& infos.size()>0){
			return new ComponentName(infos.get(0).activityInfo.packageName,infos.get(0).activityInfo.name );
		}
		return null;
	}
	/**
	 * Synchronous full scan under the lock. It fills entries the same way as LoadAllTask, but on
	 * the caller's thread and without notifying listeners. Existing entries are overwritten, not
	 * cleared first.
	 */
	public void loadLauncherApps() {
		synchronized (lock) {
			// Load all applications.
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

			if (apps != null) {
				for (ResolveInfo info : apps) { //ResolveInfo是一个组件信息 Common set of information about an activity that may be resolved against an intent.
					if (!isHiddenApp(info)) { // 排除HTC filter
						final IconCache e = new IconCache();
						e.packageName = info.activityInfo.applicationInfo.packageName;
						e.systemApp = AppListParser.isSystemApp(context,e.packageName);
						String label = info.loadLabel(packageManager).toString();

						if (label == null)
							label = info.activityInfo.name;
						e.name = label;
						// The icon is scaled to the launcher icon size before it is cached.
						e.icon = loadScaledIcon(packageManager,info);
						e.className = info.activityInfo.name;
						cache.put(new ComponentName(e.packageName, e.className), e);
					}
				}
			}
			setCacheValid(false);
		}
	}

	/**
	 * Excludes one fixed package from every scan, compared case-insensitively.
	 */
	private boolean isHiddenApp(ResolveInfo info) {
		return "com.htc.usage".equalsIgnoreCase(info.activityInfo.applicationInfo.packageName);
	}
	public void addPackage(String pkgName){
	    	loadPackageApps(pkgName);
	    	notifyListeners(null, pkgName);
	}
    /**
     * Same fill as the full scan but limited to pkgName through setPackage. cacheValid is cleared
     * only when at least one launcher activity was found, so a package without one leaves the flag
     * as it was.
     */
    public void loadPackageApps(String pkgName) {
		synchronized (lock) {
			// Only scan the specified package
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(pkgName);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

			if (apps != null) {
				if (apps.size() != 0) {
					for (ResolveInfo info : apps) {
						if (!isHiddenApp(info)) { // 排除HTC filter
							final IconCache e = new IconCache();
							e.packageName = info.activityInfo.applicationInfo.packageName;
							e.systemApp = AppListParser.isSystemApp(context,e.packageName);
							String name = info.loadLabel(packageManager).toString();
							Logger.d("IconLoader", "getting name: "+" name:"+name+" and activity name:"+info.activityInfo.name );
							if (name == null)
								name = info.activityInfo.name;
							e.name = name;
							e.icon = loadScaledIcon(packageManager, info);
							e.className = info.activityInfo.name;
							if (cache != null) {
								cache.put(new ComponentName(e.packageName, e.className), e);
							}
						}
					}
					Logger.i("IconLoader", "add: " + pkgName + " and make cache invalid!");
					cacheValid = false;
				}
			}
		}
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<AppInfo> getEntries() {
		synchronized (lock) {
			return entries;
		}
	}

	/**
	 * The only place where cacheValid becomes true.
	 */
	public void setEntries(List<AppInfo> entries) {
		synchronized (lock) {
			this.entries = entries;
			setCacheValid(true);
		}
	}

	public boolean isCacheValid() {
		synchronized (lock) {
			return cacheValid;
		}
	}

	public void setCacheValid(boolean cacheValid) {
		synchronized (lock) {
			this.cacheValid = cacheValid;
		}
	}
    /** add all apps from sdcard.*/
    public void addPackages(String[] packages) {
        for (String packageName: packages) {
			Logger.d("IconLoader","adding from SD: "+packageName);
            loadPackageApps(packageName);
        }
		// Notifies through the instance ComponentFactory returns for IconLoader, passing a null
		// extra instead of a package name.
		IconLoader loader = ComponentFactory.getComponent(IconLoader.class);
		loader.notifyListeners(null, null);
    }
	/**
	 * On API 15 and above, the icon resource is loaded at the launcher's large-icon density; below
	 * that, ActivityInfo.loadIcon is used. Either result goes through scaleIcon.
	 */
	public Drawable loadScaledIcon(PackageManager manager, ResolveInfo info) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1||info==null||info.activityInfo==null)
			return scaleIcon(context, loadActivityIcon(manager, info.activityInfo) );
		else
			return scaleIcon(context, info.activityInfo.loadIcon(manager));
	}

	/**
	 * Only BitmapDrawable sources are resized, to a square of the cached size with filtering off;
	 * other drawable types are returned unchanged, and null yields null. Out of memory yields the
	 * default icon, while any other exception yields null. Example: a 48dp dimension at density 2
	 * gives 96, so a 128x100 bitmap becomes 96x96.
	 */
	public static Drawable scaleIcon(Context context, Drawable source) {
		Drawable result = null;
		if(source != null) {
			if(source instanceof BitmapDrawable) {
				// Both fields are always set together, so checking the width alone is enough.
				if(iconWidth == -1) {
					iconHeight = (int) context.getResources().getDimension(R.dimen.launcher_icon_size);
					iconWidth = iconHeight;
				}

				try {
					Bitmap originBitmap = ((BitmapDrawable) source).getBitmap();
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, iconWidth, iconHeight, false);
					result = new BitmapDrawable(context.getResources(), scaledBitmap);
				} catch(OutOfMemoryError e) {
					Logger.e("IconLoader", "OutOfMemoryError while getting scaled icon.", e);
					result = SystemAppHelper.getDefaultIcon(context);
				} catch (Exception e) {
					Logger.e("IconLoader", "Exception while getting scaled icon.", e);
				}
			} else {
				Logger.e("IconLoader", "Haven't scale source type is:" + source.getClass());
				result = source;
			}
		}

		return result;
	}
	/**
	 * Falls back to the system default app icon when the app's resources can't be found or the
	 * icon resource id is 0. getIconResource returns the activity's icon, or else the
	 * application's icon.
	 */
	private Drawable loadActivityIcon(PackageManager pm, ActivityInfo activityInfo) {
		Resources resources = null;
		try {
			ApplicationInfo appInfo = activityInfo.applicationInfo;
			resources = pm.getResourcesForApplication(appInfo);
		} catch (PackageManager.NameNotFoundException ignored) {

		}

		if (resources != null) {
			int iconId = activityInfo.getIconResource();
			if (iconId != 0) {
				return loadIconResource(resources, iconId);
			}
		}
		return getDefaultIcon();
	}
	private Drawable getDefaultIcon() {
		return loadIconResource(
				Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
	}
	/**
	 * Requests the drawable at the density ActivityManager reports for large launcher icons. A
	 * missing resource falls back to the system default icon.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private Drawable loadIconResource(Resources res, int iconId) {
		Drawable icon = null;
		try {
			icon = res.getDrawableForDensity(iconId, activityManager.getLauncherLargeIconDensity());
		} catch (Resources.NotFoundException e) {
			// ignore
		}
		return icon == null ? getDefaultIcon() : icon;
	}
    /* callback action listener */
	public void addListener(ActionCallback l) {
        // Listener list is copy-on-write, so add, remove and notify may come from different threads.
        listeners.add(l);
    }

    public void removeListener(ActionCallback l) {
        listeners.remove(l);
    }

    /**
     * Runs each listener synchronously on the calling thread; when called from LoadAllTask, that
     * is the worker thread rather than the main thread.
     */
    public void notifyListeners(Object source, String extra) {
        for (ActionCallback l : listeners) {
            l.onEvent(source, extra);
        }
    }
    /**
     * Background version of the full scan, run on the single-thread executor. It does not take the
     * lock while filling and relies on IconMap's own locking for each put. An OutOfMemoryError on
     * one icon is caught, so the scan goes on with the default icon. Listeners are notified only
     * when the query returned a list.
     */
    class LoadAllTask implements Runnable {

		private LoadAllTask() {
		}
		@Override
		public void run() {
			// Load all applications.
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0); //ResolveInfo是一个组件信息 Common set of information about an activity that may be resolved against an intent.

			if (apps != null) {
				for (ResolveInfo info : apps) {
					if (!isHiddenApp(info)) {
						final IconCache e = new IconCache();

						// Populate the package name
						e.packageName = info.activityInfo.applicationInfo.packageName;
						String label = info.loadLabel(packageManager).toString();
						Logger.d("IconLoader", "getting name: "+" name:"+ label +" and activity name:"+info.activityInfo.name );
						e.systemApp = AppListParser.isSystemApp(context,e.packageName);
						if (label == null)
							label = info.activityInfo.name;
						e.name = label;
						try {
							e.icon = loadScaledIcon(packageManager, info);
						} catch (OutOfMemoryError err) {// fall back to the default icon and keep filling the cache
							e.icon = SystemAppHelper.getDefaultIcon(context);
						}

						e.className = info.activityInfo.name;
						cache.put(new ComponentName(e.packageName, e.className), e);
					}
				}
				Logger.d("IconLoader", "done load apps");
				// Cleared after filling, so any AppInfo list set earlier is marked as out of date.
				setCacheValid(false);
				IconLoader loader = ComponentFactory.getComponent(IconLoader.class);
				loader.notifyListeners(null, null);
			}
		}
    }
}
