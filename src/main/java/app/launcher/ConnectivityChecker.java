package app.launcher;

/**
 * Connection states reported by NetworkVerifier.
 */
public final class ConnectivityChecker {

    public enum NetworkState {
        WIFI_CONNECTED,
        MOBILE_DATA_CONNECTED,
        MOBILE_DATA_DISABLED,
        // mobile data is on but no network is connected
        DISCONNECTED,
        UNKNOWN
    }

    /**
     * Holds only the enum and is never instantiated.
     */
    private ConnectivityChecker() {
    }
}
