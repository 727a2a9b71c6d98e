package com.zenvolio.mobilemd.eca.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import app.launcher.ComponentFactory;
import app.launcher.EventUtil;
import app.launcher.LocationDetectionManager;
import app.launcher.Logger;

/**
 * Registered while Wi-Fi is on but not connected: each batch of scan results is handed to
 * location detection, and a detected change is sent on as eca.LOCATION_CHANGED.
 */
public class WifiScanResultReceiver extends BroadcastReceiver {

    private static WifiScanResultReceiver instance;

    public static synchronized void register(Context context) {
        if (instance == null) {
            instance = new WifiScanResultReceiver();
            context.getApplicationContext().registerReceiver(instance,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            Logger.d("LC.WifiScanResultReceiver", "registered");
        }
    }

    public static synchronized void unregister(Context context) {
        if (instance != null) {
            context.getApplicationContext().unregisterReceiver(instance);
            instance = null;
            Logger.d("LC.WifiScanResultReceiver", "unregistered");
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LocationDetectionManager manager = ComponentFactory.getComponent(LocationDetectionManager.class);
                    if (manager.onWifiStateChanged(intent)) {
                        EventUtil.sendAction(context.getApplicationContext(), "eca.LOCATION_CHANGED");
                    }
                } finally {
                    result.finish();
                }
            }
        }).start();
    }
}
