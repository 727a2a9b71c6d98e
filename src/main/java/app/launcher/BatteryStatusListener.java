package app.launcher;

/**
 * Callbacks fired by BatteryInfoManager, in registration order.
 */
public interface BatteryStatusListener {
	
    public void onChargeChanged();
    
    /**
     * for notify install apk fresh.
     */
    public void onFreshInstall();

}
