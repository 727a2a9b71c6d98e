package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.zenvolio.capture.DataCollector;

import app.launcher.EventHandler;
import app.launcher.Logger;

/*
 *  WiFi receiver class for monitoring WiFi state.
 */
public class WifiStateReceiver extends BroadcastReceiver implements EventHandler {


    @Override
    public void onReceive(Context context, Intent intent) {

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {

            // -1 marks a missing extra; it and any unlisted state fall to the default branch.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

            // Every branch, the default included, sets a name, so the empty string is never sent.
            String eventName = "";
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLING:
                    eventName = EventName.EVENT_WIFI_STATE_DISABLING.name();
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    eventName = EventName.EVENT_WIFI_STATE_ENABLING.name();
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    Logger.i("cap.WifiStateReceiver", "Wifi state = OFF");
                    eventName = EventName.EVENT_WIFI_STATE_OFF.name();
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Logger.i("cap.WifiStateReceiver", "Wifi state = ON");
                    eventName = EventName.EVENT_WIFI_STATE_ON.name();
                    break;
                default:
                    Logger.i("cap.WifiStateReceiver", "Wifi state = UNKNOWN");
                    eventName = EventName.EVENT_WIFI_STATE_UNKNOWN.name();
                    break;
            }

            // One DataCollector event is sent for every state change, unknown ones included.
            Intent intent1 = new Intent(eventName);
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

        // Uses the class literal rather than getClass(), so a subclass would still toggle this
        // component.
        ComponentName component = new ComponentName(context, WifiStateReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);

        return true;
    }

}
