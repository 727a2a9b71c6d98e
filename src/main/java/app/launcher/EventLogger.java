/*
 * Forwards usage events to the Analytics singleton, stamping each with the current time in
 * milliseconds.
 */
package app.launcher;

import android.content.Intent;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

public final class EventLogger {
    public static void logEvent(ActivityType category, ActionType action) {
        // Casting null to String makes the varargs call pass an array holding one null detail, not
        // a null array.
        logEvent(category, action, (String) null);
    }

    public static void logEvent(ActivityType category, ActionType action, String... details) {
        long start = System.currentTimeMillis();
        Analytics.getInstance().logUsage(start, category, action, details);
    }
    public static void logStickyNotificationClick(Intent intent, String package_name) {
        // A missing extra reads as -1, so only intents whose fromNotification extra holds some
        // other value are logged.
        if (intent.getIntExtra("fromNotification", -1) != -1) {
            logEvent(ActivityType.StickyNotificationManager, ActionType.GENERIC_BUTTON_PRESSED, package_name);
        }
    }
}
