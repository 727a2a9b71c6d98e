package app.launcher;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;

/**
 * {@code StateProbes} is a utility container that probes different 
 * states of the device and it's system services and returns an {@link Integer} state.
 * 
 */
public class StateProbes {
    
    /** Static class to get current Gps State. {@link Collector} interface */
    public static class GpsState implements Collector {
    	
        /**
         * Static, so the setting applies to every GpsState instance at once.
         */
        public static boolean highAccuracy = false; /*
                                                     * when set, an enabled gps provider
                                                     * is reported as assisted gps
                                                     */
        
        @Override
		public Object collect(CollectionContext ctx) {
			return getGpsState(ctx);
		}
        /**
         * Get a State of GPS.
        
         * @return one of the GPS_STATE_* values.
         */
        public Integer getGpsState(CollectionContext ctx) {
            LocationManager locationManager = (LocationManager) ctx.getContext().getSystemService(
                    Context.LOCATION_SERVICE);
 
            // An enabled GPS provider maps to HARDWARE, or to ASSISTED when highAccuracy is set;
            // otherwise the state is DISABLED.
            Integer state = GPS_STATE_DISABLED;
 
            if (locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                state = highAccuracy ? GPS_STATE_ASSISTED : GPS_STATE_HARDWARE;
            } else {
                state = GPS_STATE_DISABLED;
            }
                      
            // The state is passed through the context's record before it is returned to the
            // caller.
            return ctx.record(state);
        }
       
        /**
         * The GPS states start at 1, unlike the Bluetooth states, which start at 0.
         */
        public static final int GPS_STATE_DISABLED = 1;

        public static final int GPS_STATE_HARDWARE = 2;

        public static final int GPS_STATE_ASSISTED = 3;
        
    }


    /** Static class to get current Bluetooth State. {@link Collector} interface */
    public static class BluetoothState implements Collector {
        
        @Override
		public Object collect(CollectionContext ctx) {
			return getBluetoothState(ctx);
		}
        /**
         * Get a State of the Bluetooth adapter.
         * 
         * @return one of the STATE_* values.
         */
        public Integer getBluetoothState(CollectionContext ctx) {

            // Null on devices without Bluetooth, which are reported as disabled.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            int state = STATE_DISABLED;

            // A missing adapter and an adapter that is switched off both count as disabled.
            if (adapter != null && adapter.isEnabled()) {
                state = STATE_ENABLED;
            }

            return ctx.record(state);
        }

        public static final int STATE_DISABLED = 0;

        public static final int STATE_ENABLED = 1; 

    }


    /** Static class to get current battery level. {@link Collector} interface */
    public static class BatteryLevelState implements Collector {

        @Override
        public Object collect(CollectionContext ctx) {
            // The level of the sticky battery broadcast, the last one the system sent.
            return ctx.record(BatteryInfo.getBatteryLevel(ctx.getContext()));
        }
    }


    /** Static class to get current charge status. {@link Collector} interface */
    public static class ChargeState implements Collector {

        @Override
        public Object collect(CollectionContext ctx) {
            Intent battery = ctx.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            BatteryStatus status = new BatteryStatus();
            status.batteryStatus = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            status.batteryPlugType = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // The values of the imported battery history: 1 not charging, 2 USB, 3 AC, 4 other.
            return ctx.record(BatteryDao.mapChargeStatus(status));
        }
    }
}
