/*
 * Scheduled task that starts BatteryUsageService1 with the periodic-check event, but only when
 * AppConfig reports that new capture is enabled.
 */
package com.zenvolio.schedule.task;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.capture.receiver.BatteryUsageService1;

import app.launcher.AppConfig;
import app.launcher.EventHandler;
import app.launcher.Logger;
import app.launcher.ScheduledTask;

/**
 * This task will start the battery usage capturing.
 */
public class NewBatteryUsageCollectTask implements ScheduledTask {
    private static final String LOG_TAG = "NewBatteryUsageCollectTask";

    @Override
    public boolean run(Context ctx) {
        Logger.i(LOG_TAG, " execute battery usage collect task.");
        sendEvent(ctx, EventHandler.EventName.EVENT_PERIODIC_CHECK.name());
        // Reports true even when capture is disabled and nothing was started, so the scheduler
        // clears the task either way.
        return true;
    }

    private void sendEvent(Context ctx, String eventName) {
        // Configuration gate: when new capture is off, the only effect of the run is this log
        // line.
        if(!AppConfig.isNewCaptureEnabled()) {
            Logger.i(LOG_TAG, "Will not start new battery capture, because it is not enabled in configure");
            return;
        }

        Intent service = new Intent();
        service.putExtra("eventName", eventName);
        service.setClass(ctx, BatteryUsageService1.class);
        ctx.startService(service);
    }
}
