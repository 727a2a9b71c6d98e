/*
 * Pairs a group descriptor with the list of apps shown for it. The setters store the given list
 * and descriptor as they are, and the wallpaper is worked out on each call from the descriptor's
 * background string.
 */
package app.launcher;

import android.net.Uri;

import java.util.List;

public class AppGroup {
	private List<AppInfo> apps;
	private AppGroupDescriptor descriptor;

	public List<AppInfo> getApps() {
		return apps;
	}

	public void setApps(final List<AppInfo> apps) {
		this.apps = apps;
	}

	public AppGroupDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(AppGroupDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * The descriptor's background image, or null when there is none.
	 */
	public Uri getWallpaper() {
		if (descriptor == null || descriptor.getBgUri() == null) {
			return null;
		}
		return Uri.parse(descriptor.getBgUri());
	}

	@Override
	public String toString() {
		return "AppGroup [groupDescriptor=" + descriptor + ", apps=" + apps
				+ " ]";
	}

}
