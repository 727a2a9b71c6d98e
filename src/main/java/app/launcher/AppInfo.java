/*
 * Carries what the launcher shows or sorts for one app, from label, icon and launch intent to
 * badge count and sort order. It also holds the storage size, last-used date and type fields that
 * the two usage constructors fill. getAppName and getAppPackageName add fallbacks over the plain
 * getters, while equals and hashCode depend only on the package name.
 */
package app.launcher;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Date;

/**
 * Holds one launchable app entry; identity is the package name alone, so two entries with
 * different labels or icons but the same package compare equal.
 * It also holds the storage/usage details of one app. Name and package fall back to
 * applicationInfo, but nothing shown here ever sets that field, so it stays null.
 */
public class AppInfo {

	private String label;
	private String packageName;
	private Drawable icon;
	private Intent launchIntent;
	private boolean selected;
	private String category;

	private String summary;
	private int sortOrder;

	private String tag;

	private int badgeCount = 0;

	private long internalStorageSize;
	private int appType;

	private Date lastUsed;

	private int isIgnored;
	private boolean isSystemApp;
    private ApplicationInfo applicationInfo;

    public Date getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(Date lastUsed) {
        this.lastUsed = lastUsed;
    }

	public AppInfo() {
		super();
	}

	public AppInfo(final String label, final Drawable icon) {
		super();
		this.label = label;
		this.icon = icon;
	}

	public AppInfo(final String label, final String packageName,
			final Drawable icon) {
		super();
		this.label = label;
		this.packageName = packageName;
		this.icon = icon;
	}

	public AppInfo(String label, String packageName, Drawable icon, String tag) {
		this.label = label;
		this.packageName = packageName;
		this.icon = icon;
		this.tag = tag;
	}

	/**
	 * Storage-oriented constructor: it sets appType and isIgnored to 0 explicitly and goes through
	 * setIcon, leaving tag, intent and lastUsed null.
	 */
	public AppInfo(Drawable icon, String appName, String appPackageName,
			long internalStorageSize) {
		super();
		this.setIcon(icon);
		this.label = appName;
		this.packageName = appPackageName;
		this.internalStorageSize = internalStorageSize;
		this.appType = 0;

		this.isIgnored = 0;

	}

    /**
     * Usage-oriented constructor that takes a last-used date and an explicit app type; the icon
     * stays null.
     */
    public AppInfo(String appName, String appPackageName, Date lastUsed, int appType) {
        super();

        this.label = appName;
        this.packageName = appPackageName;
        this.lastUsed = lastUsed;
        this.appType = appType;
        this.isIgnored = 0;
    }

	/**
	 * Uses SystemAppHelper's label for this package only as a check. When that lookup gives null,
	 * the method logs an error and, if label is also null, tries applicationInfo.name. In every
	 * other case the stored label is returned, not the looked-up one.
	 */
	public String getAppName() {
        if (SystemAppHelper.getAppLabel(ApplicationMobileMD.getAppContext(), getAppPackageName()) == null) {
            Logger.e("AppInfo","could not obtain locale specific app name so use whatever AppData have");

            if(label == null) {
                if(applicationInfo != null) return applicationInfo.name;
            }
        }
        return label;
	}

	/**
	 * Unlike getPackageName, this falls back to applicationInfo.packageName when the field is
	 * null. equals and hashCode call getPackageName, so they ignore this fallback.
	 */
	public String getAppPackageName() {

        if (packageName == null) {
            if (applicationInfo != null) return applicationInfo.packageName;
        }
        return packageName;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public void setIcon(final Drawable icon) {
		this.icon = icon;
	}

	public void setPackageName(final String packageName) {
		this.packageName = packageName;
	}

	public Intent getLaunchIntent() {
		return launchIntent;
	}

	public void setLaunchIntent(final Intent launchIntent) {
		this.launchIntent = launchIntent;
	}

	@Override
	public String toString() {
		// Prints "null(null)" for an entry built with the no-argument constructor.
		return this.label + "(" + this.packageName + ")";
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AppInfo)) {
			return false;
		}
		// An entry with no package name, e.g. after the two-argument constructor, equals only
		// another entry with no package name.
		if (this.getPackageName() == null) {
			return ((AppInfo) other).getPackageName() == null;
		}
		// The comparison ignores case, so "com.Example" and "com.example" are equal. A null
		// package on the other side gives false, because equalsIgnoreCase(null) returns false.
		return this.getPackageName().equalsIgnoreCase(
				((AppInfo) other).getPackageName());
	}

	@Override
	public int hashCode() {
		// Entries without a package name all hash to 0.
		return this.getPackageName() == null ? 0 : this.getPackageName().hashCode();
	}
}
