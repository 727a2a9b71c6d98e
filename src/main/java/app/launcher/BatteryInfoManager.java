/*
 * Keeps a set of battery listeners and sends each of them two events, a charge change and a fresh
 * install. A notify method logs its event, then calls the matching callback on every non-null
 * registered listener. FACTORY builds instances through the constructor, which ignores its
 * Context.
 */
package app.launcher;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class BatteryInfoManager {
	
    static final SingletonFactory<BatteryInfoManager> FACTORY = new SingletonFactory<BatteryInfoManager>() {
        @Override
        protected BatteryInfoManager createInstance(Context argument) {
            return new BatteryInfoManager(argument);
        }
    };

    /**
     * Insertion order fixes notification order, and adding the same listener twice keeps a single
     * entry.
     */
    Set<BatteryStatusListener> listeners = new LinkedHashSet<>();


    public BatteryInfoManager(Context accessToken) {
    }

    public void addListener(BatteryStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BatteryStatusListener listener) {
        listeners.remove(listener);
    }
    
    public void notifyChargeChanged(){
    	Logger.d("BatteryInfoManager", "battery charge status is changed.");
        for (BatteryStatusListener listener : listeners) {
            if (listener != null) {
                listener.onChargeChanged();
            }
        }
    }
    
    public void notifyFreshInstall(){
    	Logger.d("BatteryInfoManager", "fresh install notify.");
        for (BatteryStatusListener listener : listeners) {
            if (listener != null) {
                listener.onFreshInstall();
            }
        }
    }
}
