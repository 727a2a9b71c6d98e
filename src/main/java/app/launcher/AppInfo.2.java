package app.launcher;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Date;

/**
 * Holds the details of one app. Name and package fall back to applicationInfo, but nothing shown
 * here ever sets that field, so it stays null.
 */
public class AppInfo {
	private Drawable icon;
	private String appName;

	private String appPackageName;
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


	public AppInfo(){

	}


	public AppInfo(Drawable icon, String appName, String appPackageName,
			long internalStorageSize) {
		super();
		this.setIcon(icon);
		this.appName = appName;
		this.appPackageName = appPackageName;
		this.internalStorageSize = internalStorageSize;
		this.appType = 0;

		this.isIgnored = 0;

	}

    public AppInfo(String appName, String appPackageName, Date lastUsed, int appType) {
        super();

        this.appName = appName;
        this.appPackageName = appPackageName;
        this.lastUsed = lastUsed;
        this.appType = appType;
        this.isIgnored = 0;
    }

	public String getAppName() {
        // The label lookup is only used to decide whether to log; the stored appName is returned
        // either way.
        if (PackageUtils.getAppLabel(ApplicationMobileMD.getAppContext(), getAppPackageName()) == null) {
            Logger.e3("AppInfo","could not obtain locale specific app name so use whatever AppData have");

            if(appName == null) {
                if(applicationInfo != null) return applicationInfo.name;
            }
        }
        return appName;
	}


	public void setIcon(Drawable icon) {
		this.icon = icon;
	}


	public String getAppPackageName() {

        if (appPackageName == null) {
            if (applicationInfo != null) return applicationInfo.packageName;
        }
        return appPackageName;
	}



	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	@Override
	public String toString() {
		return "AppInfo [icon=" + icon + ", appName=" + appName + ", appPackageName="
			     + appPackageName
			     + ", internalStorageSize="
				+ internalStorageSize + ", appType=" + appType + ", isIgnored="
				+ isIgnored + ", isSystemApp=" + isSystemApp + "]";
	}


	@Override
	public boolean equals(Object object) {
		// Any other type throws ClassCastException and null throws NullPointerException. Equality
		// goes by package name, but hashCode is identity-based, so equal instances can end up in
		// different hash buckets.
		AppInfo s2 = (AppInfo) object;
		return this.getAppPackageName().equals(s2.getAppPackageName());
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
