/*
 * Turns saved location entries into Google Play geofences. The shared instance registers itself
 * with LocationProfileDataAccess, so entry replacements reach onEntryReplaced. Each entry of type
 * 1 with a lat/lng becomes a 150-meter circle that never expires and watches entry and exit. Its
 * request id is locationId-entryId. addGeofences checks the platform version, Play services and
 * the network provider, then gives the list to a new GeofenceRequester. Removals go through a new
 * GeofenceRemover each time, so one call never waits on another.
 */
package app.launcher;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class GeofenceManager implements LocationSelectionListener {
    private static final String LOGTAG = "LC.MobieGeofenceManager";

    static final SingletonFactory<GeofenceManager> FACTORY = new SingletonFactory<GeofenceManager>() {

        @Override
        protected GeofenceManager createInstance(Context appContext) {
            return new GeofenceManager(appContext);
        }
    };

    private final Context context;

    private GeofenceManager(Context context) {
        this.context = context;

        LocationProfileDataAccess access =
                ComponentFactory.getComponent(LocationProfileDataAccess.class);
        // Registering in the constructor means the instance receives profile changes from the
        // moment it is created.
        access.addListener(this);
    }

    public void startGeofences() {
        LocationProfileDataAccess access =
                ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Collection<Location> locations = access.getAllLocations();
        // A null or empty collection means no geofences are requested.
        if (locations != null && locations.size() != 0) {
            List<Geofence> geofences = new ArrayList<Geofence>();
            // get list from locations
            for (Location loc : locations) {
                List<LocationEntry> entries = loc.getEntries();
                if (entries != null && entries.size() != 0) {
                    // get geofence from entry
                    for (LocationEntry entry : entries) {
                        // create geofence for each entry
                        if (1 == entry.getType()
                                && !StringUtils.isEmpty(entry.getLatLng())) {
                            Logger.i(LOGTAG,
                                    "Start geofence for: Location = " + entry.getLocationId()
                                            + ", entryId = " + entry.getEntryId()
                                            + ", circle meters = 150");
                            // The requestId which is used to identify one geofence.
                            String requestId = entry.getLocationId() + "-" + entry.getEntryId();
                            // The request id for location 7, entry 3 is "7-3", the same string
                            // onEntryReplaced rebuilds to remove that geofence later.
                            addGeofence(geofences, entry.getLatLng(), requestId, 150.0F);
                        }
                    }
                }
            }

            Logger.i(LOGTAG, "Start all geofences. the size =  " + geofences.size());

            // An empty list skips the request entirely.
            if (geofences.size() > 0) {
                addGeofences(geofences);
            }
        }
    }

    /**
     * Returns false at the first failed check: below Jelly Bean MR2, Play services not reporting
     * SUCCESS, or the network provider disabled. True only means the request was handed off; its
     * outcome is logged later by GeofenceRequester.
     */
    public boolean addGeofences(List<Geofence> geofences) {
        if (!LocationSetupUtil.isJellyBeanMr2OrLater()) {
            Logger.d(LOGTAG, "Don't use geofence for 4.2 and below.");
            return false;
        }

        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            Logger.w(LOGTAG, "Google Play services is not available!");
            return false;
        }

        // check whether provider is available
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked, not GPS.
        boolean locationAccuracyEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!locationAccuracyEnabled) {
            Logger.w(LOGTAG, "Location access is not enabled!");
            return false;
        }

        Logger.d(LOGTAG, "Start the geo fences");

        // Start the request. Fail if there's already a request in progress
        GeofenceRequester geofenceRequester =
                new GeofenceRequester(context);
        // Send a request to add the current geofences
        geofenceRequester.addGeofences(geofences);

        return true;
    }

    /**
     * Below Jelly Bean MR2 nothing is removed, matching addGeofences, which never adds geofences
     * there.
     */
    public void removeGeofences(List<String> requestIds) {
        if (!LocationSetupUtil.isJellyBeanMr2OrLater()) {
            Logger.d(LOGTAG, "Don't use geofence for 4.2 and below.");
            return;
        }

        Logger.d(LOGTAG, "Stop geofences if any size = " + requestIds.size());

        GeofenceRemover remover = new GeofenceRemover(context);
        remover.remove(requestIds);
    }

    @Override
    public void onLocationSelected(Location location) {
        // nothing
    }

    @Override
    public void onEntryReplaced(LocationEntry oldEntry, LocationEntry newEntry) {
        // The old geofence is removed before the new one is added, so replacing an entry with the
        // same ids stops and then restarts it.
        if(oldEntry!=null) {
            // stop old geofence
            List<String>ids = new ArrayList<String>();
            String requestId = oldEntry.getLocationId() + "-" + oldEntry.getEntryId();
            ids.add(requestId);
            Logger.v(LOGTAG, "Stop old geofence request id =  " + requestId
                    + " Address = " + oldEntry.getInfo());

            removeGeofences(ids);
        }

        // start new geofence
        if (newEntry != null && 1 == newEntry.getType()
                && !StringUtils.isEmpty(newEntry.getLatLng())) {
            // A new entry of another type, or one without a lat/lng, only gets the removal above.
            List<Geofence> geofences = new ArrayList<Geofence>();
            String requestId = newEntry.getLocationId() + "-" + newEntry.getEntryId();
            // A malformed lat/lng on the new entry throws inside addGeofence.
            addGeofence(geofences, newEntry.getLatLng(), requestId, 150.0F);

            Logger.d(LOGTAG, "Start new geofence request id =  " + requestId
                    + ", circle meters = 150");

            // The boolean result is ignored, so a failed precondition here is only logged.
            addGeofences(geofences);
        }
    }

    /**
     * latLng must be "lat,lng", e.g. "40.7128,-74.0060" gives 40.7128 and -74.0060. Anything after
     * a second comma is ignored.
     */
    private void addGeofence(List<Geofence> geofences, String latLng, String requestId, float circleMeters) {
        String[] splits = latLng.split(",");
        String latValue = splits[0];
        String lonValue = splits[1];
        double latitude = Double.parseDouble(latValue);
        double longitude = Double.parseDouble(lonValue);

        // create geofence for each entry
        GeofenceBuilder builder = new GeofenceBuilder(
                requestId,
                latitude,
                longitude,
                circleMeters,
                Geofence.NEVER_EXPIRE,
                Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);

        Logger.v(LOGTAG,
                "Add geofense for: " + requestId
                + ", latitude: " + new LocationMaskedValue(latitude).getDisplayValue()
                + ", longitude: " + new LocationMaskedValue(longitude).getDisplayValue());

        geofences.add(builder.build());
    }
}
