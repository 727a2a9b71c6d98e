/*
 * Maps event names to storm filter configs and storm listeners in the shared
 * EventStormFilterRegistry instance. A filter sets the window and limit for its event, and a
 * listener receives that event's storm start and stop callbacks.
 */
package app.launcher;

public class EventListenerRegistry {
    public void registerListeners() {
        EventStormFilterRegistry filterRegistry = EventStormFilterRegistry.getInstance();
        // All four Wi-Fi connect and disconnect names share one window and limit from
        // WifiConnectEventConfig.
        filterRegistry.registerFilter("EVENT_WIFI_CONNECT", WifiConnectEventConfig.class);
        filterRegistry.registerFilter("EVENT_WIFI_DISCONNECT", WifiConnectEventConfig.class);
        filterRegistry.registerFilter("EVENT_WIFI_CONNECT_DATA", WifiConnectEventConfig.class);
        filterRegistry.registerFilter("EVENT_WIFI_DISCONNECT_DATA", WifiConnectEventConfig.class);
        // The platform power broadcasts and the app's own power event names all use
        // PowerPlugEventConfig.
        filterRegistry.registerFilter(android.content.Intent.ACTION_POWER_CONNECTED, PowerPlugEventConfig.class);
        filterRegistry.registerFilter(android.content.Intent.ACTION_POWER_DISCONNECTED, PowerPlugEventConfig.class);
        filterRegistry.registerFilter("EVENT_POWER_PLUGGED", PowerPlugEventConfig.class);
        filterRegistry.registerFilter("EVENT_POWER_UNPLUGGED", PowerPlugEventConfig.class);
        filterRegistry.registerFilter("EVENT_POWER_PLUGGED_NO_TIME", PowerPlugEventConfig.class);
        filterRegistry.registerFilter("EVENT_POWER_UNPLUGGED_NO_TIME", PowerPlugEventConfig.class);
        filterRegistry.registerFilter("EVENT_POWER_PLUGGED_TIME", PowerPlugEventConfig.class);
        filterRegistry.registerFilter("EVENT_POWER_UNPLUGGED_TIME", PowerPlugEventConfig.class);

        filterRegistry.registerFilter("EVENT_BLUETOOTH_CONNECT", BluetoothConnectEventConfig.class);

        // Each group registers a listener for one name only. Storms on the other names, such as
        // EVENT_WIFI_DISCONNECT or EVENT_POWER_UNPLUGGED, get a filter here but no listener.
        filterRegistry.registerListener(android.content.Intent.ACTION_POWER_CONNECTED, PowerEventStormListener.class);
        filterRegistry.registerListener("EVENT_WIFI_CONNECT", WifiStatusChangeEventStormListener.class);
        filterRegistry.registerListener("EVENT_BLUETOOTH_CONNECT", BluetoothConnectEventStormListener.class);
    }
}
