// Stand-in for Google Play services (com.google.android.gms.location.LocationStatusCodes).
package com.google.android.gms.location;

public final class LocationStatusCodes {
    public static final int SUCCESS = 0;
    /**
     * Lacks the library's other codes, such as GEOFENCE_TOO_MANY_GEOFENCES.
     */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private LocationStatusCodes() {
    }
}
