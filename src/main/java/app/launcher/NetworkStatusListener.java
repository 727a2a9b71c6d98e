package app.launcher;

/**
 * Callback for connectivity changes, dispatched by NetworkStatusChangeManager.
 */
public interface NetworkStatusListener {

    /**
     * Called when the network status has changed
     */
    void onNetworkStatusChanged();

}
