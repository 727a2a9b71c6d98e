// Stand-in for Google Play services (com.google.android.gms.location.Geofence): a circular
// region watched by LocationClient against the host's LocationManager fixes.
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        /**
         * This defaults to never expiring, whereas the library's build throws when no expiration
         * duration was set.
         */
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null || transitionTypes == 0 || radius <= 0) {
                throw new IllegalArgumentException("Request id, transition types and radius must be set");
            }
            long expiresAt = expirationDuration < 0 ? NEVER_EXPIRE
                    : SystemClock.elapsedRealtime() + expirationDuration;
            return new CircularGeofence(requestId, latitude, longitude, radius, expiresAt, transitionTypes);
        }
    }
}

final class CircularGeofence implements Geofence {
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expiresAt;
    final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, long expiresAt,
            int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiresAt = expiresAt;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean isExpired() {
        return expiresAt != NEVER_EXPIRE && SystemClock.elapsedRealtime() > expiresAt;
    }
}
