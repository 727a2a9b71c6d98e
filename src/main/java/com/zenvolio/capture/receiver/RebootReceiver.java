package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenvolio.capture.DataCollector;

import app.launcher.AlarmScheduler;
import app.launcher.EventHandler;
import app.launcher.Logger;

/*
 *  Power Listener class for monitoring power status. 
 */

public class RebootReceiver extends BroadcastReceiver implements EventHandler{

    Context lastContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("cap.RebootReceiver", "On Receive");
        lastContext = context;

        String action = intent.getAction();

        // Actions are compared as literal strings without regard to case; a null action throws.
        if(action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){
            Logger.i("cap.RebootReceiver", "BOOT complete");
            Intent intent1 = new Intent(EventName.EVENT_POWER_ON.name());
            intent1.setClass(context, DataCollector.class);
            context.startService(intent1);

            // Schedules an alarm 5000 ms after boot.
            new AlarmScheduler().schedule(context, 5000L);
        }else if(action.equalsIgnoreCase("android.intent.action.ACTION_SHUTDOWN")){
            Logger.i("cap.RebootReceiver", "SHUTDOWN");
            Intent intent1 = new Intent(EventName.EVENT_POWER_OFF.name());	
            intent1.setClass(context, DataCollector.class);
            context.startService(intent1);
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
