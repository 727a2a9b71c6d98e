/*
 * Turns one alert change into a post, a cancel, or neither on the system notification tray, always
 * using the alert's display window as the notification id. sendNotification picks the branch from
 * the action, the priority and the number of alerts AlertManager holds at that priority. Those
 * counts are only current once the manager's list has been reloaded. buildNotification builds the
 * tray entry from priority, resolved text and the stored sound preference. buildPendingIntent
 * supplies the tap action that opens AlertsActivity.
 */
package app.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.AlertsActivity;

import app.launcher.Alert.AlertCategory;
import app.launcher.AlertManager.AlertAction;
import app.launcher.AlertManager.SoundPreference;

/**
 * A component used for sending alert notifications to the Android
 * notification tray.
 */
public final class NotificationSender {

    public void sendNotification(Alert notification, AlertAction action) {
        if (notification == null) {
            Logger.e("NotificationSender", "alert is null!");
            // Logs first, then rejects a null alert with an exception instead of returning
            // quietly.
            throw new NullPointerException();
        }

        boolean needToPush = true;

        String state = null;

        // An Update only reaches the tray for priority 1; any other priority returns without
        // posting or logging the send.
        if (action == AlertAction.Update
                && notification.getPriority() != 1) {
            Logger.i("NotificationSender", "does not need to update notification for "
                    + action + ":" + notification.getPriority());
            needToPush = false;
        }

        if (needToPush) {
            AlertManager alertManager = ComponentFactory.getComponent(AlertManager.class);
            Context ctx = ApplicationMobileMD.getAppContext();

            android.app.NotificationManager mgr = (android.app.NotificationManager)
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Adding a priority-3 alert always posts, whatever else is queued.
            if (action == AlertAction.Add
                    && notification.getPriority() == 3) {
                //always create notification
                mgr.notify(notification.getDisplayWindow(), buildNotification(ctx, notification, action));
                state = "sending";

            } else if (alertManager.getAlertsByPriority(notification.getPriority()).size() == 0
                    && notification.getPriority() <= 2
                    || action == AlertAction.Remove && notification.getPriority() != 2
                    || action == AlertAction.RemoveTray) {

                // The && terms bind before the || terms, so this branch runs in three cases: no
                // alerts remain at a priority of 2 or less, a Remove of any priority other than 2,
                // or any RemoveTray. For example, a Remove of a priority-2 alert while others of
                // that priority remain skips the cancel.
                state = "cancelling";
                mgr.cancel(notification.getDisplayWindow());
            } else {
                // Only Add posts here; a priority-1 Update that lands in this branch is logged as
                // "sending" but the tray is left unchanged.
                if (action == AlertAction.Add) {
                    mgr.notify(notification.getDisplayWindow(), buildNotification(ctx, notification, action));
                }

                state = "sending";

            }

            // If the summary names ADDRESS_LEARNING_CONFIRM, everything after the first "state="
            // is replaced before logging. So "...state=abc" is logged as "...state=<hidden>".
            String sig = notification.getSummary();
            if (sig.contains(AlertCategory.ADDRESS_LEARNING_CONFIRM.name())) {
                String[] parts = sig.split("state=");
                sig = parts[0] + "state=<hidden>";
            }

            Logger.i("NotificationSender", state + " notification=" + sig + " | " + action);
        }
    }

    /**
     * Build the Notification to be send to the notification window.
     */
    private Notification buildNotification(Context context,
                                           Alert notification, AlertAction action) {
        int titleStringRes = R.string.notification_tray_title;

        boolean ongoing = false;
        PendingIntent contentIntent = null;

        // Priority 1 is ongoing and uses the concern title. Priorities 2, 3 and any other value
        // keep the default title and are auto-cancelled on tap.
        switch (notification.getPriority()) {
            case 1:
                ongoing = true;
                titleStringRes = R.string.notification_tray_title_consern;
                break;

            case 2:
            case 3:
                ongoing = false;
                break;
        }

        String notificationTitle = context.getString(titleStringRes);
        CharSequence notificationText = NotificationTextResolver.INSTANCE.getNotificationTextFor(context, notification);

        // The state is split on '|' and needs more than three fields. If the first field is "O",
        // the text comes from the remote string named in field 3. Otherwise, if the second field
        // is "Y", it comes from the one named in field 2. fromHtml strips the markup to plain
        // text.
        if (notification.getCategory() == AlertCategory.MOBIE_GRAMS_DIALOG) {
            String splits[] = notification.getState().split("\\|");
            if ((splits != null) && (splits.length > 3) &&
                    (splits[0].equalsIgnoreCase("O"))) {
                RemoteStringManager manager = ComponentFactory.getComponent(RemoteStringManager.class);
                notificationText = Html.fromHtml(manager.getString(splits[3])).toString();
            } else if ((splits != null) && (splits.length > 3) &&
                    ("Y".equalsIgnoreCase(splits[1]))) {
                RemoteStringManager manager = ComponentFactory.getComponent(RemoteStringManager.class);
                notificationText = Html.fromHtml(manager.getString(splits[2])).toString();
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Sound and ticker apply only on Add. A missing preference counts as DayTime, which plays
        // the default sound only when night mode is off, and Disabled stays silent.
        if (AlertAction.Add == action) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String soundPolicy = prefs.getString("notification_sound_preference", SoundPreference.DayTime.name());

            if (soundPolicy.equals(SoundPreference.Enabled.name())) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else if (soundPolicy.equals(SoundPreference.DayTime.name()) && !LocationControlUtil.isNightModeActive()) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            builder.setTicker(notificationText);
        }

        if (ongoing) {
            builder.setOngoing(true);
        } else {
            builder.setAutoCancel(true);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification);

        contentIntent = buildPendingIntent(context, notification);

        // A blank title string is left off the builder rather than set empty.
        if (!StringUtils.isBlank(notificationTitle)) {
            builder.setContentTitle(notificationTitle);
        }
        builder.setContentText(notificationText)
                .setSmallIcon(R.drawable.icon_launcher_mail)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent);

        return builder.build();
    }

    /**
     * The category name is used as the intent action, so each category gets its own PendingIntent.
     * FLAG_CANCEL_CURRENT replaces an earlier one for the same category with the new extras.
     */
    private PendingIntent buildPendingIntent(Context context, Alert notification) {
        PendingIntent contentIntent;
        Intent notificationIntent = new Intent(context, AlertsActivity.class);
        notificationIntent.putExtra("notificationLaunch", true);
        notificationIntent.putExtra("notificationCategory", notification.getCategory().name());
        notificationIntent.setAction(notification.getCategory().name());
        notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return contentIntent;
    }
}
