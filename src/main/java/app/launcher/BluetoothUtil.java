/*
 * Static Bluetooth helpers that list bonded devices, test whether a device class is car audio or
 * hands-free, and check whether any such bonded device is connected over the GATT profile.
 * isBluetoothAudioConnected combines the other two, and AutoModeManager uses its answer as the
 * auto-mode flag.
 */
package app.launcher;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class BluetoothUtil {

	/**
	 * Returns the adapter's own bonded set, or null when the device has no Bluetooth adapter; each
	 * bonded device is logged at verbose level.
	 */
	public static Set<BluetoothDevice> getBondedDevices() {
		Set<BluetoothDevice> audioDevices = new HashSet<BluetoothDevice>();
		Set<BluetoothDevice> devices = null;
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			devices = adapter.getBondedDevices();
			if (devices != null && devices.size() > 0) {
				for (Iterator<BluetoothDevice> iter = devices.iterator(); iter
						.hasNext();) {
					BluetoothDevice device = iter.next();
					BluetoothClass deviceClass = device.getBluetoothClass();
					Log.v("BlueToothUtil", "current bonded bt device info is:"
							+ device.getName() + "/" + device.getBondState()
							+ "/" + device.getAddress() + "/"
							+ deviceClass.getDeviceClass() + "/"
							+ deviceClass.describeContents());
					if (isAudioDeviceClass(deviceClass.getDeviceClass())) {
						audioDevices.add(device);
					}
				}

			} else {
				Log.w("BlueToothUtil", "no bluetooth devices bonded...");
			}

		}
		return devices;
	}

	/**
	 * Only these two classes count; other audio classes, such as headphones, return false.
	 */
	public static boolean isAudioDeviceClass(int deviceClass) {
		return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
				|| deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE;
	}

	/**
	 * whether any bonded audio-class bluetooth device has a GATT connection
	 */
	public static boolean isBluetoothAudioConnected(Context context) {

		// BluetoothManager and its connection-state query need API level 18, so older platforms
		// always report not connected.
		if (Build.VERSION.SDK_INT < 18) {
			return false;
		}

		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A missing or switched-off adapter counts as no connection.
		if (adapter == null || !adapter.isEnabled()) {
			return false;
		}

		// Checks only bonded audio-class devices.
		Set<BluetoothDevice> bondedDevices = BluetoothUtil.getBondedDevices();
		for (BluetoothDevice device : bondedDevices) {
			// The bonded set contains every device class, so devices that are not car audio or
			// hands-free are skipped here.
			if (!isAudioDeviceClass(device.getBluetoothClass().getDeviceClass())) {
				continue;
			}
			final BluetoothManager btManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			final int status = btManager.getConnectionState(device,
					BluetoothProfile.GATT);
			// Returns as soon as one matching device reports GATT connected, so the iteration
			// order of the set does not affect the result.
			if (status == BluetoothProfile.STATE_CONNECTED) {
				return true;
			}
		}

		return false;
	}
}
