/*
 * Watches outgoing calls, and when the dialed number equals one fixed dial string it opens
 * QaSettingsActivity. It then aborts the ordered broadcast so lower-priority receivers don't get
 * it.
 */
package com.zenvolio.mobilemd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.ui.QaSettingsActivity;

import app.launcher.Logger;

public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.d("CallReceiver", "Action: " + action);

		if (Intent.ACTION_NEW_OUTGOING_CALL.equalsIgnoreCase(action)) {
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (phoneNumber.equals("****1195")) {
				Intent activityIntent = new Intent();
				// NEW_TASK is needed because the receiver's context is not an activity.
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activityIntent.setClass(context, QaSettingsActivity.class);
				context.startActivity(activityIntent);
				this.abortBroadcast();
			}

		}
	}

}
