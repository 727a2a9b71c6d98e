/*
 * Supplies the remote URL, local cache name and refresh interval for the carrier-specific notice
 * file. getUrl first looks up a carrier path in the operator notice content (readCarrierUri). If
 * none is found, it falls back to the SIM's operator code plus ".dat". NotificationReader finds
 * the downloaded copy through the public fileName.
 */
package app.launcher;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.common.base.Charsets;
import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.io.File;

public class CarrierNoticeAttribute implements CommunityFileSource {

  /**
   * Relative path under the cache directory. NotificationReader uses this same constant for
   * CARRIER_MOBIE_REMIND, so both sides must agree.
   */
  public final static String fileName = "notice" + File.separator + "carrier_notification.txt";
  private Context context;

  public CarrierNoticeAttribute(Context context) {
    this.context = context;
  }

  @Override
  public long getDownloadInterval() {
    MobileMDPrefs prefs = MobileMDPrefs.init(context);
    // Falls back to 3600 when the preference is unset.
    return prefs.getInt(
        Settings2.SettingKey.serviceNoticeDownloadInterval.name(),
        3600);
  }

  @Override
  public String getUrl() {
    String filePath = readCarrierUri();
    if (filePath == null) {
      Logger.w("CarrierNotificationFileAttribute",
          "have not get configured operator name, so try to get local sim carrier name!");
      // Example: SIM operator "12345" becomes the path "12345.dat"; if StringUtils.isEmpty rejects
      // the operator string, getUrl returns null.
      filePath = getSimOperatorName();
      if (StringUtils.isEmpty(filePath)) {
        return null;
      }

      filePath += ".dat";
    }
    MobileMDPrefs pref = MobileMDPrefs.init(context);
    String url =
        pref.getStringOrDefault(
            Settings2.SettingKey.communityInfoURL.name(), "")
            + "/message/";
    // A path taken from the operator notice is used as is, without the ".dat" suffix; the t
    // parameter is the current time in milliseconds, so each call yields a distinct URL.
    return url + filePath + "?t=" + System.currentTimeMillis();
  }

  @Override
  public String getFileName() {
    return fileName;
  }

  private String getSimOperatorName() {
    TelephonyManager tm = (TelephonyManager) ApplicationMobileMD.getAppContext().getSystemService(
        Context.TELEPHONY_SERVICE);
    return tm.getSimOperator();
  }

  private String readCarrierUri() {
    String URI = null;
    CommunityFileDownloader loader = new CommunityFileDownloader(context,
        new OperatorNoticeAttribute());
    // Reads the operator notice through its own downloader; a null result or no matching carrier
    // value leaves URI null, which sends getUrl to the SIM fallback.
    byte[] content = loader.readBytes();
    if (content == null) {
      Logger.e("CarrierNotificationFileAttribute", "can not find carrier related notice infor.");
    } else {
      String contentStr = new String(content, Charsets.UTF_8);
      String noticeContent = AppInfoManager.findCarrierValue(context, contentStr);
      if (StringUtils.isEmpty(noticeContent)) {
        Logger.e("CarrierNotificationFileAttribute", "can not get URI from notice infor file.");
      } else {
        URI = noticeContent;
      }
    }
    return URI;
  }
}
