package app.launcher;

import android.content.Intent;

import app.launcher.Analytics.Action;
import app.launcher.Analytics.EventCategory;

public final class EventLogger {
    public static void logEvent(EventCategory category, Action action) {
        logEvent(category, action, (String) null);
    }

    /**
     * Every event is stamped with the wall-clock time at the moment of the call.
     */
    public static void logEvent(EventCategory category, Action action, String... details) {
        long start = System.currentTimeMillis();
        Analytics.getInstance().logUsage(start, category, action, details);
    }
    public static void logStickyNotificationClick(Intent intent, String package_name) {
        // Logs only when the intent carries a "fromNotification" extra with a value other than -1.
        // A missing extra counts as -1.
        if (intent.getIntExtra("fromNotification", -1) != -1) {
            logEvent(EventCategory.StickyNotificationManager, Action.GENERIC_BUTTON_PRESSED, package_name);
        }
    }
}
