/*
 * Loads per-device notices: the downloader targets DeviceNoticeAttribute, and fetchNotifications
 * reads the cached file as INDIVIDUAL_MOBIE_REMIND without display tracking.
 */
package app.launcher;

import android.content.Context;

/**
 * {@link IndividualNotificationLoader} is responsible for loading individual
 * user faced notifications
 */
public class IndividualNotificationLoader extends NotificationLoader {

  private Context context;

  public IndividualNotificationLoader(Context context) {
    this.context = context;
    this.fileLoader =
        new CommunityFileDownloader(context,
            new LocalFileAttributeImpl(new DeviceNoticeAttribute(context)));
  }

  @Override
  protected boolean shouldLoad() {
    fileLoader.readString();
    // Unlike the base class, always returns true, so fetchNotifications runs whether or not a
    // download is in progress.
    return true;
  }

  @Override
  protected void fetchNotifications() {
    NotificationReader reader = new NotificationReader(context, Alert.AlertCategory.INDIVIDUAL_MOBIE_REMIND,
        false);
    // Blank merged content (no file, unparsable data or no unexpired message) stops here, before
    // handleMessages.
    if (reader.getContent() == null || reader.getContent().trim().isEmpty()) {
      return;
    }
    handleMessages(reader);
  }
}
