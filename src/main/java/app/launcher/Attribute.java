package app.launcher;

/**
 * The data-capture attributes a policy rule can ask for. The code is the number used in the
 * capture policy; the name is the DCEvent2 column the value goes to.
 */
public enum Attribute {
    GPS(1, "gps", StateProbes.GpsState.class),
    BLUETOOTH(2, "bluetooth", StateProbes.BluetoothState.class),
    WIFI_AVAIL_SSID(3, "wifi_avail_ssid", NetworkCollectors.WifiScanCollector.class),
    WIFI_STATE(4, "wifi_state", NetworkCollectors.WifiStateCollector.class),
    MOBILE_RX(5, "trafficstatsmobile_rx", NetworkCollectors.MobileRxCollector.class),
    MOBILE_TX(6, "trafficstatsmobile_tx", NetworkCollectors.MobileTxCollector.class),
    TOTAL_RX(7, "trafficstatsall_rx", NetworkCollectors.TotalRxCollector.class),
    TOTAL_TX(8, "trafficstatsall_tx", NetworkCollectors.TotalTxCollector.class),
    WIFI_BSSID(9, "wifibssid", NetworkCollectors.WifiBssidCollector.class),
    WIFI_SSID(10, "wifissid", NetworkCollectors.WifiSsidCollector.class),
    // The collector class names do not say what they read; each is paired with the value it records.
    NETWORK_TYPE(11, "network_type", NetworkCollectors.CarrierNameCollector.class),
    SIGNAL_STRENGTH(12, "signal_strength", NetworkCollectors.NetworkTypeCollector.class),
    ROAMING(13, "roaming", NetworkCollectors.RoamingCollector.class),
    LAC(14, "lac", NetworkCollectors.SignalCollector.class),
    CELL_ID(15, "cellid", NetworkCollectors.BatteryCollector.class),
    BATTERY_LEVEL(16, "battery_level", StateProbes.BatteryLevelState.class),
    CHARGE_STATUS(17, "charge_status", StateProbes.ChargeState.class);

    private final int code;
    private final String name;
    private final Class<? extends Collector> collectorClass;

    private Attribute(int code, String name, Class<? extends Collector> collectorClass) {
        this.code = code;
        this.name = name;
        this.collectorClass = collectorClass;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * A new collector each time, or null when it cannot be made.
     */
    public Collector getCollector() {
        try {
            return collectorClass.newInstance();
        } catch (Exception e) {
            Logger.e("Attribute", "cannot create collector for " + name, e);
            return null;
        }
    }
}
