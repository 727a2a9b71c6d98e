package com.zenvolio.capture.receiver;

import android.bluetooth.BluetoothAdapter;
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
 * Converts adapter state changes into DataCollector events. Only the settled ON and OFF states are
 * also broadcast as eca.BT_STATE_CHANGED_* events.
 */
public class BluetoothStateReceiver extends BroadcastReceiver implements
		EventHandler {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(action)) {

			// -1 matches no case, so a missing state extra ends in EVENT_BT_STATE_UNKNOWN.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

			String detectedevent = EventName.EVENT_BT_STATE_UNKNOWN.name();

			switch (state) {
			case BluetoothAdapter.STATE_OFF: 
				Logger.i("BluetoothStateReceiver", "Bluetooth state = OFF");
				detectedevent = EventName.EVENT_BT_STATE_OFF.name();
				Intent mIntent = new Intent("eca.BT_STATE_CHANGED_OFF");
				mIntent.putExtra("state", "BT_OFF");
				EventUtil.sendEvent(context, mIntent);
				break;
			case BluetoothAdapter.STATE_TURNING_OFF: 
				detectedevent = EventName.EVENT_BT_STATE_TURNING_OFF.name();
				break;
			case BluetoothAdapter.STATE_ON:
				Logger.i("BluetoothStateReceiver", "Bluetooth state = ON");
				detectedevent = EventName.EVENT_BT_STATE_ON.name();
				Intent mIntent1 = new Intent("eca.BT_STATE_CHANGED_ON");
				mIntent1.putExtra("state", "BT_ON");
				EventUtil.sendEvent(context, mIntent1);
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				detectedevent = EventName.EVENT_BT_STATE_TURNING_ON.name();
				break;
			default:
				Logger.i("BluetoothStateReceiver", "Bluetooth state = UNKNOWN");
				break;
			}
			// Runs for every state change, including the TURNING_ON and TURNING_OFF transitions
			// and unknown states.
			Intent mServiceIntent = new Intent(detectedevent);
			mServiceIntent.setClass(context, DataCollector.class);
			context.startService(mServiceIntent);
		}
	}

	public boolean start(Context context, String data) {

		return setComponentState(context,PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public boolean stop(Context context, String data) {

		return setComponentState(context,PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}
	
	private boolean setComponentState(Context context, int enableState) {
		ComponentName component = new ComponentName(context, getClass());
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(component, enableState,
				PackageManager.DONT_KILL_APP);
		return true;
	}

}
