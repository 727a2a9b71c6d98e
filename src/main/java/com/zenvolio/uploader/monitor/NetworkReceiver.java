/*
 * Handles connectivity broadcasts in two steps. First it tells the shared
 * NetworkStatusChangeManager that status changed, whatever the new state. Then, if the broadcast
 * carries network info that reports CONNECTED, it starts UploadService with the CONNECT action and
 * a "Bearer" extra naming the connection. Other actions, missing info and states other than
 * CONNECTED start nothing.
 */
package com.zenvolio.uploader.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvolio.uploader.UploadService;

import app.launcher.ComponentFactory;
import app.launcher.Logger;
import app.launcher.NetworkStatusChangeManager;

public class NetworkReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(NetworkReceiver.class.getSimpleName(), "On Receive");
        this.context = context;
        String action = intent.getAction();
        // action is dereferenced directly, so the broadcast must carry one.
        if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // notify all
            ComponentFactory.getComponent(NetworkStatusChangeManager.class)
                    .notifyStatusChanged();

            // The extra may be absent, and the null branch below handles that by doing nothing.
            NetworkInfo netinfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (netinfo == null) {
                Logger.w(NetworkReceiver.class.getSimpleName(),
                        "netInfo is null, so do nothing");
            } else {
                Logger.v(NetworkReceiver.class.getSimpleName(),
                        "data network changed " + netinfo.getTypeName());
                Logger.v(NetworkReceiver.class.getSimpleName(),
                        "data network state = " + netinfo.getState().toString());
                if (NetworkInfo.State.CONNECTED == netinfo.getState()) {
                    Intent serviceIntent = new Intent("com.zenvolio.action.CONNECT");

                    // Wi-Fi is named by its type name, while other networks use their subtype
                    // name, so mobile connections report the finer-grained subtype.
                    if (netinfo.getTypeName().equalsIgnoreCase("wifi")) {
                        serviceIntent.putExtra("Bearer", netinfo.getTypeName());
                    } else {
                        serviceIntent.putExtra("Bearer", netinfo.getSubtypeName());
                    }
                    serviceIntent.setClass(context, UploadService.class);
                    context.startService(serviceIntent);

                }
            }


        }
    }
}
