package com.zenvolio.capture.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenvolio.capture.DataCollector;

import app.launcher.EventHandler;
import app.launcher.EventUtil;
import app.launcher.Logger;

/**
 * Turns package install and removal broadcasts into DataCollector events and forwards every
 * accepted broadcast through EventUtil. start and stop enable or disable this receiver in the
 * package manager.
 */
public class AppEventReceiver extends BroadcastReceiver implements
		EventHandler {

	private Context context;

	public AppEventReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		if (intent == null || intent.getAction() == null)
			return;
		String action = intent.getAction();
		Logger.d("cap.AppEventReceiver", " action ->" + action);
		// Check if the intent is replacing something
		boolean replacing = intent
				.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		Logger.i("cap.AppEventReceiver", "AppEventReceiver On Receive " + action + " Replacing: " + replacing);
		// During an app update the system also sends REMOVED and ADDED with EXTRA_REPLACING set.
		// Dropping those counts an update once, as REPLACED, rather than as a removal plus an
		// install.
		if (replacing && !action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED))
			return;

		if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {

			Intent eventIntent = new Intent(
					EventName.EVENT_APP_INSTALLED.name());
			eventIntent.setClass(context, DataCollector.class);
			// The whole original broadcast travels as "trigger", so DataCollector can read the
			// package from it.
			eventIntent.putExtra("trigger", intent);
			Logger.d("cap.AppEventReceiver", " AppEventReceiver Installed: "
					+ intent.getData().getSchemeSpecificPart());
			context.startService(eventIntent);
		} else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {

			Intent eventIntent = new Intent(
					EventName.EVENT_APP_REMOVED.name());
			eventIntent.setClass(context, DataCollector.class);
			eventIntent.putExtra("trigger", intent);
			Logger.d("cap.AppEventReceiver", " AppEventReceiver Removed: "
					+ intent.getData().getSchemeSpecificPart());
			context.startService(eventIntent);
		} else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
			Logger.i("cap.AppEventReceiver", "App replaced");
			Logger.i("cap.AppEventReceiver", "Data " + intent.getData());
		}
		// Reached by every action that passed the checks above, including REPLACED and unmatched
		// actions.
		EventUtil.sendEvent(context, intent);
	}

	@Override
	public boolean start(Context context, String data) {
		return setComponentState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	@Override
	public boolean stop(Context context, String data) {
		return setComponentState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private boolean setComponentState(Context context, int enableState) {
		ComponentName component = new ComponentName(context, getClass());
		PackageManager packageManager = context.getPackageManager();
		// The setting persists until changed, and DONT_KILL_APP keeps the process running. The
		// result is always true.
		packageManager.setComponentEnabledSetting(component, enableState,
				PackageManager.DONT_KILL_APP);
		return true;
	}

}
