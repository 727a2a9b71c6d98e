package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zenvolio.capture.DataCollector;

import app.launcher.EventHandler;
import app.launcher.Logger;

/*
 *  Network Listener class for monitoring mobile data and MMS connection changes.
 */

public class NetworkReceiver extends BroadcastReceiver implements EventHandler{


    Context lastContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("cap.NetworkListener", "On Receive");

        lastContext = context;

        // Assumes a non-null action and a connectivity extra; a broadcast missing either throws
        // here or below.
        if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Bundle extras = intent.getExtras();
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifinetInfo = conn.getActiveNetworkInfo();
            // The network info comes from the broadcast extra rather than the active network, so
            // it names the network that changed.
            NetworkInfo netInfo = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
            Logger.i("cap.NetworkListener", "data network changed " + netInfo.getTypeName());

            // Type names are compared without regard to case; any other type is ignored.
            if (netInfo.getTypeName().equalsIgnoreCase("wifi")) {
                // Wi-Fi changes are not handled here.
            } else if (netInfo.getTypeName().equalsIgnoreCase("mobile")) {

                // EXTRA_NO_CONNECTIVITY defaults to false when absent, so a missing flag is
                // reported as a connect.
                boolean noConnMark = extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);

                // Mobile data and MMS differ only in the event names sent to DataCollector.
                if(noConnMark ==false){
                    Intent intent0 = new Intent(EventName.EVENT_DATA_CONNECT.name());
                    intent0.setClass(context, DataCollector.class);
                    context.startService(intent0);
                }else{
                    Intent intent1 = new Intent(EventName.EVENT_DATA_DISCONNECT.name());
                    intent1.setClass(context, DataCollector.class);
                    context.startService(intent1);
                }

            }   else if (netInfo.getTypeName().equalsIgnoreCase("mobile_mms")) {

                boolean noConnMark = extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);

                if(	noConnMark ==false){
                    Intent intent0 = new Intent(EventName.EVENT_MMS_CONNECT.name());
                    intent0.setClass(context, DataCollector.class);
                    context.startService(intent0);
                }else{
                    Intent intent1 = new Intent(EventName.EVENT_MMS_DISCONNECT.name());
                    intent1.setClass(context, DataCollector.class);
                    context.startService(intent1);
                }

            }
        }
    }

    @Override
    public boolean start(Context context, String eventId) {
        // eventId is not used; the receiver is switched on or off in the package manifest.
        return setReceiverEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Override
    public boolean stop(Context context,String eventId) {
        return setReceiverEnabled(context,PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private boolean setReceiverEnabled(Context context, int state) {
        ComponentName component = new ComponentName(context, this.getClass());
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);

        return true;
    }
}
