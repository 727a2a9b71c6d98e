/*
 * Static helpers that read and change device state through Android system services and
 * Settings.System: Bluetooth on/off, ringer mode, screen brightness and its automatic mode,
 * screen-off timeout, and battery level and temperature. Readers fall back to -1 or false when a
 * service or setting is unavailable. Writers return the success flag from Settings.System.putInt.
 * Brightness is exchanged with callers as a 0–100 percentage but stored as 0–255, and
 * setScreenBrightness uses isAutoBrightnessEnabled and disableAutoBrightness to leave automatic
 * mode before it writes a level.
 */
package app.launcher;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

public final class BatteryLevelProvider {
	/**
	 * @return True if bluetooth is enabled. False otherwise.
	 */
	public static boolean isBluetoothEnabled() {
		boolean enabled = false;

		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter != null) {
			// getDefaultAdapter returns null on devices without Bluetooth, and this call is made
			// only when an adapter exists.
			enabled = bluetoothAdapter.isEnabled();
		}

		return enabled;
	}

	public static int getRingerMode(Context context) {
		final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// -1 marks that no AudioManager was available; otherwise the value is one of
		// AudioManager's RINGER_MODE_* constants.
		int value = -1;
		if (am == null) {
			Logger.e("BatteryLevelProvider", " AudioManager returned null, so return");
		} else {
			value = am.getRingerMode();
		}

		return value;
	}


	public static int getScreenBrightness(Context context) {
		int brightness = -1;
		try {
			// The stored setting is 0–255 and is scaled to a percentage with integer division,
			// e.g. 128 * 100 / 255 = 50; -1 is returned when the setting is missing.
			brightness = Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS)*100/255;
		} catch (SettingNotFoundException e) {
			Logger.e("BatteryLevelProvider", e.getLocalizedMessage());
		}
		return brightness;
	}

	public static boolean setScreenBrightness(Context context, int value) {
		Logger.d("BatteryLevelProvider", "setBrightness");
		boolean isBrightnessSet = false;
		// Automatic mode is switched to manual first; if that write fails, the level is left
		// untouched and false is returned.
		boolean isAutoBrightnessEnabled = isAutoBrightnessEnabled(context);

		if(isAutoBrightnessEnabled) {
			boolean changeModeResult = disableAutoBrightness(context);
			if(!changeModeResult) {
				Logger.d("BatteryLevelProvider", "Screen Brightness Mode could not be changed to Manual. Aborting change Brightness operation");
				return isBrightnessSet;
			} else {
				Logger.d("BatteryLevelProvider", "Screen Brightness Mode on the device is changed from Automatic to Manual");
			}

		}

		// Converts the percentage back to 0–255, truncating: 50 * 255 / 100 = 127, so reading 128
		// and writing the resulting 50 back stores 127. No clamping is done, so values outside
		// 0–100 reach the setting as scaled.
		int finalValue = (value*255)/100;
		//Actual change brightness of screen
		isBrightnessSet = Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, finalValue);
		// When the level write fails, the mode is set to automatic, whatever mode it had on entry.
		if(!isBrightnessSet)
			enableAutoBrightness(context);
		return isBrightnessSet;
	}

	public static boolean enableAutoBrightness(Context context) {
		return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}
	public static boolean disableAutoBrightness(Context context) {
		return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static boolean isAutoBrightnessEnabled(Context context) {
		boolean isAutoBrightnessEnabled = false;
		try {
	        // A missing setting counts as manual mode, so setScreenBrightness then skips the mode
	        // switch.
	        isAutoBrightnessEnabled = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ==
	                Settings.System.getInt(
	                    context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
	    } catch (SettingNotFoundException snfe) {
	    	isAutoBrightnessEnabled = false;
	    }
		return isAutoBrightnessEnabled;
	}



	public static int getScreenOffTimeout(final Context context) {
		// -1 when the setting is missing; the stored value is in milliseconds.
		int value = -1;
		try {
			value = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (SettingNotFoundException e) {
			Logger.e("BatteryLevelProvider", e.getLocalizedMessage());
		}
		return value;

	}
	public static boolean setScreenOffTimeout(final Context context, final int value) {
		// The value is written as given, with no range check, and the result is putInt's success
		// flag.
		boolean isTimeoutSet = false;
		//Actual change timeout of screen
		isTimeoutSet = Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, value);
		return isTimeoutSet ;
	}


	/**
	 * This method detects battery level of the device.
	 * @param context
	 * @return Current battery level
	 */
	public static int getBatteryLevel(Context context) {
		// Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
		// broadcast without subscribing. The raw EXTRA_LEVEL is returned and is not divided by
		// EXTRA_SCALE, so it is a percentage only where the scale is 100; -1 if the extra is
		// absent.
		Intent batteryBroadcast = context.registerReceiver(null,	new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int scale = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		return scale;
	}

	/**
	 * This method detects temperature of the device.
	 * @param context
	 * @return Current battery temperature(in degree celsius)
	 */
	public static int getBatteryTemperature(Context context) {
		Intent batteryBroadcast = context.registerReceiver(null,	new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Integer division truncates, e.g. 315 gives 31, and a missing extra (-1) gives 0.
		int scale = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		// The temperature is one tenth of degree
		return scale/10;
	}



	/**
	 * enable() is called only when an adapter exists and is off, so repeated calls do nothing; the
	 * adapter switches on asynchronously after the call returns.
	 */
	public static void enableBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (!bluetoothAdapter.isEnabled()) {
				Logger.i("BatteryLevelProvider", "Enable bluetooth");
				bluetoothAdapter.enable();
			}
		}
	}



	/**
	 * Mirror of enableBluetooth: disable() runs only when an adapter exists and is on.
	 */
	public static void disableBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				Logger.i("BatteryLevelProvider", "Disable bluetooth");
				bluetoothAdapter.disable();
			}
		}
	}


	public static boolean isBluetoothCaptureEnabled(Context context)
	{
		// Reads a stored preference under this key, defaulting to false when it was never set; the
		// adapter itself is not queried.
		return PrefsUtil.getBoolean(context, "prefs_datacapture_bluetoothStateKey", false);
	}



}
