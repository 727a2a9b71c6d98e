/*
 * Scheduled task that reads the community info JSON through a CommunityFileDownloader backed by a
 * DeviceCommunityInfoSource, parses it into a CommunityGroupInfo with FeedbackJsonWriter, and
 * saves the result through CommunityGroupInfoDataAccess. run returns true only when that save
 * finishes without throwing; a null read, a parse failure or any other exception yields false.
 */
package com.zenvolio.mobilemd.community;

import android.content.Context;

import com.zenvolio.mobilemd.community.domain.CommunityGroupInfo;

import app.launcher.CommunityFileDownloader;
import app.launcher.CommunityGroupInfoDataAccess;
import app.launcher.DeviceCommunityInfoSource;
import com.google.gson.JsonParseException;
import app.launcher.FeedbackJsonWriter;
import app.launcher.Logger;
import app.launcher.ScheduledTask;

public class CommunityFileProcessorTask implements ScheduledTask {

    /**
     * Holds the string from the latest read and is replaced on every run that gets that far, even
     * if the parse or save then fails.
     */
    private String communityInfoJson;

    @Override
    public boolean run(Context context) {
        try {
            CommunityFileDownloader downloader = new CommunityFileDownloader(context,
                    new DeviceCommunityInfoSource(context));
            communityInfoJson = downloader.readString();
            if (communityInfoJson == null) {
                return false;
            }

            CommunityGroupInfo communityInfo;
            try {
                communityInfo = new FeedbackJsonWriter().fromJson(communityInfoJson, CommunityGroupInfo.class);
            } catch (JsonParseException jse) {
                Logger.e("CommunityFileProcessorTask", "JsonSyntaxException: cannot parse gson file, deleting cache file: "
                        + downloader.getSource().getFileName());
                // Only a parse failure clears the cache before returning false; other exceptions,
                // caught below, leave it in place.
                downloader.deleteCache();
                return false;
            }
            new CommunityGroupInfoDataAccess().save(communityInfo);
        } catch (Exception e) {
            Logger.i("CommunityFileProcessorTask", "Exception while processing community info file: " + e.getMessage());
            return false;
        }

        return true;
    }

}
