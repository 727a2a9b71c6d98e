package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.AppConfig;
import app.launcher.EventHandler;
import app.launcher.Logger;
import app.launcher.PrefsUtil;

/**
 * Turns power, charger and battery-full broadcasts into service starts tagged with an event name;
 * actions it does not match are ignored.
 */
public class MultiEventsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            Logger.i("MultiEventsReceiver", "MultiEventsReceiver On Receive, and action is: " + action);
            if (action.equals(Intent.ACTION_SHUTDOWN)) {
                String eventName = EventHandler.EventName.EVENT_POWER_OFF.name();
                startNetworkTraffic(context, eventName);
                startBatteryUsage(context, eventName);
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                String eventName = EventHandler.EventName.EVENT_POWER_ON.name();
                startNetworkTraffic(context, eventName);
                startBatteryUsage(context, eventName);
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                String eventName = EventHandler.EventName.EVENT_POWER_PLUGGED.name();
                startBatteryUsage(context, eventName);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                String eventName = EventHandler.EventName.EVENT_POWER_UNPLUGGED.name();
                startBatteryUsage(context, eventName);
                // Unplugging clears the battery-full latch so the next full charge is reported
                // again.
                PrefsUtil.setBoolean(context, "prefs_datacapture_batteryChargeFullKey", false);
            } else if (action.equals("com.zenvolio.intent.action.BatteryFull")) {
                // Latch: one BatteryFull broadcast is reported per charge, repeats are dropped
                // until the charger is disconnected.
                if (PrefsUtil.getBoolean(context, "prefs_datacapture_batteryChargeFullKey", false) == false) {
                    String eventName = EventHandler.EventName.EVENT_BATTERY_FULL.name();
                    startBatteryUsage(context, eventName);

                    startBatteryCapture(context, eventName);

                    // Set only after both services are started, so a full battery that has already
                    // been reported is skipped.
                    PrefsUtil.setBoolean(context, "prefs_datacapture_batteryChargeFullKey", true);
                }
            }
        }
    }

    private void startNetworkTraffic(Context context, String eventName) {
        Intent networkTrafficIntent = new Intent();
        networkTrafficIntent.putExtra("eventName", eventName);
        networkTrafficIntent.setClass(context, NetworkTrafficService.class);
        context.startService(networkTrafficIntent);
    }

    private void startBatteryUsage(Context context, String eventName) {
        // Action is the event name plus "_NO_TIME", e.g. "EVENT_POWER_ON_NO_TIME"; the same name
        // also goes in the "eventName" extra.
        Intent batteryUsageIntent = new Intent(eventName + "_NO_TIME");
        batteryUsageIntent.putExtra("eventName", eventName);
        batteryUsageIntent.setClass(context, BatteryUsageService.class);
        context.startService(batteryUsageIntent);
    }

    private void startBatteryCapture(Context context, String eventName) {
        // New-style capture runs only when the config flag is on; otherwise only the legacy
        // BatteryUsageService is started.
        if (!AppConfig.isNewCaptureEnabled()) {
            Logger.i("MultiEventsReceiver", "Will not start new battery capture, because it is not enabled in configure");
        } else {
            // The action here is the bare event name, unlike the "_NO_TIME" action in
            // startBatteryUsage.
            Intent batteryUsageIntent = new Intent(eventName);
            batteryUsageIntent.putExtra("eventName", eventName);
            batteryUsageIntent.setClass(context, BatteryUsageService1.class);
            context.startService(batteryUsageIntent);
        }
    }

}
