/*
 * Scheduled task that starts BatteryUsageService with an explicit intent carrying the
 * periodic-check event name, asking it to capture battery usage.
 */
package com.zenvolio.schedule.task;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.capture.receiver.BatteryUsageService;

import app.launcher.EventHandler;
import app.launcher.Logger;
import app.launcher.ScheduledTask;

/**
 * This task will start the battery usage capturing.
 */
public class BatteryUsageCollectTask implements ScheduledTask {
    private static final String LOG_TAG = "BatteryUsageCollectTask";

    @Override
    public boolean run(Context ctx) {
        Logger.i(LOG_TAG, " execute battery usage collect task.");
        sendEvent(ctx, EventHandler.EventName.EVENT_PERIODIC_CHECK.name());
        // Success is reported as soon as the start request is made; the service's own outcome is
        // not awaited, so the scheduler removes the pending entry.
        return true;
    }

    private void sendEvent(Context ctx, String eventName) {
        Intent service = new Intent();
        service.putExtra("eventName", eventName);
        service.setClass(ctx, BatteryUsageService.class);
        ctx.startService(service);
    }
}
