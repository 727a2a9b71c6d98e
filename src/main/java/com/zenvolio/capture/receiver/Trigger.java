package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.launcher.EventHandler;

/**
 * Restarts the periodic check: cancels the existing alarm, then sets it again with no initial
 * delay.
 */
public class Trigger extends BroadcastReceiver {

    public Trigger() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("cap.Trigger", "On Trigger");
        WakeUpReceiver r;
        String action = intent.getAction();

        if (EventHandler.EventName.EVENT_PERIODIC_CHECK.name().equalsIgnoreCase(action)) {
            r = new WakeUpReceiver();

            // The request code and action must match those used in scheduleCheck, or the cancel
            // finds no PendingIntent.
            r.cancelCheck(context,
                    EventHandler.EventName.EVENT_PERIODIC_CHECK.name().hashCode(),
                    EventHandler.EventName.EVENT_PERIODIC_CHECK.name());

            r.scheduleCheck(context, 0L);
        } else {
            Log.i("cap.Trigger", "Action is not recognized");
        }
    }

}
