/*
 * Describes the social share message file. The same relative path, message/social_share.dat, is
 * both the local cache name and the path under the community base URL, with a millisecond
 * timestamp query.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

public class SocialShareNoticeAttribute implements CommunityFileSource {

  public final static String fileName = "message" + File.separator + "social_share.dat";
  private Context context;

  public SocialShareNoticeAttribute(Context context) {
    this.context = context;
  }

  @Override public String getUrl() {
    MobileMDPrefs pref = MobileMDPrefs.init(context);
    String url =
        pref.getStringOrDefault(
            Settings2.SettingKey.communityInfoURL.name(), "") + "/";

    return url + fileName + "?t=" + System.currentTimeMillis();
  }

  @Override public String getFileName() {
    return fileName;
  }

  @Override public long getDownloadInterval() {
    MobileMDPrefs prefs = MobileMDPrefs.init(context);
    // 86400 when the preference is unset.
    return prefs.getInt(
        Settings2.SettingKey.socialShareMessageDownloadInterval.name(),
        86400);
  }
}
