package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.zenvolio.capture.DataCollector;

import app.launcher.EventHandler;
import app.launcher.Logger;
import app.launcher.NetworkUtils2;
import app.launcher.NetworkStatusChangeManager;
import app.launcher.ComponentFactory;

/*
 *  WiFi Listener class for monitoring WiFi connection changes.
 *  Will start services to record the event and the data usage
 */

public class WifiConnReceiver extends BroadcastReceiver implements EventHandler{

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("WifiConnReceiver", "On Receive");

        // Assumes a non-null action and network extra.
        if (intent.getAction().equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(
                    WifiManager.EXTRA_NETWORK_INFO);


            NetworkInfo.State state = networkInfo.getState();
            Logger.i("WifiConnReceiver", "network state is: " + networkInfo.getState().toString());

            // Only CONNECTED and DISCONNECTED are handled; intermediate states are ignored.
            if (state == NetworkInfo.State.CONNECTED) {
                // The status-change listeners are notified before the event and traffic services
                // are started.
                ComponentFactory.getComponent(NetworkStatusChangeManager.class).notifyStatusChanged();
                // The network Wi-Fi connected to, shown by the Wi-Fi enable alert.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("TurnOnWiFiConnectedTo", NetworkUtils2.normalizeSsid(NetworkUtils2.getCurrentSsid(context))).apply();

                String eventName = EventName.EVENT_WIFI_CONNECT.name();
                Intent intent1 = new Intent(eventName);
                intent1.setClass(context, DataCollector.class);
                context.startService(intent1);

                startDataService(context, eventName);
            } else if (state == NetworkInfo.State.DISCONNECTED) {
                ComponentFactory.getComponent(NetworkStatusChangeManager.class).notifyStatusChanged();

                String eventName = EventName.EVENT_WIFI_DISCONNECT.name();
                Intent intent1 = new Intent(eventName);
                intent1.setClass(context, DataCollector.class);
                context.startService(intent1);

                startDataService(context, eventName);

            }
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

    private void startDataService(Context context, String eventName) {
        // The action gets a "_DATA" suffix, e.g. "EVENT_WIFI_CONNECT_DATA"; NetworkTrafficService
        // reads the plain name from the extra.
        Intent intent1 = new Intent(eventName + "_DATA");
        intent1.putExtra("eventName", eventName);
        intent1.setClass(context, NetworkTrafficService.class);
        context.startService(intent1);
    }
}
