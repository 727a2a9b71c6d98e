package app.launcher;

/**
 * One row of wifi_ssid: an access point (BSSID) and the network name it broadcasts. An id of -1
 * means the row is not stored.
 */
public class WifiSsidData {

    /**
     * Stays -1 unless a constructor with an id is used; no setter changes it.
     */
    private long id = -1;
    private String ssid;
    private String bssid;
    private String capabilities;
    private int signalStrength;
    private int frequency;

    /**
     * Capabilities stay null, and signal strength and frequency stay 0.
     */
    public WifiSsidData(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public WifiSsidData(long id, String ssid, String bssid) {
        this(ssid, bssid);
        this.id = id;
    }

    /**
     * From a scan result, not stored yet.
     */
    public WifiSsidData(String ssid, String bssid, String capabilities, int signalStrength, int frequency) {
        // This chains to the two-argument form, so the id stays -1 here.
        this(ssid, bssid);
        this.capabilities = capabilities;
        this.signalStrength = signalStrength;
        this.frequency = frequency;
    }

    public WifiSsidData(long id, String ssid, String bssid, String capabilities, int signalStrength, int frequency) {
        this(ssid, bssid, capabilities, signalStrength, frequency);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getFrequency() {
        return frequency;
    }
}
