/*
 * Starts UploadService with the CHARGING action when power is connected; other charger broadcasts,
 * such as a disconnect, are only logged.
 */
package com.zenvolio.uploader.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.uploader.UploadService;

import app.launcher.Logger;

public class ChargingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.i(ChargingReceiver.class.getSimpleName(), "Charger " + action);

        // With the constant first, a null action fails the check instead of throwing.
        if (Intent.ACTION_POWER_CONNECTED.equalsIgnoreCase(action)) {
            Intent serviceIntent = new Intent("com.zenvolio.action.CHARGING");
            serviceIntent.setClass(context, UploadService.class);
            context.startService(serviceIntent);
        }

    }

}
