/*
 * A serializable record of one wifi or cell observation: time, event, SSID, location area code,
 * cell id, carrier, extra text and coordinates. Latitude, longitude and event have no getters
 * here, and the coordinates have no setters in this class, so they stay 0.0 unless assigned
 * elsewhere in it. toString is the only place event and the coordinates are read.
 */
package app.launcher;

import java.io.Serializable;

public class WifiRecord implements Serializable {
    /**
     * A plain long, unlike the Date fields used by the other record types.
     */
    private long time;
    private double latitude;
    private double longitude;
    private String event;
    private String extra;
    private String wifiSsid;
    private String lac;
    private String cellId;
    private String carrier;

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public long getTime() {
        return time;
    }
    
    public void setTime(long val) { this.time = val; }
    
    public void setWifiSsid(String wifiSsid) { this.wifiSsid = wifiSsid; }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setEvent(String val) { this.event = val; }

    public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
    public String toString() {
        // SSID, lac, cellId and coordinates are printed through LocationMaskedValue rather than raw.
        // Carrier and extra are left out of the output.
        return "WifiRecord [event=" + event + ", time=" + time + ", wifiSSID=" + new LocationMaskedValue(wifiSsid).getDisplayValue() + ", lac=" + new LocationMaskedValue(lac).getDisplayValue() + ", cellId=" + new LocationMaskedValue(cellId).getDisplayValue()
        + ", latitude=" + new LocationMaskedValue(latitude).getDisplayValue() + ", longitude=" + new LocationMaskedValue(longitude).getDisplayValue()+ "]";

    }
}
