/*
 * Supplies the Bluetooth connect storm filter's time window and event limit, both read from
 * AppConfig on each call.
 */
package app.launcher;

public class BluetoothConnectEventConfig extends EventStormFilter {
    @Override
    public int getWindowSeconds() {
        return AppConfig.getBtStormCheckDuration();
    }

    @Override
    public int getEventLimit() {
        return AppConfig.getBtStormCheckOccurrence();
    }
}
