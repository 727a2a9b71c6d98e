/*
 * Describes the per-device notice file: its URL is the community base plus "/message/", the device
 * ID and ".dat", with a millisecond timestamp query; the local copy is
 * notice/device_notification.txt, which NotificationReader opens for INDIVIDUAL_MOBIE_REMIND.
 */
package app.launcher;

import android.content.Context;

import java.io.File;

public class DeviceNoticeAttribute implements CommunityFileSource {

  public final static String fileName = "notice" + File.separator + "device_notification.txt";
  private Context context;

  public DeviceNoticeAttribute(Context context) {
    this.context = context;
  }

  @Override public String getUrl() {
    MobileMDPrefs pref = MobileMDPrefs.init(context);
    String url =
        pref.getStringOrDefault(
            Settings2.SettingKey.communityInfoURL.name(), "")
            + "/message/";

    return url + DeviceInfoUtil.getDeviceId(context) + ".dat?t=" + System.currentTimeMillis();
  }

  @Override public String getFileName() {
    return fileName;
  }

  @Override public long getDownloadInterval() {
    MobileMDPrefs prefs = MobileMDPrefs.init(context);
    // 3600 when the preference is unset, the same key and default as the carrier and general
    // notices.
    return prefs.getInt(
        Settings2.SettingKey.serviceNoticeDownloadInterval.name(),
        3600);
  }
}
