/*
 * Maps a zone name to the URL and local file name of its recommended wallpapers; zone "work" gives
 * "recommzone/work_wallpaper" and a URL ending in
 * "recommzone/work/wallpaper.recomm.expressions.dat?t=" plus the current time.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

/**
 * Locates the community file listing the recommended wallpapers of a zone.
 */
public class WallpaperRecommendFile  extends BaseCommunitySource {

	private String zoneName;

	public WallpaperRecommendFile(Context context,String zoneName) {
		super(context);
		this.zoneName = zoneName;
	}

	@Override
	public String getUrl() {
		String url = super.getCommunityInfoUrl() + File.separator + "recommzone"
				+ File.separator + zoneName;
		return url + File.separator + "wallpaper.recomm.expressions.dat?t="
				+ System.currentTimeMillis();
	}

	@Override
	public String getFileName() {
		return "recommzone" + File.separator + zoneName
				+ "_wallpaper";
	}

}
