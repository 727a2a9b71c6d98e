/*
 * Filters alert changes before passing them to NotificationSender. A null alert is only logged,
 * and a priority-3 alert is skipped unless it is being removed. Remove and View are both sent as
 * RemoveTray, so the alert only leaves the tray, and every other action passes through unchanged.
 */
package app.launcher;

import app.launcher.AlertManager.AlertAction;

/**
 * Alert listener that forwards alert changes to the {@link NotificationSender}.
 */
public class NotificationAlertListener implements AlertListener {

    private NotificationSender notifier = new NotificationSender();

    @Override
    public void onAlertChanged(Object caller, Alert alert, AlertAction action) {
        if (alert == null) {
            Logger.e("NotificationAlertListener", "Most unlikely the alert is null");
        } else if (alert.getPriority() == 3
                && action != AlertAction.Remove) {
            Logger.d("NotificationAlertListener", "Not sending p3 notification(except 6 pm) for " + alert);
        } else if (action == AlertAction.Remove || action == AlertAction.View) {
            // remove from tray only
            notifier.sendNotification(alert, AlertAction.RemoveTray);
            Logger.d("NotificationAlertListener", "remove notification in notification tray");
        } else {
            notifier.sendNotification(alert, action);
        }
    }
}
