/*
 * Runs scheduled tasks inside a wakeful intent service. processIntent picks either the single
 * class named in a timer intent or every pending task name kept in SchedulerPrefStore, then
 * creates each task by reflection and calls run. A true result removes the task's key, a false
 * result stores false under it, and in both cases a "_status" timestamp is written. The store
 * therefore holds task names next to "_status" and "_interval" keys, which getPendingTasks filters
 * out.
 */
package com.zenvolio.scheduler;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.common.wakelock.WakefullIntentService;

import app.launcher.Logger;
import app.launcher.ScheduledTask;
import app.launcher.SchedulerPrefStore;
import app.launcher.TaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SchedulerEventService extends WakefullIntentService {
    private static final String LOG_TAG = "SchedulerEventService";

    public SchedulerEventService(String name) {
        super(name);
    }

    public SchedulerEventService() {
        super("SchedulerEventService");
    }

    @Override
    public void processIntent(Intent intent) {

        if (intent == null) {
            return;
        }
        // Only "schedule_timer" selects a single task; any other value, such as null or the "wifi"
        // sent by WIFIReceiver, runs every pending task.
        String triggerType = intent.getStringExtra("schedule_type");
        Logger.v(LOG_TAG, "triggerType: " + triggerType);

        List<String> toStartTaskClassNames = new ArrayList<String>();
        if ("schedule_timer".equals(triggerType)) {
            // only run one task
            String taskClassToStart = intent.getStringExtra("innotask");
            if (taskClassToStart == null) {
                Logger.v(LOG_TAG, " No task found.");
                return;
            }
            toStartTaskClassNames.add(taskClassToStart);
        } else {
            // execute all tasks in the list
            toStartTaskClassNames = getPendingTasks(this);
        }

        for (String className : toStartTaskClassNames) {
            Logger.v(LOG_TAG, "submit task: " + className);
            runTask(this, className);
        }
    }

    private void runTask(Context context, String taskClassToStart) {
        ScheduledTask st = null;
        try {
            // The class needs a public no-argument constructor and must implement ScheduledTask;
            // any failure here, including the cast, cancels the task by name and skips the run.
            Class<?> cls = Class.forName(taskClassToStart);
            st = (ScheduledTask) cls.newInstance();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Fail to create task " + taskClassToStart, e);
            TaskScheduler.getInstance().cancelTaskByName(context, taskClassToStart);
            return;
        }
        Logger.v(LOG_TAG, "execute task " + st);
        try {
            boolean succ = st.run(context);
            if (succ) {
                clearTask(context, taskClassToStart);
            } else {
                // A failed run keeps the task's key, now holding false, so getPendingTasks still
                // returns it on the next non-timer trigger.
                recordResult(context, taskClassToStart, succ);
            }
            Logger.d(LOG_TAG, "EXEC " + taskClassToStart + " = " + succ);
            recordStatus(context, taskClassToStart);
        } catch (Throwable e) {
            Logger.e(LOG_TAG, "Error during executing task " + taskClassToStart, e);
        }
    }

    private void clearTask(Context context, String taskClassToStart) {
        SchedulerPrefStore sps = SchedulerPrefStore.getInstance(context);
        sps.remove(taskClassToStart);
    }

    private void recordStatus(Context context, String taskClassToStart) {
        SchedulerPrefStore sps = SchedulerPrefStore.getInstance(context);
        // Key is the class name plus "_status", e.g. "a.B_status", holding the wall-clock time of
        // the last completed run.
        sps.putLong(taskClassToStart + "_status", System.currentTimeMillis());
    }

    private List<String> getPendingTasks(Context context) {
        SchedulerPrefStore sps = SchedulerPrefStore.getInstance(context);
        Set<String> taskClassNames = sps.getAllKeys();
        List<String> result = new ArrayList<String>();
        for (String str : taskClassNames) {
            // should check here beause we only want to get the task name.
            // other information in preference are the status of this task or the
            // interval with this task.
            if (str.indexOf("_status") >= 0 || str.indexOf("_interval") >= 0) {
                continue;
            }
            result.add(str);
        }
        return result;
    }

    private void recordResult(Context context, String taskClassToStart, boolean result) {
        SchedulerPrefStore sps = SchedulerPrefStore.getInstance(context);
        sps.putBoolean(taskClassToStart, result);
    }

    @Override
    public void onIntentStorm(Intent intent) {

    }

    @Override
    public String getServiceName() {
        return LOG_TAG;
    }
}
