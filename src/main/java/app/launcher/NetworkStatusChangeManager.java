package app.launcher;

import java.util.LinkedHashSet;
import java.util.Set;

public class NetworkStatusChangeManager {
    /**
     * LinkedHashSet ignores duplicate listeners and notifies in registration order.
     */
    Set<NetworkStatusListener> listeners = new LinkedHashSet<>();

    /**
     * Add a new listener
     * @param listener The listener
     */
    public void addListener(NetworkStatusListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a listener
     * @param listener the listener
     */
    public void removeListener(NetworkStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notify status changed
     */
    public void notifyStatusChanged() {
        Logger.d("NetworkStatusChangeManager", "connectivity charge status is changed.");
        // Not synchronized; adding or removing a listener during this loop would throw
        // ConcurrentModificationException.
        for (NetworkStatusListener listener : listeners) {
            // A null listener can be stored in the set, so it is skipped here.
            if (listener != null) {
                listener.onNetworkStatusChanged();
            }
        }
    }
}
