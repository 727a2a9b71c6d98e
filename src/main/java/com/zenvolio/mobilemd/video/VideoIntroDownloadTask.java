/*
 * Scheduled task that fetches the VideoIntroDataManager component and asks it to load its video
 * data, returning true when loading succeeds.
 */
package com.zenvolio.mobilemd.video;

import android.content.Context;

import app.launcher.ComponentFactory;
import app.launcher.Logger;
import app.launcher.ScheduledTask;
import app.launcher.VideoIntroDataManager;

public class VideoIntroDownloadTask implements ScheduledTask {
    @Override
    public boolean run(Context context) {
        boolean result = true;

        Logger.v("VideoIntroDownloadTask", "begin down load Video How To information.");

        try {
            VideoIntroDataManager dataAccess = ComponentFactory.getComponent(VideoIntroDataManager.class);
            dataAccess.loadVideoData();
        } catch (Exception ex) {
            // Any exception from the lookup or the load is logged and turned into a false result
            // rather than thrown.
            result = false;
            Logger.d("VideoIntroDownloadTask", "VideoIntroDownloadTask failed");
        }
        return result;
    }
}
