/*
 * Adds a list of geofences through a LocationClient so that transitions go to
 * ReceiveTransitionsIntentService. addGeofences stores the list, sets requesting and connects.
 * onConnected builds the PendingIntent and submits the list. The result callback logs success or
 * the error code, and finish disconnects. requesting is cleared on finish, disconnect or
 * connection failure, and onDisconnected also drops the client.
 */
package app.launcher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;
import com.zenvolio.mobilemd.location.geofence.ReceiveTransitionsIntentService;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRequester implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationClient.OnAddGeofencesResultListener {

    private static final String LOGTAG = "LC.GeofenceRequester";

    private final Context context;
    private PendingIntent pendingIntent;
    private LocationClient client;
    /**
     * Kept from addGeofences until onConnected submits it.
     */
    private ArrayList<Geofence> geofences;

    private boolean requesting;

    public GeofenceRequester(Context context) {
        this.context = context;

        pendingIntent = null;
        client = null;
        requesting = false;
    }

    public void addGeofences(List<Geofence> geofences) {
        // validate the geofence list
        if (geofences == null || geofences.size() == 0) {
            // A null or empty list returns without connecting or touching requesting.
            return;
        }

        // A call while a request is pending is rejected and leaves that request's list alone.
        if (requesting) {
            throw new UnsupportedOperationException();
        } else {
            requesting = true;
        }

        // The cast only works for an ArrayList, which GeofenceManager always passes; any other
        // List type throws ClassCastException.
        this.geofences = (ArrayList<Geofence>) geofences;

        // Connecting is asynchronous; the geofences are sent in onConnected.
        connect();
    }

    private void connect() {
        GooglePlayServicesClient client = getClient();
        client.connect();
    }

    private GooglePlayServicesClient getClient() {
        if (client == null) {
            client = new LocationClient(context, this, this);
        }

        return client;
    }

    /**
     * Executes the geofence request to the Location Management.
     */
    private void requestGeofences() {
        // The same PendingIntent is reused for this requester once it has been built.
        pendingIntent = getPendingIntent();
        client.addGeofences(geofences, pendingIntent, this);
    }

    @Override
    public void onAddGeofencesResult(int i, String[] strings) {
        // Success and failure are only logged; both outcomes disconnect through finish.
        if (i == LocationStatusCodes.SUCCESS) {
            Logger.i(LOGTAG, "adding the geocodes was successful");
        } else {
            Logger.i(LOGTAG, "adding the geocodes was failure and error code is" + i);
        }

        finish();


    }

    private void finish() {
        requesting = false;

        // After disconnecting, onDisconnected clears the client and the flag.
        getClient().disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.i(LOGTAG, "geofence has connected successfully");

        requestGeofences();
    }

    @Override
    public void onDisconnected() {
        Logger.i(LOGTAG, "geofence has disconnected successfully");

        requesting = false;
        client = null;
    }

    private PendingIntent getPendingIntent() {
        PendingIntent intent;
        if (pendingIntent != null) {
            intent = pendingIntent;
        } else {
            Intent listenerIntent = new Intent(context, ReceiveTransitionsIntentService.class);
            // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls share one service
            // PendingIntent and update its extras instead of creating another.
            intent = PendingIntent.getService(context, 0, listenerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return intent;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.i(LOGTAG, "geofence connect failed: " + connectionResult.getErrorCode());

        // Clearing the flag lets a later addGeofences try again after a failed connection.
        requesting = false;

        if (connectionResult.hasResolution()) {
        }
    }
}
