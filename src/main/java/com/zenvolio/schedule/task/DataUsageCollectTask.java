/*
 * Scheduled task that starts NetworkTrafficService with the periodic-check event name so it
 * collects per-app data usage. run delegates to collectDataUsage, which sends the event and
 * returns its result.
 */
package com.zenvolio.schedule.task;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.capture.receiver.NetworkTrafficService;

import app.launcher.EventHandler;
import app.launcher.Logger;
import app.launcher.ScheduledTask;

public class DataUsageCollectTask implements ScheduledTask {
    private static final String LOG_TAG = "DataUsageCollectTask";

    @Override
    public boolean run(Context ctx) {
        Logger.i(LOG_TAG, " execute data usage collect task.");
        return collectDataUsage(ctx);
    }

    private boolean collectDataUsage(Context ctx) {
        Logger.i(LOG_TAG, "begin to collect the data usage per app");
        sendEvent(ctx, EventHandler.EventName.EVENT_PERIODIC_CHECK.name());
        // Always true once the service start is requested, so a run counts as success without
        // waiting for the collection itself.
        return true;
    }

    private void sendEvent(Context ctx, String eventName) {
        Intent service = new Intent();
        service.putExtra("eventName", eventName);
        service.setClass(ctx, NetworkTrafficService.class);
        ctx.startService(service);
    }

}
