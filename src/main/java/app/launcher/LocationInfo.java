/*
 * Describes one place the device has been seen: cell identifiers, Wi-Fi SSID, BSSID and nearby
 * BSSIDs, coordinates, a location mode, a confirmation state, an id, a name and an update time.
 * Two nested enums convert between their constants and integer codes and fall back to a default
 * for unknown codes. matches decides whether two records denote the same place from radio
 * identifiers alone, and toString masks location values before printing.
 */
package app.launcher;

public class LocationInfo {

    /**
     * Confirmation states with fixed codes 0 to 3; fromCode(getCode()) returns the same constant
     * for each of them.
     */
    public enum ConfirmState {
        NEW(0),
        NOTCONFIRMED(1),
        MDCONFIRMED(2),
        USERCONFIRMED(3);

        private int code;

        private ConfirmState(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Unknown codes map to NEW, so fromCode(7) and fromCode(-1) both give NEW and an
         * out-of-range stored code reads back as a new record instead of failing.
         */
        public static ConfirmState fromCode(final int code) {
            ConfirmState state;

            switch (code) {
            case 0:
                state = NEW;
                break;
            case 1:
                state = NOTCONFIRMED;
                break;
            case 2:
                state = MDCONFIRMED;
                break;
            case 3:
                state = USERCONFIRMED;
                break;
            default:
                state = NEW;
                break;
            }

            return state;
        }
    }

    /**
     * Modes with codes 0 to 7 in declaration order; fromCode reverses getCode for all eight.
     */
    public enum LocationMode {
        HOME(0),
        OFFICE(1),
        OTHER(2),
        UNKNOWN(3),
        UNCONFIRMED(4),
        PUBLIC(5),
        PORTABLE(6),
        CAR(7);

        private int code;

        private LocationMode(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Any code outside 0 to 7 becomes UNKNOWN, the same constant as code 3, so after
         * conversion an out-of-range code such as 12 cannot be told apart from a stored 3.
         */
        public static LocationMode fromCode(final int code) {
            LocationMode mode;

            switch (code) {
            case 0:
                mode = HOME;
                break;
            case 1:
                mode = OFFICE;
                break;
            case 2:
                mode = OTHER;
                break;
            case 3:
                mode = UNKNOWN;
                break;
            case 4:
                mode = UNCONFIRMED;
                break;
            case 5:
                mode = PUBLIC;
                break;
            case 6:
                mode = PORTABLE;
                break;
            case 7:
                mode = CAR;
                break;
            default:
                mode = UNKNOWN;
                break;
            }

            return mode;
        }
    }

    /**
     * Every field starts from a default (zeros, empty strings, OTHER and NEW), so string fields
     * are non-null until a setter is given null.
     */
    private int lac = 0;
    private int cellId = 0;
    private int wifiSsidId = 0;
    private String wifiSsid = "";
    private String wifiBssid = "";
    private String availBssids = "";
    /**
     * Defaults to OTHER, while LocationMode.fromCode falls back to UNKNOWN, so a fresh object and
     * one loaded from an out-of-range code differ in mode.
     */
    private LocationMode locationMode = LocationMode.OTHER;
    private ConfirmState confirmed = ConfirmState.NEW;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private long updateTime = 0L;
    private int locationId = 0;
    private String locationName = "";

    public int getLac() {
        return lac;
    }

    public void setLac(final int lac) {
        this.lac = lac;
    }

    public int getCellId() {
        return cellId;
    }

    public void setCellId(final int cellId) {
        this.cellId = cellId;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(final String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public void setWifiBssid(final String wifiBssid) {
        this.wifiBssid = wifiBssid;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(final LocationMode declaredLocation) {
        this.locationMode = declaredLocation;
    }

    public ConfirmState getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(final ConfirmState confirmed) {
        this.confirmed = confirmed;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public String getAvailBssids() {
        return availBssids;
    }

    public void setAvailBssids(final String availBssids) {
        this.availBssids = availBssids;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(final int locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(final String locationName) {
        this.locationName = locationName;
    }

    public int getWifiSsidId() {
        return wifiSsidId;
    }

    public void setWifiSsidId(final int wifiSsidId) {
        this.wifiSsidId = wifiSsidId;
    }

    /**
     * Compares this location with another one and returns true if these
     * locations can be considered the same, i.e. the cell id, the LAC, the
     * WiFi SSID and the WiFi BSSID all match.
     *
     * @param other
     *            another location to compare with
     * @return {@code true} if locations are the same, otherwise {@code false}
     */
    public boolean matches(final LocationInfo other) {
        // Starts true and is cleared only by the null branch or a failed criterion, so every path
        // reaches the single return.
        boolean result = true;

        // The identity check comes first, so an object always matches itself, even when its SSID
        // or BSSID is null.
        if (this == other) {
            // The same object
            result = true;
        } else if (other == null) {
            // This object != something == null
            result = false;
        } else {
            // All criteria must match
            if ((cellId != other.cellId) || (lac != other.lac)
                || (wifiSsid == null) || (wifiSsid.equals(other.wifiSsid)
                    == false)
                || (wifiBssid == null) || (wifiBssid.equals(other.wifiBssid)
                    == false)) {
                // Reached on any mismatch in cell id, LAC, SSID or BSSID, or when this object's
                // SSID or BSSID is null; a null on the other side also fails, because equals(null)
                // is false. Latitude, longitude, mode, confirmation, available BSSIDs, id, name
                // and update time play no part, so two records with different coordinates still
                // match if these four agree.
                result = false;
            }
        }

        return result;
    }

    /**
     * Every location value is passed through LocationMaskedValue before it is printed. locationId and
     * wifiSsidId are left out.
     */
    @Override
    public String toString() {
        // Prints under the name LocationBasedPattern; mode, confirmation and update time appear
        // unmasked.
        return "LocationBasedPattern [lac=" + new LocationMaskedValue(lac).getDisplayValue()
                + ", cellId=" + new LocationMaskedValue(cellId).getDisplayValue()
                + ", wifiSSID=" + new LocationMaskedValue(wifiSsid).getDisplayValue()
                + ", wifiBSSID=" + new LocationMaskedValue(wifiBssid).getDisplayValue()
                + ", availBssids=" + new LocationMaskedValue(availBssids).getDisplayValue()
                + ", locationMode=" + locationMode //$NON-NLS-1$
                + ", confirmed=" + confirmed //$NON-NLS-1$
                + ", latitude=" + new LocationMaskedValue(latitude).getDisplayValue()
                + ", longitude=" + new LocationMaskedValue(longitude).getDisplayValue()  //$NON-NLS-1$
                + ", updateTime=" + updateTime //$NON-NLS-1$
                + ", locationName=" + new LocationMaskedValue(locationName).getDisplayValue() + "]";
    }
}
