package app.launcher;

import com.google.android.gms.location.Geofence;

/**
 * One circular geofence around an address entry, identified by "locationId-entryId".
 */
public class GeofenceBuilder {
    private final String requestId;
    private final double latitude;
    private final double longitude;
    /**
     * The circle radius in metres.
     */
    private final float radius;
    private final long expirationDuration;
    /**
     * A bit mask of Geofence.GEOFENCE_TRANSITION_* values.
     */
    private final int transitionTypes;

    public GeofenceBuilder(String requestId, double latitude, double longitude, float radius,
            long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    /**
     * Builds a new Geofence on each call; Geofence.Builder.build throws IllegalArgumentException
     * when a required field is unset.
     */
    public Geofence build() {
        return new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .setTransitionTypes(transitionTypes)
                .build();
    }
}
