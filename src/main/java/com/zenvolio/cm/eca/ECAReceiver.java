package com.zenvolio.cm.eca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.EventUtil;

/**
 * Receives the ECA Intents and hands them on to EventUtil.
 */
public class ECAReceiver extends BroadcastReceiver {

	/**
	 * Passes every intent on unchanged; nothing is filtered here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		EventUtil.sendEvent(context, intent);
	}
}
