/*
 * Base for the notice loaders: load runs fetchNotifications only when shouldLoad agrees.
 * Subclasses read their cached notice file through NotificationReader and pass it to
 * handleMessages. handleMessages turns each message item into a RemoteMessageBean, joining list
 * fields with '|' and registering a recommended app when an icon is present. It then hands the
 * whole batch to RemoteMessageProcessor.
 */
package app.launcher;

import android.graphics.drawable.BitmapDrawable;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.community.content.domain.CommunicationMsgItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class NotificationLoader {

  /**
   * Set by each subclass constructor; shouldLoad reads through it before the fetch.
   */
  protected CommunityFileDownloader fileLoader;

  public void load() {
    if (shouldLoad()) {
      fetchNotifications();
    }
  }

  protected boolean shouldLoad() {
    fileLoader.readString();
    // Default gate that skips while a download is in progress; the carrier, grams, individual and
    // social share loaders override it to return true.
    return !fileLoader.isFetching();
  }

  protected abstract void fetchNotifications();

  protected void handleMessages(NotificationReader reader) {
    List<RemoteMessageBean> rmbList = new ArrayList<>();
    RemoteMessageBean rmb;
    // getMessages holds the full parsed list, including expired and already displayed items left
    // out of the merged content; callers only reach here after non-blank content, which implies
    // the list was set.
    List<CommunicationMsgItem> msgList = reader.getMessages();
    for (CommunicationMsgItem msg : msgList) {
      rmb = new RemoteMessageBean();
      rmb.setMessageId(msg.messageSkey.intValue());

      if (msg.expiredTime == null) {
        // Without an expiry, type M messages (case-insensitive) are skipped and all others get the
        // default expiry below.
        if (OnBoardType.M.name().equalsIgnoreCase(msg.messageType)) {
          Logger.w("VPLNotificationLoader", "ignore mobie gram:" + msg.messageContent);
          continue;
        }
        rmb.setExpireTime(System.currentTimeMillis() + 604_800_000l);// 7 days
      } else {
        rmb.setExpireTime(msg.expiredTime);
      }
      StringBuilder builder = new StringBuilder();
      if (msg.followupActionList != null
          && msg.followupActionList.followupAction != null
          && msg.followupActionList.followupAction.size() > 0) {
        Iterator<String> actions = msg.followupActionList.followupAction.iterator();
        while (actions.hasNext()) {
          builder.append(actions.next()).append('|');
        }
        // Drops the trailing separator: actions "open" and "close" build "open|close|" and store
        // "open|close"; a lone empty action gives "|", which is not stored.
        if (builder.length() > 1) {
          rmb.setActions(builder.substring(0, builder.length() - 1));
        }

      }
      final String APP_PATH_PREFIX = "=";
      String iconClassName = "";
      if (msg.additionalParamList != null &&
          msg.additionalParamList.additionalParam != null
          && msg.additionalParamList.additionalParam.size() > 0) {
        builder.setLength(0);
        Iterator<String> params = msg.additionalParamList.additionalParam.iterator();
        while (params.hasNext()) {
          builder.append(params.next()).append('|');
        }
        if (builder.length() > 1) {
          rmb.setAdditionalParameter(builder.substring(0, builder.length()-1));
        }

        // The icon class name is the text after the last '=' in the joined parameters, minus the
        // trailing '|': "a=b" and "app=x.Y" build "a=b|app=x.Y|", giving "x.Y".
        int startIndex = builder.lastIndexOf(APP_PATH_PREFIX);
        if (startIndex != -1) {
          startIndex += APP_PATH_PREFIX.length();
          iconClassName = builder.substring(startIndex, builder.length() - 1);
        }
      }

      if (msg.triggerConditionList != null && msg.triggerConditionList.triggerCondition != null
          && msg.triggerConditionList.triggerCondition.size() > 0) {
        builder.setLength(0);
        Iterator<String> conditions = msg.triggerConditionList.triggerCondition.iterator();
        while (conditions.hasNext()) {
          builder.append(conditions.next()).append('|');
        }
        if (builder.length() > 1) {
          rmb.setConditions(builder.substring(0, builder.length()-1));
        }
      }

      rmb.setDisplayMethod(msg.displayMethod);
      rmb.setEvent(msg.triggerEvent);
      rmb.setMessageType(msg.messageType);
      rmb.setMessageTitle(msg.messageTitle);
      rmb.setMessageContent(msg.messageContent);

      if (msg.recAppIcon != null) {
        try {
          // Any failure building the app or its icon is logged, and the message is still added.
          ComponentFactory.getComponent(OnBoardManager.class).setCoolApp(new AppInfo(msg.recAppName,
              iconClassName, new BitmapDrawable(ApplicationMobileMD.getAppContext().getResources(),
              new ByteArrayInputStream(msg.recAppIcon.toByteArray()))));
        } catch (Exception e) {
          Logger.e("VPLNotificationLoader", "Got exception while creating app", e);
        }
      }

      // Every loader except the social share one labels its beans MOBIE_GRAMS_DIALOG, whatever
      // category its reader used.
      if (!(this instanceof SocialShareNotificationLoader)) {
        rmb.setAlertCategory(Alert.AlertCategory.MOBIE_GRAMS_DIALOG);
      }
      rmbList.add(rmb);

    }

    RemoteMessageProcessor processor = new RemoteMessageProcessor();
    processor.processMessages(rmbList);
  }
}
