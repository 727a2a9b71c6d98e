/*
 * Gives the fixed URL and local file name of the icon data for video introductions; only the t
 * parameter, the current time in milliseconds, changes between calls.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

/**
 * Locates the community file with the icon info of video introductions.
 */
public class VideoIconFile extends BaseCommunitySource {

    public VideoIconFile(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        String url = super.getCommunityInfoUrl() + File.separator + "videoIntroductions" + File.separator;
        return url + File.separator + "icon.video.introductions.dat?t=" + System.currentTimeMillis();
    }

    @Override
    public String getFileName() {
        return "videoIntroductions" + File.separator + "icon";
    }

}
