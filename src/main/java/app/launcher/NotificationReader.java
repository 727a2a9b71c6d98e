/*
 * Reads one cached notice file, chosen by alert category, and merges its live messages into one
 * item for display. The constructor maps the category to the matching attribute's fileName, then
 * loadMessage reads the bytes from the cache directory and parses them with Wire. It joins the
 * content of every unexpired message that was not already displayed, the display check applying
 * only when checkCount is on. getContent exposes the merged text, and getMessages the full parsed
 * list used by NotificationLoader.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.community.content.domain.CommunicationMsgItem;
import com.zenvolio.mobilemd.community.content.domain.CommunicationMsgList;
import com.squareup.wire.Wire;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class NotificationReader {

  /**
   * Merged result; null when nothing could be read or no message qualified.
   */
  private CommunicationMsgItem message = null;
  /**
   * All parsed items, unfiltered; stays null when the file is missing, unparsable or holds no
   * items.
   */
  private List<CommunicationMsgItem> messages;
  private Context context;
  private String fileName;

  public NotificationReader(Context context, Alert.AlertCategory category, boolean checkCount) {
    this.context = context;
    if (Alert.AlertCategory.INDIVIDUAL_MOBIE_REMIND == category) {
      fileName = DeviceNoticeAttribute.fileName;
    } else if (Alert.AlertCategory.CARRIER_MOBIE_REMIND == category) {
      fileName = CarrierNoticeAttribute.fileName;
    } else if (Alert.AlertCategory.MOBIE_GRAMS_DIALOG == category) {
      fileName = GeneralNoticeAttribute.fileName;
    } else {
      // Any other category, including the null passed by SocialShareNotificationLoader, reads the
      // social share file.
      fileName = SocialShareNoticeAttribute.fileName;
    }
    message = loadMessage(checkCount);
  }

  public List<CommunicationMsgItem> getMessages() {
    return messages;
  }

  public String getContent() {
    // Returns "" rather than null when nothing was merged.
    return message == null ? "" : message.messageContent;
  }

  private CommunicationMsgItem loadMessage(boolean checkCount) {
    byte[] contentBytes = readCacheBytes();
    try {
      Wire wire = WireProvider.getWire();
      if (contentBytes != null) {
        CommunicationMsgList list = wire.parseFrom(contentBytes, CommunicationMsgList.class);

        long currentTime = Calendar.getInstance().getTimeInMillis();
        NotificationDisplayDao dao = NotificationDisplayDao.getInstance();
        CommunicationMsgItem.Builder builder = new CommunicationMsgItem.Builder();
        if (list != null && list.communicationMsgItem != null && list.communicationMsgItem.size() > 0) {
          messages = list.communicationMsgItem;
          StringBuffer buffer = new StringBuffer();
          for (CommunicationMsgItem item : list.communicationMsgItem) {
            // A missing expiry means the message never expires.
            long expiredTime = Long.MAX_VALUE;
            if (item.expiredTime != null) {
              expiredTime = item.expiredTime;
            }

            if (currentTime < expiredTime) {
              // With checkCount on, a message already recorded is skipped, and each included one
              // is recorded at once during this read, so a later checked read leaves it out.
              if (checkCount && dao.hasDisplayed(item.messageSkey.intValue())) {
                Logger.d("NotificationReader", "Has been displayed.  Don't show: " + item.messageContent);
              } else {
                // A divider goes before every included message but the first; the expiry of the
                // last included message becomes the merged expiry.
                if (buffer.length() > 0) {
                  buffer.append("\n--------------------\n\n");   //to append divider
                }
                // Example: unexpired contents "x" then "y" merge to
                // "x\n\n--------------------\n\ny\n".
                buffer.append(item.messageContent).append("\n");
                builder.expiredTime(expiredTime);
                if (checkCount) {
                  dao.markDisplayed(item.messageSkey.intValue());
                }
              }
            } else {
              Logger.i("NotificationReader", "message expired: " + item.toString());
            }
          }
          String resultContent = buffer.toString();
          if (!StringUtils.isEmpty(resultContent)) {
            builder.messageContent(resultContent);
            // The merged item takes the key of the first item in the file, even when that item was
            // expired or skipped.
            builder.messageSkey(list.communicationMsgItem.get(0).messageSkey);

            return builder.build();
          }
        }
      }
    } catch (IllegalStateException e1) {
      // Any parse or read failure is logged and ends in null, as does an absent file or an empty
      // merge.
      Logger.e("NotificationReader", "IllegalStateException: cannot parse wire byte content", e1);
    } catch (IOException e2) {
      Logger.e("NotificationReader", "IOException: cannot parse wire byte content", e2);
    } catch (Exception e) {
      Logger.e("NotificationReader", "cannot parse wire byte content: ", e);
    }

    return null;
  }

  private String getCacheDirectory() {
    // Uses the external files directory when the external cache directory is available, otherwise
    // internal storage; the attribute's fileName is resolved under it.
    return context.getExternalCacheDir() != null
        ? context.getExternalFilesDir(null).getPath() : context.getFilesDir().getPath();
  }

  private byte[] readCacheBytes() {
    byte[] bytes = null;
    if (!StringUtils.isEmpty(fileName)) {
      Closer closeables = Closer.create();
      // up to four attempts; only an OutOfMemoryError waits before the next one
      for (int i = 0; i < 4; i++) {
        try {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          File file = new File(getCacheDirectory(), fileName);
          // A missing file ends the attempts with bytes still null.
          if (file.exists()) {
            FileInputStream isr;
            isr = new FileInputStream(file);
            closeables.register(isr);
            ByteStreams.copy(isr, bos);
            bytes = bos.toByteArray();
          }
          break;
        } catch (Exception e) {
          // Other exceptions are logged and the next attempt starts at once; after four failures
          // bytes stays null.
          Logger.e("NotificationReader", "while reading bytes cache", e);
        } catch (OutOfMemoryError e) {
          Logger.e("NotificationReader", "Have to wait and retry " + (i + 1) + " , for exception:", e);
          try {
            Thread.sleep(1000l);
          } catch (InterruptedException e1) {
          }
        } finally {
          try {
            // The same Closer closes the stream opened in each attempt.
            closeables.close();
          } catch (IOException e) {
            Logger.e("NotificationReader", "unable to close.", e);
          }
        }
      }
    }

    return bytes;
  }
}
