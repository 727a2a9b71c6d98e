/*
 * Forwards power events to UploadService as explicit intents: boot completion sends the POWERON
 * action and shutdown sends POWEROFF. Any other action is ignored.
 */
package com.zenvolio.uploader.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.uploader.UploadService;

import app.launcher.Logger;

public class RebootReceiver extends BroadcastReceiver {

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i("RebootReceiver", "On Receive");
		this.context = context;
		String action = intent.getAction();
		Intent serviceIntent = null;
		// The action is compared case-insensitively and must not be null, because it is
		// dereferenced before either check.
		if(action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			Logger.i("RebootReceiver", "BOOT complete" );
			serviceIntent = new Intent("com.zenvolio.action.POWERON");
			serviceIntent.setClass(context, UploadService.class);
			context.startService(serviceIntent);
		}else if(action.equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {
			Logger.i("RebootReceiver", "SHUTDOWN" );
			serviceIntent = new Intent("com.zenvolio.action.POWEROFF");
			serviceIntent.setClass(context, UploadService.class);
			context.startService(serviceIntent);
		}
	}

}
