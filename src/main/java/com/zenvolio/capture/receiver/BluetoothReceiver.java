package com.zenvolio.capture.receiver;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenvolio.capture.DataCollector;

import app.launcher.EventHandler;
import app.launcher.EventUtil;
import app.launcher.Logger;
import app.launcher.PrefsUtil;

/**
 * Tracks Bluetooth device links. It stores a connected flag, raises connect and disconnect events
 * for DataCollector, and forwards every non-discovery action as eca.AUTO_MODE with the device
 * class.
 */
public class BluetoothReceiver extends BroadcastReceiver implements
		EventHandler {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		String action = intent.getAction();

		if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)) {
			Logger.i("BluetoothReceiver", "Bluetooth found");
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED
				.equalsIgnoreCase(action)) {
			Logger.i("BluetoothReceiver", "Bluetooth connected");
			// The stored flag follows the latest ACL broadcast rather than a count, so one of two
			// devices disconnecting stores false.
			saveBluetoothState(context,true);
			Intent eventIntent = new Intent(
					EventName.EVENT_BLUETOOTH_CONNECT.name());
			eventIntent.setClass(context, DataCollector.class);
			context.startService(eventIntent);
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
				.equalsIgnoreCase(action)) {
			Logger.e("BluetoothReceiver", "Bluetooth disconnected");
			saveBluetoothState(context,false);
			Intent eventIntent = new Intent(
					EventName.EVENT_BLUETOOTH_DISCONNECT.name());
			eventIntent.setClass(context, DataCollector.class);
			context.startService(eventIntent);
		}

		// Runs for every action, including those not matched above.
		logBluetoothDevice(intent, action);
	}

	private void logBluetoothDevice(Intent intent, String action) {
		BluetoothDevice device = (BluetoothDevice) intent
				.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		// -1 is sent when there is no device extra or no class information.
		int deviceClass = -1;

		if (device != null) {
			BluetoothClass bclass = device.getBluetoothClass();
			if (bclass != null) {

				deviceClass = bclass.getDeviceClass();
				int deviceMajorClass = bclass.getMajorDeviceClass();
				Logger.i("BluetoothReceiver", "name:" + device.getName()
						+ " bondState:" + device.getBondState()
						+ " deviceClass: " + deviceClass
						+ "  deviceMajorClass: " + deviceMajorClass
						+ " address" + device.getAddress());

			}
		}
		sendAutoMode(action, deviceClass);
	}

	private void sendAutoMode(String action, int deviceClass) {

		// Discovery results are only logged, never forwarded.
		if (!action.equals(BluetoothDevice.ACTION_FOUND)) {
			Intent mIntent = new Intent();
			mIntent.setAction("eca.AUTO_MODE");
			mIntent.putExtra("class", deviceClass);
			mIntent.putExtra("action", action);
			// Uses the context saved in onReceive, so this must run within that same call.
			EventUtil.sendEvent(context, mIntent);
		}
	}

	// Saves Bluetooth state
	private void saveBluetoothState(Context context, boolean state) {
		PrefsUtil.setBoolean(context, "prefs_datacapture_bluetoothStateKey",
				state);
	}

	@Override
	public boolean start(Context context, String data) {
		return setComponentState(context,PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	@Override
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
