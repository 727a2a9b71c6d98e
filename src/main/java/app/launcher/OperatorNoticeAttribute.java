/*
 * Describes the operator notice file that CarrierNoticeAttribute reads to find a carrier path. It
 * is cached as notice/operator_notice_info.txt and refreshed at the operatorBannerDownloadInterval
 * preference, 86400 when unset.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.io.File;

public class OperatorNoticeAttribute implements CommunityFileSource {

  static private Context context = ApplicationMobileMD.getAppContext();
  /**
   * Built once at class load from the communityInfoURL preference, so later changes to that
   * preference do not reach getUrl.
   */
  final static private String noticeUrl =
      MobileMDPrefs.init(context).getStringOrDefault(Settings2.SettingKey.communityInfoURL.name(), "")
          + "/notice/operator_notice_info.txt";

  @Override
  public String getUrl() {
    return noticeUrl + "?t=" + System.currentTimeMillis();
  }

  @Override
  public String getFileName() {
    return "notice" + File.separator + "operator_notice_info.txt";
  }

  @Override
  public long getDownloadInterval() {
    MobileMDPrefs prefs = MobileMDPrefs.init(context);
    return prefs.getInt(
        Settings2.SettingKey.operatorBannerDownloadInterval.name(), 86400);
  }
}
