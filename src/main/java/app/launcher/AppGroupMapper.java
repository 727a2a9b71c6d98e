/*
 * Maps collection names to local icon resource names, background asset URIs and localized title
 * strings, using static lookup tables filled once when the class loads. The static lookups need no
 * instance; the context held by an instance is used only for title localization and icon loading.
 * The tables have different keys: location keys such as "0-Home" and "Default" exist only for
 * backgrounds, and "Productive" has a background and a title but no icon name.
 */
package app.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.launcher.AppGroupDescriptor.GroupType;

import com.zenvolio.mobilemd.R;

import java.util.HashMap;
import java.util.Map;

public final class AppGroupMapper {

	private Context context;

	// local icon for active collection
	private static final Map<String, String> iconNames = new HashMap<String, String>(
			4);
	static {
		iconNames.put("Chilling", "ic_coll_chilling");
		iconNames.put("Going Out", "ic_coll_goingout");
		iconNames.put("Catching Up", "ic_coll_social");
		iconNames.put("My Favorites", "ic_coll_top_apps");
		iconNames.put("Auto", "ic_coll_transportation");
	}

	private static Map<String, String> backgroundUris = new HashMap<String, String>(
			4);
	static {
		backgroundUris.put("Auto",
				"file:///android_asset/bg/bg_location_car.jpg");
		backgroundUris.put("My Favorites",
				"file:///android_asset/bg/bg_1_my_favorite.jpg");
		backgroundUris.put("Chilling",
				"file:///android_asset/bg/bg_collection_chilling.jpg");
		backgroundUris.put("Productive",
				"file:///android_asset/bg/bg_collection_productive.jpg");
		backgroundUris.put("Going Out",
				"file:///android_asset/bg/bg_collection_goingout.jpg");
		backgroundUris.put("Catching Up",
				"file:///android_asset/bg/bg_collection_catchingup.jpg");

		backgroundUris.put("Default",
				"file:///android_asset/bg/bg_default.jpg");

		backgroundUris.put("0-Home",
				"file:///android_asset/bg/bg_1_location_home.jpg");
		backgroundUris.put("1-Work",
				"file:///android_asset/bg/bg_1_location_work.jpg");
		backgroundUris.put("2-Car",
				"file:///android_asset/bg/bg_location_car.jpg");
		backgroundUris.put("3-Out",
				"file:///android_asset/bg/bg_1_location_out.jpg");
	}

	private static Map<String, Integer> titleResIds = new HashMap<String, Integer>();

	static {
		titleResIds.put("Auto", R.string.location_auto);
		titleResIds.put("My Favorites", R.string.top_apps);
		titleResIds.put("Chilling", R.string.chilling);
		titleResIds.put("Productive", R.string.productive);
		titleResIds.put("Going Out", R.string.going_out);
		titleResIds.put("Catching Up", R.string.catching_up);
	}

	public AppGroupMapper(Context context) {
		super();
		this.context = context;
	}

	public static String getIconName(String collectionId) {
		return iconNames.get(collectionId);
	}

	public static String getBackgroundUri(String name) {
		return backgroundUris.get(name);
	}

	public static String getDefaultBackgroundUri() {
		return backgroundUris.get("Default");
	}

	/**
	 * For TopApps the name is ignored and the "My Favorites" background is returned. Any other
	 * type asks the RecommZoneManager component for its carrier group and returns that
	 * descriptor's background only when its name matches ignoring case; otherwise the result is
	 * null. name must be non-null whenever a carrier group with a descriptor exists, because
	 * equalsIgnoreCase is called on it.
	 */
	public static String getBackgroundFor(String name, GroupType type) {
		String result = null;
		if (type == GroupType.TopApps) {
			result = getBackgroundUri("My Favorites");
		} else {
			RecommZoneManager coll = ComponentFactory
					.getComponent(RecommZoneManager.class);
			AppGroup carrierGroup = coll.getCarrierGroup();
			if (carrierGroup != null && carrierGroup.getDescriptor() != null) {
				AppGroupDescriptor desc = carrierGroup.getDescriptor();
				if (desc != null && name.equalsIgnoreCase(desc.getGroupName())) {
					result = desc.getBgUri();
				}
			}
		}
		return result;
	}

	/**
	 * Falls back to the name itself. For example, "Chilling" resolves to the R.string.chilling
	 * text through the context, while an unmapped name such as "Default" is returned unchanged.
	 */
	public String getLocalizedTitle(final String name) {
		String result = name;
		final Integer resId = titleResIds.get(name);
		if (resId != null) {
			result = context.getString(resId);
		}

		return result;
	}

	/**
	 * A null or empty name gives the default collection icon.
	 */
	public Drawable getIconDrawable(String iconName) {
		Integer iconId = R.drawable.ic_coll_stuff;

		if (!StringUtils.isEmpty(iconName)) {
			// A name containing the app's package name is treated as a file path.
			// Drawable.createFromPath's result is returned directly, with no default fallback, so
			// it can be null.
			if (iconName.contains(context.getPackageName())) {
				return Drawable.createFromPath(iconName);
			}
			// Unknown names fall back to the default icon; as in loadIconDrawable, a returned 0
			// is also treated as missing.
			iconId = ResourceUtil.getResourceId(context, iconName, "drawable");
			if (iconId == null || iconId == 0) {
				iconId = R.drawable.ic_coll_stuff;
			}
		}
		return context.getResources().getDrawable(iconId);
	}

	/**
	 * The same resource lookup as getIconDrawable, but usable without an instance and without the
	 * file-path branch; it logs a warning before falling back to the default icon.
	 */
	public static Drawable loadIconDrawable(Context context, String iconName) {
		Integer iconId = R.drawable.ic_coll_stuff;
		if (!StringUtils.isEmpty(iconName)) {
			iconId = ResourceUtil.getResourceId(context, iconName, "drawable");
			if (iconId == null || iconId == 0) {
				Logger.w("AppGroupMapper",
						"can not find collection icon resource for " + iconName
								+ ", so use default one!");
				iconId = R.drawable.ic_coll_stuff;
			}
		}
		return context.getResources().getDrawable(iconId);
	}

}
