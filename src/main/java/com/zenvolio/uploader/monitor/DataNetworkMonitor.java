/*
 * Keeps a telephony listener registered while the service runs. Each time mobile data connects,
 * the listener saves the network type to preferences, and it logs every state change. Each start
 * command registers the listener and returns START_STICKY, and destroying the service unregisters
 * it. onHandleIntent is empty, so all the work happens in the listener this service owns. The
 * listener writes preferences with the context captured during registration.
 */
package com.zenvolio.uploader.monitor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.launcher.Logger;
import app.launcher.PrefsUtil;

public class DataNetworkMonitor extends IntentService {
    TelephonyManager telephonyManager;
    private DataNetworkStateListener listener = new DataNetworkStateListener();
    /**
     * Application context for the listener's preference writes; it stays null until
     * registerListener runs.
     */
    Context context;

    public DataNetworkMonitor() {
        super("DataNetworkMonitor");

    }

    public class DataNetworkStateListener extends PhoneStateListener {
        @Override
        public void onDataConnectionStateChanged(final int dataState, int networkType) {
            Logger.d("DataNetworkMonitor", "onDataConnectionStateChanged state=" + dataState + " networkType=" + networkType);
            super.onDataConnectionStateChanged(dataState, networkType);
            String state = null;
            // The label exists only for the log line below; DATA_CONNECTED is the only case that
            // writes anything.
            switch (dataState) {
                case TelephonyManager.DATA_DISCONNECTED:
                    state = "Disconnected";
                    break;

                case TelephonyManager.DATA_CONNECTING:
                    state = "Connecting";
                    break;

                // Each connect overwrites the saved value with this callback's networkType.
                case TelephonyManager.DATA_CONNECTED:
                    // save the data network type
                    PrefsUtil.setInt(context, "data_network_type", networkType);

                    state = "Connected";
                    break;

                case TelephonyManager.DATA_SUSPENDED:
                    state = "Suspended";
                    break;

                default:
                    // An unrecognised code keeps its number, so 7 is logged as "Unknown: 7".
                    state = "Unknown: " + dataState;
                    break;
            }
            Logger.d("DataNetworkMonitor", "onDataConnectionStateChanged state=" + state);

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it only runs through start commands.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onDestroy() {
        Logger.d(getClass().getName(), "Data Network State Change Listener is destroying...");
        if (telephonyManager != null) {
            // LISTEN_NONE stops the callbacks; the null check covers a destroy that comes before
            // any start command has registered.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        registerListener();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and registration again.
        return START_STICKY;
    }


    private void registerListener() {
        Logger.d(getClass().getName(), "Data Network State Change Listener is registering...!");
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        // The listener keeps the application context rather than the service instance.
        context = getApplicationContext();

    }


}
