/*
 * Turns a geofence enter or exit intent into a saved location change through
 * LocationDetectionManager, holding only when the saved location is updated. Enter saves the
 * intent's locationId with mode OTHER, and exit saves id 3 with mode UNKNOWN. Re-entering the
 * saved location, or exiting while id 3 is saved, returns false. Intents with any other action are
 * only logged.
 */
package app.launcher;

import android.content.Intent;

import java.util.Map;

/**
 * This condition handles Geofence enter/exit events
 */

public class GeofenceLocationChangeCheckCondition implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        boolean isTrue = false;
        Intent intent = context.getIntent();

        // build LocationManager
        LocationDetectionManager locationManager =
                ComponentFactory.getComponent(LocationDetectionManager.class);

        // The intent must carry locationId as a decimal string extra. It is parsed before the
        // action is checked, so even unrecognised actions need it.
        int currentLocation = Integer.parseInt(intent.getStringExtra("locationId"));
        int previousLocation = locationManager.getSavedLocationId();
        LocationInfo pattern = new LocationInfo();

        String eventType = intent.getAction();
        if ("eca.GEOFENCE_ENTER".equals(eventType)) {// enter event handling
            // already in this location, ignore
            if (currentLocation == previousLocation) {
                Logger.d("GeofenceLocationChangeCheckCondition",
                        "User has already entered the location: " + currentLocation);
                locationManager.saveLocationDetectionSolution(1);

                isTrue = false;
            } else {
                // The mode is always OTHER on enter.
                pattern.setLocationId(currentLocation);
                LocationInfo.LocationMode locationMode = LocationInfo.LocationMode.OTHER;
                pattern.setLocationMode(locationMode);
                locationManager.saveLocation(pattern, 2);
                locationManager.saveLocationDetectionSolution(1);
                Logger.d("GeofenceLocationChangeCheckCondition",
                        "User Enters " + currentLocation);

                isTrue = true;
            }

        } else if ("eca.GEOFENCE_EXIT".equals(eventType)) {
            // already outside, nothing to exit from
            if (previousLocation == 3) {
                Logger.d("GeofenceLocationChangeCheckCondition",
                        "User can't exit from OUT to any other places.");
                isTrue = false;
            } else {
                pattern.setLocationId(3);
                pattern.setLocationMode(LocationInfo.LocationMode.UNKNOWN);
                locationManager.saveLocation(pattern, 2);
                locationManager.saveLocationDetectionSolution(1);
                Logger.d("GeofenceLocationChangeCheckCondition",
                        "User Exits " + currentLocation);
                isTrue = true;
            }
        } else {
            Logger.d("GeofenceLocationChangeCheckCondition", "invalid intent");
        }

        return isTrue;
    }

}
