/*
 * Helpers for app groups and for the auto-mode grid screen. Removing a protected group type writes
 * a boolean under the group type's string form plus "_isRemoved" in the default shared
 * preferences. markGroupRemoved, isGroupRemoved and clearGroupRemoved read and write that same
 * key. getAppGroup looks a group up in the CollectionRepository and falls back to
 * RecommZoneManager for the protected types. bindAutoModeGrids fills the views grid_0 to grid_3
 * from a sparse array of apps, with different click behaviour in edit mode, and updateGridBadge
 * puts a count badge on one of those grids.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.launcher.AppGroupDescriptor.GroupType;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.AutoModeSettingActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllAppsActivity;
import com.zenvolio.mobilemd.ui2.menu.badge.BadgeView;

import java.util.HashSet;
import java.util.Set;

public final class AppGroupUtil {

	/**
	 * Group types that are never deleted outright; the static block fills it once with TopApps and
	 * PreDefined, and isDeletable reads it.
	 */
	public static Set<GroupType> protectedGroups = new HashSet();

	static {
		protectedGroups.add(GroupType.TopApps);
		protectedGroups.add(GroupType.PreDefined);
	}

	/**
	 * Returns true for any type not in protectedGroups, so TopApps and PreDefined give false and
	 * every other type gives true.
	 */
	private static boolean isDeletable(GroupType groupType) {
		return !protectedGroups.contains(groupType) ? true : false;
	}

	/**
	 *
	 * Marks the specified group as removed in shared preferences if its type is not deletable.
	 *
	 * @param context The parameter, {@code context}, is a valid Android context
	 * @param collection parameter, {@code collection}, is the target app group want to remove. <br>
	 * @return False if the group is not deletable, true otherwise.
	 */
	public static boolean removeAppGroup(Context context, AppGroupDescriptor collection) {
		// For a deletable type nothing is written to preferences and true is returned.
		boolean result = true;

		if (!AppGroupUtil.isDeletable(collection.getGroupType())) {
			//can't delete cards, so let's put mark into preferences
			Logger.v("AppGroupUtil", "current app group is not deletable, so we mark it a flag in shared preferences: " + collection);
			// The flag is stored under the type's string form plus "_isRemoved", the same key
			// isGroupRemoved reads; apply() commits the change asynchronously.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(collection.getGroupType() + "_isRemoved",
					true).apply();
			result = false;
		}

		return result;
	}

	public static void markGroupRemoved(Context context, GroupType groupType) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(groupType + "_isRemoved",
				true).apply();
	}

	/**
	 * Falls back to false when the key was never written, so a group counts as present until it is
	 * marked.
	 */
	public static boolean isGroupRemoved(Context context, GroupType groupType) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(groupType + "_isRemoved", false);
	}

	/**
	 * Writes false rather than deleting the key; isGroupRemoved treats both the same.
	 */
	public static void clearGroupRemoved(Context context, GroupType groupType) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(groupType + "_isRemoved",
				false).apply();
	}

	/**
	 * return the app group for the specified {@link GroupType}.
	 * 
	 * @param groupType the specified GroupType which expected to return the corresponding app group.
	 * @return a valid app group object, null if it doesn't exist.
	 */
	public static AppGroup getAppGroup(GroupType groupType) {
		CollectionRepository storage = ComponentFactory.getComponent(CollectionRepository.class);
		AppGroup appGroup = storage.findCollectionByType(groupType);

		if (null == appGroup) {
			Logger.w("AppGroupUtil", "couldn't get current app group for : " + groupType
					+ ", use the default one!");
			// Only TopApps and PreDefined have a fallback, so any other type with no stored group
			// returns null after the warning.
			switch (groupType) {
			case TopApps:
				appGroup = ComponentFactory.getComponent(RecommZoneManager.class).getFavoritesGroup();
				break;
			case PreDefined:
				appGroup = ComponentFactory.getComponent(RecommZoneManager.class).getCarrierGroup();
				break;
			default:
				Logger.w("AppGroupUtil", "this is wrong place to get app group, please use collection cache directly!");
			}
		}
		return appGroup;
	}

	/*
	 * auto mode related util methods starting from below
	 */

	public static void bindAutoModeGrids(final Activity activity, SparseArray<AppInfo> autoModeGrids, boolean isEditMode, final AutoModeSettingActivity.ItemSelectListener listener) {
    	// Walks slots 0 to 3 and stops at the first grid view it cannot find, leaving later slots
    	// as they were.
    	for (int index = 0; index < 4; index++) {
    		// The view id is resolved by name at runtime, e.g. index 2 looks up the id named
    		// "grid_2" in this app's package.
    		ViewGroup grid = (ViewGroup)activity.findViewById(
    				activity.getResources().getIdentifier("grid_" + index, "id", 
    						activity.getPackageName())
    				);
    		
    		if (null == grid) {
    			Logger.v("AppGroupUtil", "can not found the grid...");
    			break;
    		}
    		
    		ImageView image = (ImageView)grid.findViewById(R.id.image);
    		final AppInfo appInfo = autoModeGrids.get(index);
    		
    		// Builds a new Drawable from the icon's constant state for the bitmap; when there is
    		// no app or icon the ImageView keeps whatever it showed before.
    		Drawable iconDrawable = (appInfo != null && appInfo.getIcon() != null)
    				? appInfo.getIcon().getConstantState().newDrawable()
   					: null;
    		int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.auto_mode_icon_size);
    		
    		if (iconDrawable != null) {
    			image.setImageBitmap(IconRenderer.createIconBitmap(iconDrawable, iconSize, 1.0f));
    		}
    		
    		// Filled slots are clickable only outside edit mode; the empty-slot branch in edit
    		// mode turns clicking back on.
    		grid.setClickable((appInfo != null) && (!isEditMode));

			// Passing null otherwise removes any listener left from an earlier bind, so an empty
			// or editing slot does not launch a stale app.
			grid.setOnClickListener((appInfo != null && !isEditMode) ? new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EventLogger.logEvent(Analytics.ActivityType.MobieAutoActivity, Analytics.ActionType.LAUNCH_APP,
							appInfo.getPackageName());

					LauncherUtils.launchApp(activity, appInfo);

					final ImageView image = (ImageView)view.findViewById(R.id.image);
					image.clearAnimation();
				}
			} : null);
    		
    		// In edit mode a filled slot shows a delete button that reports its slot index to the
    		// listener, and an empty slot shows an add image that opens the app picker.
    		if (isEditMode) {
				grid.setBackgroundResource(0);

    			if (appInfo != null) {
    				View delete = grid.findViewById(R.id.delete);
    				delete.setVisibility(View.VISIBLE);
    				// A final copy of the loop index is needed so the anonymous listener can
    				// capture it.
    				final int thisIndex = index;
    				delete.setOnClickListener(new View.OnClickListener() {
    					
    				    @Override
    				    public void onClick(View v) {
    				    	if (listener != null) {
    				    		listener.onIndexSelected(thisIndex);
    				    	}
    				    }
    				});
    			}else{
					grid.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
					// The last slot, index 3, gets the larger add icon; slots 0 to 2 get the
					// normal one.
					image.setImageResource(index == 3 ?
							R.drawable.ic_auto_mode_add_big: R.drawable.ic_auto_mode_add);
					grid.setClickable(true);
					grid.setBackgroundResource(R.drawable.customized_button);
					final int thisIndex = index;
					grid.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// Takes the simple class name, e.g. "a.b.AutoModeSettingActivity"
							// gives "AutoModeSettingActivity", as the analytics activity type;
							// valueOf throws IllegalArgumentException if no constant has that
							// name.
							String[] activityNameSegases = activity.getClass().getName().split("\\.");
							String activityName = activityNameSegases[activityNameSegases.length - 1];
							EventLogger.logEvent(Analytics.ActivityType.valueOf(activityName), Analytics.ActionType.COLLECTION_ADD_APP_CLICKED);

							// The extras tell AllAppsActivity to add into the Auto group at this
							// slot; the result comes back to the hosting activity's
							// onActivityResult with request code 6.
							Intent intent = new Intent(activity, AllAppsActivity.class);
							intent.putExtra("groupName",
									"Auto");
							intent.putExtra("groupType",
									GroupType.Auto.getCode());
							intent.putExtra("source",
									"collectionCardPage");
							intent.putExtra("index",
									thisIndex);
							activity.startActivityForResult(intent, 6);
						}
					});
				}
    		} else {
				grid.setBackgroundResource(R.drawable.auto_gradient);
				// Outside edit mode, a slot whose app is no longer installed or is disabled
				// becomes INVISIBLE and keeps its space; empty slots and usable apps stay visible.
				grid.setVisibility(appInfo != null
						&& (!AppListParser.isAppInstalled(activity, appInfo.getPackageName()) || !AppListParser
						.isAppEnabled(activity, appInfo.getPackageName()))
						? View.INVISIBLE : View.VISIBLE);
    		}
    	}
    }
    
    /**
     * Finds grid_<index> the same way bindAutoModeGrids does; a count of zero or less hides the
     * badge with GONE, any positive count is shown.
     */
    public static void updateGridBadge(final Activity activity, int count, int index) {
    	ViewGroup grid = (ViewGroup)activity.findViewById(
				activity.getResources().getIdentifier("grid_" + index, "id", 
						activity.getPackageName())
				);
		
		if (null == grid) {
			Logger.v("AppGroupUtil", "can not found new more grid...");
			return;
		}
		
		BadgeView badge = (BadgeView)grid.findViewById(R.id.badge);
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		if (count > 0) {
			badge.setCount(count);
		}
    }
}
