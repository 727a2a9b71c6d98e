package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenvolio.capture.DataCollector;

import app.launcher.EventHandler;
import app.launcher.Logger;

/**
 * Raises DataCollector events for incoming MMS, including WAP push, and for SMS broadcasts.
 */
public class IncomingMsgReceiver extends BroadcastReceiver implements
		EventHandler {

	@Override
	public void onReceive(Context context, Intent MMSintent) {
		Logger.i("IncomingMsgReceiver", "Intent received");
		String action = MMSintent.getAction();
		// Any exception while starting the service is logged and swallowed, so the receiver
		// returns normally.
		try {
			if ("android.provider.Telephony.MMS_RECEIVED"
					.equalsIgnoreCase(action)
					|| "android.provider.Telephony.WAP_PUSH_RECEIVED"
							.equalsIgnoreCase(action)) {
				Logger.i("IncomingMsgReceiver", "MMS received");
				Intent eventIntent = new Intent(
						EventName.EVENT_MMS_INCOMIING.name());
				eventIntent.setClass(context, DataCollector.class);
				context.startService(eventIntent);
			}

			// A separate if rather than else-if. The actions are distinct, so at most one branch
			// runs per broadcast.
			if ("android.provider.Telephony.SMS_RECEIVED"
					.equalsIgnoreCase(action)) {
				Logger.i("IncomingMsgReceiver", "SMS received");
				Intent eventIntent = new Intent(
						EventName.EVENT_SMS_INCOMING.name());
				eventIntent.setClass(context, DataCollector.class);
				context.startService(eventIntent);
			}
		} catch (Exception e) {
			Logger.e("IncomingMsgReceiver"," Exception hit");
			Logger.e("IncomingMsgReceiver", "StackTrace: ", e);

		}

	}

	public boolean start(Context context, String data) {
		return setComponentState(context,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public boolean stop(Context context, String data) {
		return setComponentState(context,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private boolean setComponentState(Context context, int enableState) {
		ComponentName component = new ComponentName(context, getClass());
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(component, enableState,
				PackageManager.DONT_KILL_APP);
		return true;
	}

}
