/*
 * Turns connectivity broadcasts into one NETWORK_CONNECTIVITY_AVAILABLE action per reconnect. A
 * static flag remembers whether a disconnect was seen since the last event.
 */
package com.zenvolio.mobilemd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import app.launcher.EventUtil;
import app.launcher.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * The field is static, so it outlives the receiver instance made for each broadcast. It starts
	 * true, so the first connected broadcast in the process sends the event.
	 */
	private static boolean networkAvailablePending = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.i("NetworkChangeReceiver", action + "");

		if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
			Bundle extras = intent.getExtras();
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			connManager.getActiveNetworkInfo();
			// The logged type name is read from the broadcast's networkInfo extra.
			Logger.i("NetworkChangeReceiver", "data network changed "
					+ ((NetworkInfo) extras.get("networkInfo")).getTypeName());

			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				// No network: the next connection has to send the availability event.
				Logger.v("NetworkChangeReceiver", "No Connectivity");
				networkAvailablePending = true;
			} else {
				Logger.v("NetworkChangeReceiver", "Network connected");
				// Send the availability event only for the first connection
				// after a disconnect.
				if (networkAvailablePending) {
					EventUtil.sendAction(context,
							"eca.NETWORK_CONNECTIVITY_AVAILABLE");
					networkAvailablePending = false;
				}

			}
		}
	}

}
