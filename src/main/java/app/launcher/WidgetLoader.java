/*
 * Handles package add, update and removal for app widgets, and builds WidgetPreview objects (a
 * preview bitmap plus cell spans) for widget providers. With useCache false, its initial value,
 * which nothing in this class changes, the package calls go straight to LauncherModel. An update
 * deletes placed widgets whose provider the package no longer offers, a removal deletes all of the
 * package's placed widgets, and an add announces each provider. The cached path keeps previews per
 * package, keyed by provider ComponentName. Deletions reach registered WidgetListeners through
 * onSizeChanged, and announced providers through onProviderChanged.
 */
package app.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WidgetLoader {

	static final SingletonFactory<WidgetLoader> FACTORY = new SingletonFactory() {
		@Override
		protected Object createInstance(Context context) {
			return build(context);
		}

		protected WidgetLoader build(Context context) {
			return new WidgetLoader(context);
		}
	};

	/**
	 * Cell size in pixels, set by the caller; the smaller side bounds a scaled preview image.
	 * While either side is 0, scaling that image yields null, because a zero-size bitmap cannot be
	 * created and scaleDrawable catches the exception.
	 */
	private int cellWidth;
	private int cellHeight;
	private final Object lock = new Object();
	/**
	 * Maps package name to a provider-to-preview map; it is read and written only on the useCache
	 * path.
	 */
	private Map<String, Map<ComponentName, WidgetPreview>> cache = new HashMap<String, Map<ComponentName, WidgetPreview>>();

	private volatile boolean cacheReady = false;

	private Context context;

	private List<WidgetListener> listeners = new ArrayList<WidgetListener>();

	private boolean useCache = false;


	private WidgetLoader(Context context) {
		this.context = context;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	public synchronized void addListener(WidgetListener l) {
		Logger.d("WidgetLoader", "register");
		listeners.add(l);
	}

	public synchronized void removeListener(WidgetListener l) {
		Logger.d("WidgetLoader", "unregister");
		listeners.remove(l);
	}

	/**
	 * Called once per deleted widget with its id and page.
	 */
	public void notifySizeChanged(int id, int page) {
		for (WidgetListener l : listeners) {
			l.onSizeChanged(id, page);
		}
	}

	public void notifyProviderAdded(AppWidgetProviderInfo provider) {
		for (WidgetListener l : listeners) {
			l.onProviderChanged(provider);
		}

	}

	/**
	 * Deletes the widgets of the updated package whose providers no longer exist.
	 *
	 * @param pkg the updated package
	 */
	public void updateWidgetsFor(String pkg) {
		Logger.d("WidgetLoader", "update widget for " + pkg);
		LauncherModel model = LauncherModel.getInstance(context);
		// Widgets of this package that are currently placed, according to the model.
		List<WidgetInfo> infos = model.getWidgetsByPackage(pkg);
		if (infos != null && infos.size() != 0) {
			// judge whether need to update widget or not
			// created flatten component object
			Set<String> providers = new HashSet<String>();
			// Providers are compared by flattened ComponentName string. Example: if the package
			// now offers providers A and B and a placed widget uses C, that widget is removed from
			// its page and listeners get onSizeChanged(id, page). If no providers are found, every
			// placed widget of the package is removed.
			List<AppWidgetProviderInfo> array = LauncherUtils
					.findWidgetProviders(context, pkg);
			if (array != null && array.size() > 0) {
				for (AppWidgetProviderInfo info : array) {
					providers.add(info.provider.flattenToString());
				}
			}

			// delete every widget whose provider is no longer offered by the package.
			for (WidgetInfo inf : infos) {
				String linkedString = inf.provider.flattenToString();
				if (!providers.contains(linkedString)) {
					// delete widget
					int id = inf.widgetId;
					int page = inf.screen;
					Logger.d("WidgetLoader", "trigger to delete widget for " + id + " in page " + page);
					LauncherModel.getInstance(context).removeWidget(page, id);
					notifySizeChanged(id, page);
				}
			}

		} else {
			Logger.d("WidgetLoader", "do not need to update widget, since no existed in DB!");
		}

	}

	/**
	 * Unconditional counterpart of updateWidgetsFor: every placed widget of the package is removed
	 * from the model and reported, one at a time.
	 */
	public void removeWidgetsFor(String pkg) {
		Logger.d("WidgetLoader", "remove Widget for " + pkg);
		LauncherModel model = LauncherModel.getInstance(context);
		List<WidgetInfo> infos = model.getWidgetsByPackage(pkg);
		if (infos != null && infos.size() != 0) {
			// delete all widgets whose package is removed.
			for (WidgetInfo inf : infos) {
				int id = inf.widgetId;
				int page = inf.screen;
				Logger.d("WidgetLoader", "trigger to delete widget for " + id + " in page " + page);
				LauncherModel.getInstance(context).removeWidget(page, id);
				notifySizeChanged(id, page);
			}
		} else {
			Logger.d("WidgetLoader", "do not need to remove widget, since no existed in DB!");
		}
	}

	/**
	 * Changes nothing in the model; it only passes each provider of the package to listeners.
	 */
	public void addPredefinedWidgets(String pkg) {
		Logger.d("WidgetLoader", "add pre-defined Widget for " + pkg);
		List<AppWidgetProviderInfo> providers = LauncherUtils
				.findWidgetProviders(context, pkg);
		if (providers != null && providers.size() != 0) {
			for (AppWidgetProviderInfo provider1 : providers) {
				notifyProviderAdded(provider1);
			}
		} else {
			Logger.i("WidgetLoader", "the added package " + pkg + " has no widgets!");
		}
	}

	/**
	 * With the cache off, this just calls updateWidgetsFor. With it on, the package must already
	 * have a cache entry, otherwise it logs and returns. If the package now reports no providers,
	 * the whole entry is dropped.
	 */
	public void updatePackageCache(String pkg) {
		if (!useCache) {
			updateWidgetsFor(pkg);
		} else {
			Logger.d("WidgetLoader", "update Cache for " + pkg);

			synchronized (lock) {
				if (cache == null) {
					return;
				}
				Map<ComponentName, WidgetPreview> maps = cache
						.get(pkg);
				if (maps == null) {
					Logger.w("WidgetLoader", "not cache for " + pkg);
					return;
				}

				List<AppWidgetProviderInfo> array = LauncherUtils
						.findWidgetProviders(context, pkg);
				if (array != null && array.size() != 0) {

					for (AppWidgetProviderInfo info : array) {
						ComponentName p = info.provider;
						String linkedString = p.flattenToString();

						WidgetPreview item = maps
								.get(p);
						if (item != null) {
							List<WidgetInfo> infos = LauncherModel.getInstance(context).getWidgetsByProvider(linkedString);
							if (infos != null && infos.size() > 0) {
								for (WidgetInfo inf : infos) {
									int id = inf.widgetId;
									int page = inf.screen;
									Logger.d("WidgetLoader", "trigger to update widget for " + id + " in page " + page);
								}
							}

						}
						maps.clear();
						maps.put(p, createWidgetInfo(info));
					}
				} else {
					Logger.i("WidgetLoader", "the updated package " + pkg + " has removed all widgets, so clean cache now!");
					cache.remove(pkg);

				}
			}

		}
	}

	/**
	 * With the cache off, this delegates to removeWidgetsFor. With it on, placed widgets are
	 * looked up for every provider in the package's cache entry and deleted, then the entry is
	 * dropped; a package without an entry deletes nothing.
	 */
	public void removePackageCache(String pkg) {
		if (!useCache) {
			removeWidgetsFor(pkg);
		} else {
			Logger.d("WidgetLoader", "remove Cache for " + pkg);

			synchronized (lock) {
				if (cache == null) {
					return;
				}
				Map<ComponentName, WidgetPreview> maps = cache
						.get(pkg);
				if (maps == null) {
					Logger.w("WidgetLoader", "not cache for " + pkg);
					return;
				}

				for (ComponentName key : maps.keySet()) {
					String linkedString = key.flattenToString();

					// delete all widgets bound to this provider.
					List<WidgetInfo> infos = LauncherModel.getInstance(context)
							.getWidgetsByProvider(linkedString);
					if (infos != null && infos.size() > 0) {
						for (WidgetInfo inf : infos) {
							int id = inf.widgetId;
							int page = inf.screen;
							Logger.d("WidgetLoader", "trigger to delete widget for " + id + " in page " + page);
							LauncherModel.getInstance(context).removeWidget(page, id);
							notifySizeChanged(id, page);
						}
					}
				}

				cache.remove(pkg);
			}
		}
	}

	/**
	 * On the cached path, any existing entry is replaced with fresh previews for each provider,
	 * and each provider is announced. A package with no providers ends up with no entry.
	 */
	public void addPackageCache(String pkg) {
		if (!useCache) {
			addPredefinedWidgets(pkg);
		} else {
			Logger.d("WidgetLoader", "add Cache for " + pkg);

			synchronized (lock) {
				if (cache == null) {
					return;
				}
				Map<ComponentName, WidgetPreview> maps = cache
						.get(pkg);
				if (maps != null) {
					cache.remove(pkg);
				}

				List<AppWidgetProviderInfo> array = LauncherUtils
						.findWidgetProviders(context, pkg);
				if (array != null && array.size() != 0) {
					maps = new HashMap<ComponentName, WidgetPreview>();

					for (AppWidgetProviderInfo info : array) {
						maps.put(info.provider, createWidgetInfo(info));
						notifyProviderAdded(info);
					}

					cache.put(pkg, maps);
				} else {
					Logger.i("WidgetLoader", "the added package " + pkg + " has no widgets!");
				}
			}

		}
	}

	/**
	 * Builds a preview directly when caching is off. Otherwise it returns the cached preview for
	 * the provider, creating and storing it, and the package map if needed, on first request.
	 */
	public WidgetPreview getWidgetInfo(AppWidgetProviderInfo info) {
		WidgetPreview result = null;

		ComponentName provider = info.provider;
		String pkg = provider.getPackageName();

		if (!useCache) {
			result = createWidgetInfo(info);
		} else {

			Map<ComponentName, WidgetPreview> cachedAll = cache
					.get(pkg);
			if (cachedAll != null) {
				Logger.v("WidgetLoader", "Found " + pkg + " in cachedAll");
				result = cachedAll.get(provider);

				if (result == null) {
					result = createWidgetInfo(info);
					cachedAll.put(provider, result);
				}

			} else {
				cachedAll = new HashMap<ComponentName, WidgetPreview>();

				result = createWidgetInfo(info);

				cachedAll.put(provider, result);
				cache.put(pkg, cachedAll);
			}
		}

		return result;
	}

	/**
	 * Tries WidgetPreviewCache first with the computed spans. On a miss, it loads the provider's
	 * preview image, or the app icon scaled to launcher_icon_size, and then saves whatever bitmap
	 * resulted back to WidgetPreviewCache.
	 */
	private WidgetPreview createWidgetInfo(AppWidgetProviderInfo info) {

		int[] spans = WidgetUtils.getWidgetSpan(context, info);
		WidgetPreview item;
		Bitmap preview;
		preview = WidgetPreviewCache.getInstance().loadPreview(info, spans);

		if (preview != null) {
			item = new WidgetPreview(null, info,
					preview, spans);
		} else {
			try {
				final PackageManager packageManager = context.getPackageManager();
				if (packageManager != null) {
					final String packageName = info.provider.getPackageName();
					Drawable drawable = null;
					try {
						// getDrawable returns null when the preview image id can't be found, which
						// leads to the app-icon fallback below.
						drawable = packageManager.getDrawable(packageName, info.previewImage, null);
					} catch(OutOfMemoryError ex){
						Logger.w("WidgetLoader","No enough memory to load: " + packageName + " widget preview image.");
					}
					// If no preview image is available, use the icon of the app instead
					if(drawable == null) {
						// Throws NameNotFoundException for an unknown package; the outer catch
						// logs it and leaves preview as it was.
						Drawable icon = packageManager.getApplicationIcon(packageName);
						int widgetSize = (int) context.getResources().getDimension(R.dimen.launcher_icon_size);
						Bitmap scaledPreview = scaleDrawable(icon, widgetSize);
						preview = scaledPreview;
					} else {
						// scale the preview to fit the shorter cell side
						Bitmap b = scaleDrawable(drawable, Math.min(cellWidth, cellHeight));
						preview = b;
					}
				}
			} catch (Exception e) {
				Logger.w("WidgetLoader", "get icon exception. for " + info.toString(), e);
			}


			// save to cache
			WidgetPreviewCache.getInstance().savePreview(info, preview, spans);

			item = new WidgetPreview(null, info, preview, spans);
		}

		return item;
	}

	/**
	 * Fits a bitmap into a width by width square, keeping its aspect ratio, with filtering on;
	 * non-bitmap drawables and failures yield null. Example: a 200x100 source with width 80 has
	 * ratio 2.0 and becomes 80x40, while a 100x200 source has ratio 0.5 and becomes 40x80.
	 */
	public static Bitmap scaleDrawable(Drawable source, int width) {
		Bitmap result = null;
		if(source == null) return null;
		if(source instanceof BitmapDrawable) {
			// keep the aspect ratio of the drawable
			int drawableWidth = source.getIntrinsicWidth();
			int drawableHeight = source.getIntrinsicHeight();
			float aspectRatio = (float)drawableWidth / (float)drawableHeight;
			int scaledWidth = width;
			int scaledHeight = width;
			if(aspectRatio > 1) {
				scaledHeight = (int)((float)scaledWidth/aspectRatio);
			} else {
				scaledWidth = (int)((float)scaledHeight*aspectRatio);
			}
			Logger.v("WidgetLoader", "scaledWidget: " + scaledWidth + " scaledHeight: " + scaledHeight + " " + width);
			try {
				Bitmap originBitmap = ((BitmapDrawable) source).getBitmap();
				result = Bitmap.createScaledBitmap(originBitmap, scaledWidth, scaledHeight, true);
			} catch(OutOfMemoryError e) {
				Logger.e("WidgetLoader", "OutOfMemoryError while getting scaled icon.", e);
			} catch (Exception e) {
				Logger.e("WidgetLoader", "Exception while getting scaled icon.", e);
			}
		} else {
			Logger.e("WidgetLoader", "Haven't scale source type is:" + source.getClass());
		}

		return result;
	}

	/**
	 * onSizeChanged receives the id and page of a deleted widget; onProviderChanged receives each
	 * provider announced for an added package.
	 */
	public interface WidgetListener {
		void onSizeChanged(int id, int page);

		void onProviderChanged(AppWidgetProviderInfo info);
	}
	
}
