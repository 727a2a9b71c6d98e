/*
 * Describes the APN configuration zip as a community file source: a fixed file name, a download
 * URL built from a stored base setting, and a zero download interval.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.ApplicationMobileMD;

public class ApnConfigFile implements CommunityFileSource {
    private static Context appContext = ApplicationMobileMD.getAppContext();

    private static final String downloadUrl =
            MobileMDPrefs.init(appContext).getStringOrDefault(Settings2.SettingKey.communityInfoURL.name(), "") + "/carriers/apns_conf.zip";

    @Override
    public String getUrl() {
        // Adding the current time in milliseconds gives every call a distinct query string, e.g.
        // <base>/carriers/apns_conf.zip?t=1700000000000.
        return downloadUrl + "?t=" + System.currentTimeMillis();
    }

    @Override
    public String getFileName() {
        return "apns_conf.zip";
    }

    @Override
    public long getDownloadInterval() {
        return 0L;
    }
}
