/*
 * Runs a floating overlay while the user is in the system APN screens. Each start initializes the
 * shared FloatWindowController, shows its description view and starts a once-per-second poll. Each
 * poll runs on the timer thread, checks the foreground activity and posts the matching overlay
 * change to the main-thread handler. The APN editor shows the edit card with the values from the
 * start intent, the APN list shows the description, and the chooser hides both. A return request
 * from the controller, or any other or unknown foreground activity, resets the overlay and stops
 * polling.
 */
package com.zenvolio.mobilemd.ui;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.launcher.ComponentFactory;
import app.launcher.FloatWindowController;
import app.launcher.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
    /**
     * Set on every start command.
     */
    Context appContext;
    /**
     * Values from the latest start intent; the poll task passes them to the controller when the
     * APN editor is on top.
     */
    ContentValues apnValues;

    /**
     * Created along with the service on the main thread, so runnables posted here run where
     * overlay views can be changed.
     */
    private Handler uiHandler = new Handler();

    /**
     * Shared by the service and PollTask; onDestroy and stopPolling both cancel it and set it to
     * null.
     */
    private Timer pollTimer = new Timer();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.v("FloatWindowService", "floating window service is started");
        appContext = getApplicationContext();
        // A null intent (for example, when the system restarts the service) leaves the overlay
        // uninitialized and starts no polling.
        if (intent == null) {
            return 0;
        }
        apnValues = (ContentValues) intent.getParcelableExtra("apn_key_values");

        ComponentFactory.getComponent(FloatWindowController.class).init();

        ComponentFactory.getComponent(FloatWindowController.class).showDescription();

        // The timer is recreated when it is null because stopPolling and onDestroy set it to null,
        // and a cancelled Timer cannot schedule again.
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        // The first poll runs at once (delay 0), then every 1000 ms at a fixed rate.
        pollTimer.scheduleAtFixedRate(new PollTask(), 0, 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    // Returns 0 for the APN editor, 1 for the APN settings list, 2 for the resolver, 3 otherwise, -1 if unknown
    private int detectCurrentActivity() {
        // getRunningTasks(1) returns at most one task, the most recent, so only the foreground
        // task is examined.
        ActivityManager activityManager = (ActivityManager) getSystemService(
                "activity");
        List runningTasks;
        int result = -1;

        {
            //the most recently accessed task
            runningTasks = activityManager.getRunningTasks(1);
        }

        if (runningTasks == null || runningTasks.isEmpty()) {
            return result;
        }

        // Index 0 is safe here because the list is non-null and non-empty.
        ComponentName topActivity = ((ActivityManager.RunningTaskInfo) runningTasks.get(0)).topActivity;
        Logger.v(
                "FloatWindowService",
                "current activity info is : " + topActivity.getPackageName() + "/" + topActivity.getClassName());

        // Substrings are tested in this order. For example, a class named ...ApnSettings lacks
        // "ApnEditor" but contains "ApnSetting", so it gives 1.
        String className = topActivity.getClassName();
        if (className.contains("ApnEditor")) {
            result = 0;
        } else if (className.contains("ApnSetting")) {
            result = 1;
        } else if (className.contains("ResolverActivity")) {
            result = 2;
        } else {
            result = 3;
        }
        return result;
    }

    class PollTask extends TimerTask {
        @Override
        public void run() {
            FloatWindowController controller = ComponentFactory.getComponent(FloatWindowController.class);
            // The return request is checked first, so it stops polling even while an APN screen is
            // still on top.
            if (controller.isReturnRequested()) {
                stopPolling();
            } else {
                int state = detectCurrentActivity();
                // -1 (no task info) and 3 (any other activity) both end the session.
                if (state == -1 || state == 3) {
                    stopPolling();
                } else {
                    if (state == 0) {
                        // Editor on top: the card is filled with apnValues, the description is
                        // removed and the view is refreshed.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FloatWindowController controller = ComponentFactory.getComponent(FloatWindowController.class);
                                if (controller != null) {
                                    controller.show(apnValues);
                                    controller.removeDescriptionView();
                                    controller.refresh();
                                }
                            }
                        });
                    } else if (state == 1) {
                        // APN list on top: the description is shown again and the edit card is
                        // hidden.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FloatWindowController controller = ComponentFactory.getComponent(FloatWindowController.class);
                                if (controller != null) {
                                    controller.showDescription();
                                    controller.hideEditCard();
                                }
                            }
                        });
                    } else if (state == 2) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FloatWindowController controller = ComponentFactory.getComponent(FloatWindowController.class);
                                if (controller != null) {
                                    controller.removeDescriptionView();
                                    controller.hideEditCard();
                                }
                            }
                        });
                    }
                }
            }

        }

        // private handlers
        private void stopPolling() {
            // Cleanup is posted to the main thread, while the timer is cancelled here on the timer
            // thread. Cancelling lets the current run finish and prevents any further runs.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    FloatWindowController controller = ComponentFactory.getComponent(FloatWindowController.class);
                    if (controller != null) {
                        controller.removeDescriptionView();
                        controller.reset();
                        controller.hideEditCard();
                        controller.refresh();
                    }
                }
            });
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            pollTimer = null;
        }
    }
}
