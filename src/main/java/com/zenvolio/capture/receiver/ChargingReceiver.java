package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenvolio.capture.DataCollector;

import app.launcher.BatteryInfoManager;
import app.launcher.ComponentFactory;
import app.launcher.EventHandler;
import app.launcher.Logger;

/**
 * On plug and unplug, this notifies DataCollector and BatteryUsageService with one shared
 * timestamp. It then tells BatteryInfoManager that the charge state changed.
 */
public class ChargingReceiver extends BroadcastReceiver implements
		EventHandler {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Logger.i("capChargingReceiver", "Charger " + action);
		if (Intent.ACTION_POWER_CONNECTED.equalsIgnoreCase(action)) {
			// The same time value goes to both services, so their records for this event line up.
			long time = System.currentTimeMillis();
			Intent eventIntent = new Intent(EventHandler.EventName.EVENT_POWER_PLUGGED.name());
			eventIntent.setClass(context, DataCollector.class);
			eventIntent.putExtra("time", time);
			context.startService(eventIntent);
			Logger.i("capChargingReceiver", " execute battery usage collect task when plugged. at " + time);
			sendBatteryUsageIntent(context, EventHandler.EventName.EVENT_POWER_PLUGGED.name(), time);
			BatteryInfoManager infoManager = ComponentFactory
					.getComponent(BatteryInfoManager.class);
			infoManager.notifyChargeChanged();
		} else if (Intent.ACTION_POWER_DISCONNECTED.equalsIgnoreCase(action)) {
			long time = System.currentTimeMillis();
			Intent eventIntent = new Intent(
					EventName.EVENT_POWER_UNPLUGGED.name());
			eventIntent.setClass(context, DataCollector.class);
			eventIntent.putExtra("time", time);
			context.startService(eventIntent);
			Logger.i("capChargingReceiver", " execute battery usage collect task when unplugged. at " + time);
			sendBatteryUsageIntent(context, EventHandler.EventName.EVENT_POWER_UNPLUGGED.name(), time);
			BatteryInfoManager infoManager = ComponentFactory
					.getComponent(BatteryInfoManager.class);
			infoManager.notifyChargeChanged();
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

	private boolean setComponentState(Context context, int enableStateFlag) {
		ComponentName component = new ComponentName(context, getClass());
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(component, enableStateFlag,
				PackageManager.DONT_KILL_APP);
		return true;
	}

	private void sendBatteryUsageIntent(Context context, String eventName, long time) {
		// The action gets a "_TIME" suffix, e.g. EVENT_POWER_PLUGGED_TIME. The handler reads the
		// plain name from the "eventName" extra instead.
		Intent eventIntent = new Intent(eventName + "_TIME");
		eventIntent.putExtra("eventName", eventName);
		eventIntent.putExtra("time", time);
		eventIntent.setClass(context,
				BatteryUsageService.class);
		context.startService(eventIntent);
	}
}
