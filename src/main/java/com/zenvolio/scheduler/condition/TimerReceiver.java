/*
 * On delivery, rebuilds the broadcast PendingIntent from the received intent with the task name's
 * hash as request code and cancels that alarm in AlarmManager, stopping the repeating timer for
 * that task.
 */
package com.zenvolio.scheduler.condition;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.Logger;

public class TimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {

        String taskClassToStart = intent.getStringExtra("innotask");
        Logger.e("TimerReceiver", "trying to cancel the repeating task from time receiver " + taskClassToStart);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, taskClassToStart.hashCode(), intent, 0);
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);

    }

}
