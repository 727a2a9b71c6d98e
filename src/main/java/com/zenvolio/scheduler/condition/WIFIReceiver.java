/*
 * Listens for Wi-Fi network state changes and, when the network reports connected, starts
 * SchedulerEventService with type "wifi", which runs every pending task; all other actions are
 * only logged.
 */
package com.zenvolio.scheduler.condition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zenvolio.scheduler.SchedulerEventService;

import app.launcher.Logger;

public class WIFIReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        Logger.i("WIFIReceiver", "action: " + action);

        if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Connecting, disconnecting and other states fall through without starting anything,
            // so tasks run only on broadcasts that report a connection.
            if (networkInfo.isConnected()) {
                Intent iwifi = new Intent(ctx, SchedulerEventService.class);
                iwifi.putExtra("schedule_type", "wifi");
                ctx.startService(iwifi);
            }
        } else {
            Logger.i("WIFIReceiver", "ignore unused action.");
        }
    }

}
