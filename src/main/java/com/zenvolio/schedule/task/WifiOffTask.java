/*
 * Turns Wi-Fi off after a delay, but only if the saved location still matches the value stored by
 * setInitialLocation. On a match it first logs an analytics event with that location and "off",
 * then disables Wi-Fi.
 */
package com.zenvolio.schedule.task;

import android.content.Context;

import app.launcher.ComponentFactory;
import app.launcher.EventLogger;
import app.launcher.LocationDetectionManager;
import app.launcher.Logger;
import app.launcher.NetworkUtils2;
import app.launcher.ScheduledTask;
import app.launcher.Analytics;

public class WifiOffTask implements ScheduledTask {
    /**
     * Static and shared by all instances; it stays Integer.MIN_VALUE until set, so without a prior
     * setInitialLocation call a saved location other than that value cancels the action.
     */
    private static int initialLocation = Integer.MIN_VALUE;

    public static final void setInitialLocation(int locId) {
        initialLocation = locId;
    }

    @Override
    public boolean run(Context ctx) {
        Logger.d("LC.WifiOffTask", "Exceute the delayed wifi off action");

        LocationDetectionManager ldm = ComponentFactory
                .getComponent(LocationDetectionManager.class);

        int loc = ldm.getSavedLocationId();
        if (loc != initialLocation) {
            Logger.d("LC.WifiOffTask", "location has changed from " + initialLocation + " to " + loc
                    + ", so cancel wifi off");
        } else {
            EventLogger.logEvent(Analytics.ActivityType.ApplyUserProfileAction,
                    Analytics.ActionType.WIFI_USAGE,
                    initialLocation + "," + "off");
            Logger.d("LC.WifiOffTask", "is wifi disabled? " + NetworkUtils2.setWifiEnabled(ctx, false));
        }
        // True on both paths, so a cancelled run is cleared from the scheduler just like a
        // completed one.
        return true;
    }

}
