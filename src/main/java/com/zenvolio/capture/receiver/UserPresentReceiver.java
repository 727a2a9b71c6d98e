package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zenvolio.capture.DataCollector;
import com.zenvolio.capture.dcm.MsgObserver;

import app.launcher.EventHandler;
import app.launcher.Logger;

/*
 *  User Present class for monitoring user present activities.
 */

public class UserPresentReceiver extends BroadcastReceiver implements EventHandler{

    /**
     * Sends a user-present event, then may start the message observer on any action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        // A null action throws here.
        if(act.equalsIgnoreCase("android.intent.action.USER_PRESENT")){
            Logger.i("capUserPresentReceiver", "act is "+ act);
            Intent intent1 = new Intent(EventName.EVENT_USERPRESENT.name());
            intent1.setClass(context, DataCollector.class);
            context.startService(intent1);

        }

        // The observer starts if the capture policy holds an outgoing SMS or MMS entry; the values
        // themselves are not read.
        SharedPreferences settings  = context.getSharedPreferences("capture_policy", Context.MODE_PRIVATE);
        String str1 = settings.getString(EventName.EVENT_SMS_OUTGOING.name(), null);
        String str2 = settings.getString(EventName.EVENT_MMS_OUTGOING.name(), null);

        if(str1 != null ||str2 != null){
            Intent intent2 = new Intent();
            intent2.setClass(context, MsgObserver.class);
            context.startService(intent2);
        }

    }

    @Override
    public boolean start(Context context, String eventId) {
        return setReceiverEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Override
    public boolean stop(Context context,String eventId) {
        return setReceiverEnabled(context,PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private boolean setReceiverEnabled(Context context, int state) {
        ComponentName component = new ComponentName(context, this.getClass());
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);

        return true;
    }

}
