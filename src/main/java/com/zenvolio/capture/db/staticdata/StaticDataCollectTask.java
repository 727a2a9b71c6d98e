package com.zenvolio.capture.db.staticdata;

import android.content.Context;

import app.launcher.LogAgent;
import app.launcher.Logger;
import app.launcher.ScheduledTask;
import app.launcher.StaticData;

/**
 * This task stores a snapshot of the device's static data when it changed.
 */
public class StaticDataCollectTask implements ScheduledTask {
    private static final String LOG_TAG = "StaticDataCollectTask";

    @Override
    public boolean run(Context ctx) {
        Logger.i(LOG_TAG, " execute static data collect task.");
        // The task reports whatever saveStaticData returns.
        return LogAgent.getInstance(ctx).saveStaticData(StaticData.fromDevice(ctx));
    }
}
