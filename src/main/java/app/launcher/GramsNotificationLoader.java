/*
 * Loads general notices through a downloader bound to GeneralNoticeAttribute, then reads the
 * cached file as MOBIE_GRAMS_DIALOG and forwards the messages when the merged content is not
 * blank.
 */
package app.launcher;

import android.content.Context;

public class GramsNotificationLoader extends NotificationLoader {
  private Context context;

  public GramsNotificationLoader(Context context) {
    this.context = context;
    this.fileLoader =
        new CommunityFileDownloader(context,
            new LocalFileAttributeImpl(new GeneralNoticeAttribute(context)));
  }

  @Override
  protected boolean shouldLoad() {
    fileLoader.readString();
    // Ignores isFetching and always allows the fetch.
    return true;
  }

  @Override
  protected void fetchNotifications() {
    NotificationReader reader = new NotificationReader(context, Alert.AlertCategory.MOBIE_GRAMS_DIALOG,
        false);
    if (reader.getContent() == null || reader.getContent().trim().isEmpty()) {
      return;
    }
    handleMessages(reader);
  }
}
