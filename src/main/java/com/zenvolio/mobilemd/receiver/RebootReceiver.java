/*
 * On each broadcast it gets, logs and asks the TaskScheduler singleton to reschedule all tasks
 * with this context. It checks no action.
 */
package com.zenvolio.mobilemd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.Logger;
import app.launcher.TaskScheduler;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("mobilemd.RebootReceiver", "Reboot receiver is received in mobileMD.");
        TaskScheduler.getInstance().rescheduleAll(context);
    }
}
