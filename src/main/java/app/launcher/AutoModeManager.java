/*
 * Keeps an auto-mode flag that is true when a bonded car-audio or hands-free Bluetooth device is
 * connected. It also keeps a persisted user setting and a set of boolean listeners. The
 * constructor computes the flag once through BluetoothUtil, and refreshAutoMode computes it again.
 * Instances are built through FACTORY, which ComponentFactory reads by reflection.
 */
package app.launcher;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;

public final class AutoModeManager {
	/**
	 * Static, so every instance reads and writes the same value.
	 */
	private static boolean autoModeEnabled = false;

	private Context context;
	private LinkedHashSet<BooleanListener> listeners;

	/**
	 * ComponentFactory.createComponent reads this field reflectively, calls create once and caches
	 * the result.
	 */
	static final SingletonFactory<AutoModeManager> FACTORY = new SingletonFactory<AutoModeManager>() {

		@Override
		protected AutoModeManager createInstance(Context context) {
			return build(context);
		}

		protected AutoModeManager build(Context context) {
			return new AutoModeManager(context);
		}
	};

	AutoModeManager(Context context) {
		this.context = context;
		refreshAutoMode(context);
	}

	public boolean isEnabled() {
		return autoModeEnabled;
	}

	public void setEnabled(boolean enabled) {
		autoModeEnabled = enabled;
	}

	public void refreshAutoMode(Context context) {
		final boolean bluetoothConnected = BluetoothUtil
				.isBluetoothAudioConnected(context);
		setEnabled(bluetoothConnected);
	}

	public boolean isAutoModeSaved() {
		// Returns true when the preference has never been written.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("autoModeEnabled", true);
	}

	public void setAutoModeSaved(boolean enabled) {
		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putBoolean("autoModeEnabled", enabled).apply();
	}

	public synchronized void addListener(BooleanListener l) {
		// Created on first use; a LinkedHashSet ignores duplicate listeners and notifies them in
		// the order they were added.
		if (listeners == null) {
			listeners = new LinkedHashSet<BooleanListener>();
		}
		listeners.add(l);
	}

	public synchronized void removeListener(BooleanListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	public synchronized void notifyListeners(final boolean value) {
		if (listeners != null) {
			for (final BooleanListener l : listeners) {
				// A listener that throws is logged and skipped, so the remaining listeners still
				// receive the value.
				try {
					l.onChanged(value);
				} catch (Exception e) {
					Logger.e(
							"AutoModeManager",
							"Error in call back listener " + l.getClass(), e);
				}
			}
		}
	}

}
