/*
 * Maps an app id to the URL and local file name of the icon data for its recommended apps, each
 * URL carrying the current time in milliseconds as its t parameter.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

/**
 * Locates the community file with the icon info of recommended apps.
 */
public class AppRecommendIconFile extends BaseCommunitySource{
	
	private String appId;
	public AppRecommendIconFile(Context context,String appId) {
		super(context);
		this.appId= appId;
	}

	@Override
	public String getUrl() {
		String url=super.getCommunityInfoUrl()+File.separator+"appRecomms"+File.separator+appId;
		return url+File.separator+"icon.apps.recommendation.dat?t="+System.currentTimeMillis();
	}

	@Override
	public String getFileName() {
		return "appRecomms"+File.separator+appId+"_icon";
	}

}
