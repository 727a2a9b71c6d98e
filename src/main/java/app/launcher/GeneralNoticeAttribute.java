/*
 * Describes the notice file for all devices: a fixed "mobiegram.dat" under the community base's
 * "/message/" path, cached as notice/all_notification.txt, which NotificationReader opens for
 * MOBIE_GRAMS_DIALOG.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

public class GeneralNoticeAttribute implements CommunityFileSource {

  public final static String fileName = "notice" + File.separator + "all_notification.txt";
  private Context context;

  public GeneralNoticeAttribute(Context context) {
    this.context = context;
  }

  @Override public String getUrl() {
    MobileMDPrefs pref = MobileMDPrefs.init(context);
    String url =
        pref.getStringOrDefault(
            Settings2.SettingKey.communityInfoURL.name(), "")
            + "/message/";

    // The t parameter is the current time in milliseconds, making every URL distinct.
    return url + "mobiegram.dat?t=" + System.currentTimeMillis();
  }

  @Override public String getFileName() {
    return fileName;
  }

  @Override public long getDownloadInterval() {
    MobileMDPrefs prefs = MobileMDPrefs.init(context);
    return prefs.getInt(
        Settings2.SettingKey.serviceNoticeDownloadInterval.name(),
        3600);
  }
}
