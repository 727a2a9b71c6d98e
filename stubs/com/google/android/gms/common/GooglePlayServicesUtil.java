// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil).
// The services here are served by the host's own LocationManager, so they are available
// when the host has one.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Checks only for a LocationManager, not the library's installed services.
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
