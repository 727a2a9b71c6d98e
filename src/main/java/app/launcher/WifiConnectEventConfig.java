/*
 * Supplies the Wi-Fi connect storm filter's time window and event limit, both read from AppConfig
 * on each call.
 */
package app.launcher;

public class WifiConnectEventConfig extends EventStormFilter {
    @Override
    public int getWindowSeconds() {
        return AppConfig.getWifiStormCheckDuration();
    }

    @Override
    public int getEventLimit() {
        return AppConfig.getWifiStormCheckOccurrence();
    }
}
