/*
 * Records which notification contents have been shown, in a notification_display table of the
 * WidgetService store. The holder class creates the single instance on the first getInstance call.
 * NotificationReader calls hasDisplayed and markDisplayed when its display check is on.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

final class NotificationDisplayDao {

  /**
   * Taken once, when the singleton is built.
   */
  private DatabaseWrapper database = ComponentFactory.getComponent(WidgetService.class).getStore();

  private NotificationDisplayDao() {
  }

  static class SingletonHolder {
    private static final NotificationDisplayDao instance = new NotificationDisplayDao();
  }

  public static NotificationDisplayDao getInstance() {
    return SingletonHolder.instance;
  }

  public boolean hasDisplayed(int contentSkey) {
    Cursor cursor = null;
    try {
      String contentQuery = "SELECT has_displayed FROM notification_display  " +
          "WHERE content_skey = '" + contentSkey + "' ";
      cursor = database.rawQuery(contentQuery, null);
      if (cursor != null && cursor.moveToFirst()) {
        int temp = cursor.getInt(0);
        // Only a first row whose has_displayed is 1 counts; no row, another value or any exception
        // yields false.
        return temp == 1;
      }
    } catch (Exception e) {
      Logger.e("NotificationDataAccess", "Exception while retrieving...", e);
    } finally {
      CursorUtils.closeQuietly(cursor);
    }

    return false;
  }

  public void markDisplayed(int contentSkey) {
    ContentValues cv = new ContentValues();
    cv.put("content_skey", contentSkey);
    cv.put("has_displayed", 1);
    // The code treats -1 as a failed insert; the failure is only logged, so hasDisplayed may keep
    // answering false for that key.
    long id = database.insert("notification_display", null, cv);
    if (id == -1) {
      Logger.e("NotificationDataAccess", "failed to insert notification record.");
    } else {
      Logger.d("NotificationDataAccess", "inserted notification record.");
    }
  }

}
