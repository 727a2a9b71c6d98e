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
 * Maps battery low and okay broadcasts to DataCollector events and ignores other actions. start
 * and stop enable or disable this receiver component.
 */
public class BatteryReceiver extends BroadcastReceiver implements
		EventHandler {

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Expects a non-null action, since the comparisons below are called on it.
		String action = intent.getAction();
		Logger.i("cap.BatteryReceiver", "On Receive " + action);
		this.context = context;

		if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {
			Intent eventIntent = new Intent(EventName.EVENT_BATTERY_LOW.name());
			eventIntent.setClass(context, DataCollector.class);
			context.startService(eventIntent);
		} else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {
			Intent eventIntent = new Intent(
					EventName.EVENT_BATTERY_OKAY.name());
			eventIntent.setClass(context, DataCollector.class);
			context.startService(eventIntent);
		}
	}

	public boolean start(Context context, String data) {

		return setComponentState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public boolean stop(Context context, String data) {

		return setComponentState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	/**
	 * The setting persists until changed, and DONT_KILL_APP keeps the process running. Always
	 * reports true.
	 */
	private boolean setComponentState(Context context, int enableState) {
		ComponentName component = new ComponentName(context, getClass());
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(component, enableState,
				PackageManager.DONT_KILL_APP);
		return true;
	}
}
