/*
 * Scheduled task that asks UploadService to build and send the daily usage report if the
 * subscriber has opted in. startUpload is static and can be called without a task instance.
 */
package com.zenvolio.schedule.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.uploader.UploadService;

import app.launcher.ConsentChecker;
import app.launcher.Logger;
import app.launcher.ScheduledTask;

/**
 * This task will start the upload of daily usage log.
 */
public class UsageLogUploadTask implements ScheduledTask {
    private static final String LOG_TAG = "UsageLogUploadTask";

    @Override
    public boolean run(Context ctx) {
        Logger.i(LOG_TAG, "build and upload daily usage log");
        startUpload(ctx);
        return true;
    }

    public static void startUpload(Context ctx) {
        // Only upload for subscribers who have opted in.
        if (!ConsentChecker.isOptedIn(ctx)) {
            Logger.d(LOG_TAG, "Subscriber has opted out from uploading, upload task will not be executed!");
        } else {
            Intent service = new Intent();
            // This action selects the usage-report branch in UploadService.onHandleIntent, which
            // applies its own interval check before a report is created.
            service.setAction("com.zenvolio.action.UPLOAD_UsageRpts");
            service.setComponent(new ComponentName(ctx, UploadService.class));
            ctx.startService(service);
        }
    }

}
