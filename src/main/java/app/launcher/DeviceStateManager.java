/*
 * Switches the device into a battery-saving setup and back again. saveState captures the current
 * settings into a DeviceState, stores it in PowerSaveSettingsStore with the saving flag set, then
 * lowers brightness, caps the screen timeout and may turn off Bluetooth, auto-sync and Wi-Fi.
 * restoreState loads the stored state, reapplies it and clears the flag. It reapplies whatever the
 * store last saved, so it belongs after a saveState.
 */
package app.launcher;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;

public class DeviceStateManager {

	private PowerSaveSettingsStore stateStore;

	private Context context;

	public DeviceStateManager(Context context) {
		this.context = context;
		stateStore = new PowerSaveSettingsStore(this.context);
	}

	public PowerSaveSettingsStore getStateStore() {
		return stateStore;
	}

	/**
	 * restore state to before battery saver on
	 */
	public void restoreState() {

		DeviceState previousState = stateStore.loadSettings();
		Logger.d("DeviceStateManager", "Restoring to: " + previousState);

		// brightness
		BatteryLevelProvider.setScreenBrightness(context, previousState.getBrightness());

		// auto mode
		if (previousState.isAutoMode()) {
			// Auto brightness is only switched back on. If it was off before, the brightness value
			// set above stands.
			BatteryLevelProvider.enableAutoBrightness(context);
		}

		// screen timeout
		BatteryLevelProvider.setScreenOffTimeout(context, previousState.getScreenTimeout());

		// bluetooth
		if (previousState.isBluetooth()) {
			// Restore only re-enables Bluetooth; it never turns it off.
			BatteryLevelProvider.enableBluetooth();
		}

		// sync time
		ContentResolver.setMasterSyncAutomatically(previousState.isAutoSync());

		// wifi
		NetworkUtils3.setWifiEnabled(context, previousState.isWifi());

		stateStore.setInSaveBatteryState(false);
	}

	/**
	 * save the current state and switch this device to save battery mode
	 */
	public void saveState() {

		// The state is captured and stored before any setting changes; otherwise the saved values
		// would already be the reduced ones.
		DeviceState currentState = captureState();
		Logger.d("DeviceStateManager", "Saving to: " + currentState);
		stateStore.saveSettings(currentState);
		stateStore.setInSaveBatteryState(true);
		stateStore.setReverted(false);

		// brightness
		BatteryLevelProvider.setScreenBrightness(context, 15);

		// A timeout of exactly 15 is first rewritten to 15000, which then stays under the 60000
		// cap checked next.
		if (BatteryLevelProvider.getScreenOffTimeout(context) == 15) {
			BatteryLevelProvider.setScreenOffTimeout(context, 15000);
		}

		// screen timeout
		if (BatteryLevelProvider.getScreenOffTimeout(context) > 60000) {
			BatteryLevelProvider.setScreenOffTimeout(context, 60000);
		}

		// bluetooth
		boolean bluetoothConnected = true;
		// Without a stored preference this defaults to true, which leaves Bluetooth on.
		bluetoothConnected = PrefsUtil
				.getBoolean(context, "prefs_datacapture_bluetoothStateKey", bluetoothConnected);
		Logger.i("DeviceStateManager", "Bluetooth connected: " + bluetoothConnected);
		if (!bluetoothConnected)
			BatteryLevelProvider.disableBluetooth();

		// sync time
		ContentResolver.setMasterSyncAutomatically(false);

		// wifi
		Logger.i("DeviceStateManager", "wifi connected: " + NetworkUtils2.isWifiConnected(context));
		// Wi-Fi is turned off only when it is not connected, so an active Wi-Fi connection stays
		// up during battery saving.
		if (!NetworkUtils2.isWifiConnected(context)) {
			NetworkUtils3.setWifiEnabled(context, false);
		}

	}

	private DeviceState captureState() {

		DeviceState deviceState = new DeviceState();

		// brightness
		deviceState.setBrightness(BatteryLevelProvider.getScreenBrightness(context));
		// screen timeout
		deviceState.setScreenTimeout(BatteryLevelProvider.getScreenOffTimeout(context));

		// auto mode
		deviceState.setAutoMode(BatteryLevelProvider.isAutoBrightnessEnabled(context));

		// bluetooth
		BluetoothAdapter bluetoothAdpater = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth, and that case is stored as
		// off.
		deviceState.setBluetooth(bluetoothAdpater != null && bluetoothAdpater.isEnabled());

		// sync time
		deviceState.setAutoSync(ContentResolver.getMasterSyncAutomatically());

		// wifi
		deviceState.setWifi(NetworkUtils3.isWifiEnabled(context));

		return deviceState;

	}

}
