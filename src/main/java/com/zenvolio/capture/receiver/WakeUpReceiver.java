package com.zenvolio.capture.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.capture.DataCollector;

import app.launcher.EventUtil;
import app.launcher.EventHandler;
import app.launcher.Logger;
import app.launcher.PolicyManager;
import app.launcher.PolicyRule;
import app.launcher.ComponentFactory;
import app.launcher.WakeLockManager;

/*
 *  Wake Up Receiver class for monitoring wake up activities.
 *  It wakes up the device through a repeating alarm and does the periodic check of various events
 */

public class WakeUpReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (EventHandler.EventName.EVENT_PERIODIC_CHECK.name().equals(action)) {
            Logger.d("cap.WakeUpReceiver", "EVENT_PERIODIC_CHECK received.");
            // The wake lock is taken before the service starts so the device stays awake until
            // DataCollector handles the check.
            ComponentFactory.getComponent(WakeLockManager.class).acquire("DataCollector");
            Intent dcpIntent = new Intent(EventHandler.EventName.EVENT_PERIODIC_CHECK.name());
            dcpIntent.setClass(context, DataCollector.class);
            context.startService(dcpIntent);
            // Also sends a sample broadcast with a fixed placeholder extra.
            Intent sampleIntent = new Intent("eca.PERIODIC_CHECK.5MINS");
            sampleIntent.putExtra("sampleParameterKey", "sampleParameterValue");
            EventUtil.sendEvent(context, sampleIntent);
         } else if (EventHandler.EventName.EVENT_PERIODIC_CHECK_30SECS.name().equals(action)) {
            Logger.v("cap.WakeUpReceiver", "30 secs periodic check for App Stats..");
            Intent appStatsIntent = new Intent("com.zenvolio.intent.action.MOBILEMDSERVICE");
            appStatsIntent.putExtra("EventId", EventHandler.EventName.EVENT_PERIODIC_CHECK_30SECS.name());
            appStatsIntent.setPackage(context.getPackageName());
             context.startService(appStatsIntent);
         } else {
            Logger.i("cap.WakeUpReceiver", "Not a recognized action...." + action);
        }
    }

    public void scheduleCheck(Context context, long delay) {
        Logger.i("cap.WakeUpReceiver", "set alarm..");

        PolicyManager policyManager = PolicyManager.getInstance();
        PolicyRule policy = policyManager.getRule(EventHandler.EventName.EVENT_PERIODIC_CHECK.name());

        // Without an EVENT_PERIODIC_CHECK rule no alarm is set, and any existing alarm is left in
        // place.
        if (policy == null) {
            Logger.w("cap.WakeUpReceiver", "no periodic check rule");
        } else {
            // The policy delta is in seconds; e.g. 300 gives a 300000 ms repeat.
            long interval = policy.getDelta();
            Logger.i("cap.WakeUpReceiver", "schedule periodic check: delay = " + delay + " interval = " + interval * 1000);
            AlarmManager alarmMgr = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            // Create an alarm to wake up. We will receive the intent once the
            // alarm expires.
            Intent intent = new Intent(context, WakeUpReceiver.class);
            intent.setAction(EventHandler.EventName.EVENT_PERIODIC_CHECK.name());

            // The request code is the action's hashCode so cancelCheck can rebuild an equal
            // PendingIntent.
            PendingIntent pi = PendingIntent.getBroadcast(context,
                    EventHandler.EventName.EVENT_PERIODIC_CHECK.name().hashCode(), intent, 0);

            // RTC_WAKEUP wakes the device; a new alarm replaces the earlier one for the same
            // PendingIntent.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + delay, interval * 1000, pi);
        }
    }

    /**
     * id and action must equal those used when scheduling, or the cancel has no effect.
     */
    public void cancelCheck(Context context, int id, String action) {
        Intent intent = new Intent(context, WakeUpReceiver.class);
        intent.setAction(action);

        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, 0);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }
}
