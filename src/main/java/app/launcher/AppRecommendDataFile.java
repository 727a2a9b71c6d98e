/*
 * Maps an app id and category to the URL and local file name of that category's recommended-app
 * list.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

/**
 * Locates the community file listing the recommended apps of a category.
 */
public class AppRecommendDataFile extends BaseCommunitySource{
	
	private String appId;
	private String category;
	public AppRecommendDataFile(Context context,String appId,String category) {
		super(context);
		this.appId = appId;
		this.category = category;
	}

	@Override
	public String getUrl() {
		String url = super.getCommunityInfoUrl()+File.separator+"appRecomms"+File.separator+category;
		return url+File.separator+appId+".dat?t="+System.currentTimeMillis();
	}

	@Override
	public String getFileName() {
		// For category "games" and appId "42" this gives "appRecomms/games_42", while the URL
		// nests the id as "appRecomms/games/42.dat".
		return "appRecomms"+File.separator+category+"_"+appId;
	}

}
