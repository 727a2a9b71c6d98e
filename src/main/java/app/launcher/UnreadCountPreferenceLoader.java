package app.launcher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import com.zenvolio.mobilemd.ui.UnreadCountSettingsActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fills the unread count screen with one check box per installed app whose unread count can be
 * shown. The boxes are stored as "unread_count_" + package in the default preferences, on by
 * default.
 */
public class UnreadCountPreferenceLoader {
	/**
	 * Public so code that reads a choice builds the same key, e.g.
	 * "unread_count_com.example.mail".
	 */
	public static final String KEY_PREFIX = "unread_count_";

	private final UnreadCountSettingsActivity activity;
	private final PreferenceScreen screen;

	public UnreadCountPreferenceLoader(UnreadCountSettingsActivity activity, PreferenceScreen screen) {
		this.activity = activity;
		this.screen = screen;
	}

	/**
	 * Boxes are added in the order the package manager returns launcher activities, and each call
	 * adds them again.
	 */
	public void load() {
		PackageManager pm = activity.getPackageManager();
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(launcherIntent, 0);
		AppMessageModel messageModel = ComponentFactory.getComponent(AppMessageModel.class);
		// an app with several launcher activities gets one box
		Set<String> added = new HashSet<String>();
		for (ResolveInfo info : apps) {
			String packageName = info.activityInfo.packageName;
			if (added.contains(packageName) || !messageModel.isPackageSupported(packageName)) {
				continue;
			}
			added.add(packageName);
			CheckBoxPreference pref = new CheckBoxPreference(activity);
			pref.setKey(KEY_PREFIX + packageName);
			// For a package with several launcher activities, the title is the label of the first
			// one returned.
			pref.setTitle(info.loadLabel(pm));
			// A box the user never changed reads as checked.
			pref.setDefaultValue(true);
			screen.addPreference(pref);
		}
		Logger.d("UnreadCountPreferenceLoader", "unread count apps: " + added.size());
	}
}
