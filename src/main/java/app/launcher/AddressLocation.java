package app.launcher;

/**
 * Fields of a pending address-learning alert, read from its state split on "|":
 * locationId|addressId|ssid|learningType|address|latitude|longitude.
 * Missing or unreadable fields keep their defaults (location Integer.MIN_VALUE, numbers 0).
 */
public class AddressLocation {

    private int locationId = Integer.MIN_VALUE;
    private long addressId;
    private String ssid;
    private int learningType;
    private String address;
    private double latitude;
    private double longitude;

    public AddressLocation(String[] parts) {
        if (parts == null) {
            return;
        }
        // One try covers every field, so a bad number stops parsing there. Earlier fields keep
        // their parsed values and later ones their defaults, e.g. "5|x|home" gives locationId 5
        // and a null ssid.
        try {
            if (parts.length > 0) locationId = Integer.parseInt(parts[0].trim());
            if (parts.length > 1) addressId = Long.parseLong(parts[1].trim());
            // Text fields are kept untrimmed, unlike the numeric ones.
            if (parts.length > 2) ssid = parts[2];
            if (parts.length > 3) learningType = Integer.parseInt(parts[3].trim());
            if (parts.length > 4) address = parts[4];
            if (parts.length > 5) latitude = Double.parseDouble(parts[5].trim());
            if (parts.length > 6) longitude = Double.parseDouble(parts[6].trim());
        } catch (NumberFormatException e) {
            Logger.w("AddressLocation", "Malformed learning state", e);
        }
    }

    public int getLocationId() {
        return locationId;
    }

    public long getAddressId() {
        return addressId;
    }

    public String getSsid() {
        return ssid;
    }

    public int getLearningType() {
        return learningType;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
