/*
 * Loads carrier notices: the downloader is bound to the carrier notice source, and
 * fetchNotifications reads the merged cached content and passes its messages to handleMessages.
 */
package app.launcher;

import android.content.Context;

public class CarrierNotificationLoader extends NotificationLoader {
  private Context context;

  public CarrierNotificationLoader(Context context) {
    this.context = context;
    this.fileLoader =
        new CommunityFileDownloader(context,
            new LocalFileAttributeImpl(new CarrierNoticeAttribute(context)));
  }

  @Override protected boolean shouldLoad() {
    fileLoader.readString();
    // Always true, so fetching runs even while the downloader is still fetching.
    return true;
  }

  @Override protected void fetchNotifications() {
    NotificationReader reader = new NotificationReader(context, Alert.AlertCategory.CARRIER_MOBIE_REMIND,
        false);
    if (reader.getContent() == null || reader.getContent().trim().isEmpty()) {
      return;
    }
    handleMessages(reader);
  }
}
