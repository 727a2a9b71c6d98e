/*
 * Loads social share notices through a downloader bound to SocialShareNoticeAttribute and hands
 * the cached messages to handleMessages, which does not set their alert category for this loader.
 */
package app.launcher;

import android.content.Context;

/**
 * {@link SocialShareNotificationLoader} is responsible for loading social share notifications
 */
public class SocialShareNotificationLoader extends NotificationLoader {

  private Context context;

  public SocialShareNotificationLoader(Context context) {
    this.context = context;
    this.fileLoader =
        new CommunityFileDownloader(context,
            new LocalFileAttributeImpl(new SocialShareNoticeAttribute(context)));
  }

  @Override
  protected boolean shouldLoad() {
    fileLoader.readString();
    return true;
  }

  @Override
  protected void fetchNotifications() {
    // A null category makes NotificationReader open the social share file.
    NotificationReader reader = new NotificationReader(context, null, false);
    if (reader.getContent() == null || reader.getContent().trim().isEmpty()) {
      return;
    }
    handleMessages(reader);
  }
}
