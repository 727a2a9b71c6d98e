/*
 * Persists a snapshot of low-battery device settings, plus three flags, in the default
 * SharedPreferences, using enum constant names as preference keys. saveSettings and loadSettings
 * move a DeviceState in and out, while the save-battery, reverted and re-evaluate-on-disconnect
 * flags have their own getters and setters. Every write uses commit, so it finishes synchronously
 * before the method returns.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PowerSaveSettingsStore {
	/**
	 * Renaming a constant changes the stored key, and values saved under the old name are no
	 * longer read.
	 */
	enum SettingKey {
		lowBattery_isInSaveBatteryState,
		lowBattery_screenBrightness,
		lowBattery_screenBrightnessInAutoMode,
		lowBattery_bluetooth,
		lowBattery_autoSync,
		lowBattery_screenTimeout,
		lowBattery_wifi
	}

	enum RevertKey {
		lowBattery_isReverted,
		lowBattery_revaluateOnDisconnect
	}

	private SharedPreferences prefs;

	public PowerSaveSettingsStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Writes all six settings in one editor commit. The save-battery flag is not part of the
	 * snapshot and keeps its own value.
	 */
	public void saveSettings(DeviceState settings){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SettingKey.lowBattery_screenBrightness.name(), settings.getBrightness());
		editor.putBoolean(SettingKey.lowBattery_screenBrightnessInAutoMode.name(), settings.isAutoMode());
		editor.putBoolean(SettingKey.lowBattery_bluetooth.name(), settings.isBluetooth());
		editor.putBoolean(SettingKey.lowBattery_autoSync.name(), settings.isAutoSync());
		editor.putInt(SettingKey.lowBattery_screenTimeout.name(), settings.getScreenTimeout());
		editor.putBoolean(SettingKey.lowBattery_wifi.name(), settings.isWifi());
		editor.commit();
	}

	/**
	 * Keys never written fall back to defaults: brightness 15, auto mode on, Bluetooth, auto-sync
	 * and Wi-Fi off, and a screen timeout of 1000 * 60 = 60000.
	 */
	public DeviceState loadSettings() {
		DeviceState settings = new DeviceState();
		settings.setBrightness(prefs.getInt(SettingKey.lowBattery_screenBrightness.name(), 15));
		settings.setAutoMode(prefs.getBoolean(SettingKey.lowBattery_screenBrightnessInAutoMode.name(), true));
		settings.setBluetooth(prefs.getBoolean(SettingKey.lowBattery_bluetooth.name(), false));
		settings.setAutoSync(prefs.getBoolean(SettingKey.lowBattery_autoSync.name(), false));
		settings.setScreenTimeout(prefs.getInt(SettingKey.lowBattery_screenTimeout.name(), 1000 * 60));
		settings.setWifi(prefs.getBoolean(SettingKey.lowBattery_wifi.name(), false));
		return settings;
	}

	public void setInSaveBatteryState(boolean inSaveBatteryState) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SettingKey.lowBattery_isInSaveBatteryState.name(), inSaveBatteryState);
		editor.commit();
	}

	/**
	 * Reads false until setInSaveBatteryState has stored a value.
	 */
	public boolean isInSaveBatteryState() {
		return prefs.getBoolean(SettingKey.lowBattery_isInSaveBatteryState.name(), false);
	}

	public boolean isReverted() {
		return prefs.getBoolean(RevertKey.lowBattery_isReverted.name(), false);
	}
	
	public void setReverted(boolean reverted) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(RevertKey.lowBattery_isReverted.name(), reverted);
		editor.commit();
	}
	
	public boolean isRevaluateOnDisconnect() {
		return prefs.getBoolean(RevertKey.lowBattery_revaluateOnDisconnect.name(), false);
	}
	
	public void setRevaluateOnDisconnect(boolean revaluateOnDisconnect) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(RevertKey.lowBattery_revaluateOnDisconnect.name(), revaluateOnDisconnect);
		editor.commit();
	}
	
}
