package app.launcher;

import android.content.Context;

/**
 * Tells which way the device is connected, or why it is not.
 */
public class NetworkVerifier {
    private Context context;

    public NetworkVerifier(Context context) {
        this.context = context;
    }

    /**
     * Wi-Fi wins over mobile data. UNKNOWN when neither is connected and the mobile data setting
     * can't be read.
     */
    public ConnectivityChecker.NetworkState checkNetworkState() {
        if (NetworkUtils2.isWifiConnected(context)) {
            return ConnectivityChecker.NetworkState.WIFI_CONNECTED;
        }
        if (NetworkUtils2.isMobileConnected(context)) {
            return ConnectivityChecker.NetworkState.MOBILE_DATA_CONNECTED;
        }
        Boolean mobileDataEnabled = NetworkUtils3.getMobileDataEnabled(context);
        // Null means the setting couldn't be read; checked before unboxing, which would otherwise
        // throw.
        if (mobileDataEnabled == null) {
            return ConnectivityChecker.NetworkState.UNKNOWN;
        }
        // Mobile data on but nothing connected counts as DISCONNECTED; off gives
        // MOBILE_DATA_DISABLED.
        return mobileDataEnabled ? ConnectivityChecker.NetworkState.DISCONNECTED
                : ConnectivityChecker.NetworkState.MOBILE_DATA_DISABLED;
    }
}
