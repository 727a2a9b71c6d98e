/*
 * Turns an alarm broadcast into a start of UploadService with the ALARM action, ignoring the
 * incoming intent's contents.
 */
package com.zenvolio.uploader.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.uploader.UploadService;

import app.launcher.Logger;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("AlarmReceiver", "Alarm recieved..");
		Intent serviceIntent = new Intent("com.zenvolio.action.ALARM");
		// setClass makes the intent explicit, so it targets UploadService directly.
		serviceIntent.setClass(context, UploadService.class);
		context.startService(serviceIntent);
	}

}
