package app.launcher;

/**
 * Shared geofence settings.
 */
public final class GeofenceConfig {
    public enum RemoveMode {
        INTENT,
        LIST
    }

    /**
     * Used for GeoLocation
     */
    public static int radius = 150; // meters
}
