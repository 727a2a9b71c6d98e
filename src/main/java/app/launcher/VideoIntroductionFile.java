/*
 * Maps a video id to the URL and local file name of that introduction's data; for id "7" the name
 * is "videoIntroductions/7" and the URL ends in "videoIntroductions/7.dat?t=" plus the current
 * time.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

/**
 * Locates the community file of a video introduction.
 */
public class VideoIntroductionFile extends BaseCommunitySource {

    private String videoId;

    public VideoIntroductionFile(Context context, String id) {
        super(context);
        this.videoId = id;
    }

    @Override
    public String getUrl() {
        String url = super.getCommunityInfoUrl() + File.separator + "videoIntroductions";
        return url + File.separator + videoId + ".dat?t=" + System.currentTimeMillis();
    }

    @Override
    public String getFileName() {
        return "videoIntroductions" + File.separator + videoId;
    }

}
