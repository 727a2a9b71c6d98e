/*
 * Holds the device settings captured before battery saving is applied, so DeviceStateManager can
 * put them back later: brightness and auto-brightness, Bluetooth, master auto-sync, screen-off
 * timeout and Wi-Fi.
 */
package app.launcher;

class DeviceState {
	// auto brightness mode is on or not
	private boolean autoMode;
	
	//screen brightness level
	private int brightness;
	//whether bluetooth is on
	private boolean bluetooth;
	private boolean autoSync;

	/**
	 * The screen-off timeout as read through BatteryLevelProvider; DeviceStateManager compares it
	 * with millisecond values such as 60000.
	 */
	private int screenTimeout;

	/**
	 * Whether the Wi-Fi radio is enabled, not whether it is connected.
	 */
	private boolean wifi;

	

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public boolean isBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(boolean bluetooth) {
		this.bluetooth = bluetooth;
	}

	public boolean isAutoSync() {
		return autoSync;
	}

	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}
	

	public int getScreenTimeout() {
		return screenTimeout;
	}

	public void setScreenTimeout(int screenTimeout) {
		this.screenTimeout = screenTimeout;
	}

	public boolean isWifi() {
		return wifi;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

	public boolean isAutoMode() {
		return autoMode;
	}

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
	}

	@Override
	public String toString() {
		return "DeviceState [screenBrightness=" + brightness + ", auto mode=" + autoMode + ", bluetooth=" + bluetooth + ", autoSync=" + autoSync + ", screenTimeout=" + screenTimeout
				+ ", wifi=" + wifi + "]";
	}

}
