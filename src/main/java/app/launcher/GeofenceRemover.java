/*
 * Removes geofences by request id through a LocationClient. remove stores the ids and starts
 * connecting; the removal itself runs in onConnected. The result callback sends a local broadcast,
 * and finish then disconnects. onDisconnected and onConnectionFailed reset the removing flag, and
 * onDisconnected also drops the client.
 */
package app.launcher;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import app.launcher.GeofenceConfig.RemoveMode;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.List;

public class GeofenceRemover implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationClient.OnRemoveGeofencesResultListener {

    private static final String LOGTAG = "LC.GeofenceRemover";

    private Context context;
    private List<String> requestIds;
    private LocationClient client;
    private boolean removing;
    private PendingIntent pendingIntent;
    /**
     * Chooses which removal call removeGeofences makes; remove always sets LIST.
     */
    private RemoveMode mode;

    public GeofenceRemover(Context context) {
        this.context = context;

        requestIds = null;
        client = null;
        removing = false;
    }

    /**
     * A null or empty list returns without connecting.
     */
    public void remove(List<String> requestIds) {
        // validate the request id list
        if (requestIds == null || requestIds.size() == 0) {
            return;
        }

        if (removing) {
            throw new UnsupportedOperationException();
        }

        this.mode = RemoveMode.LIST;
        this.requestIds = requestIds;

        // Connecting is asynchronous, so the ids are removed later in onConnected, not here.
        connect();
    }

    private void connect() {
        GooglePlayServicesClient client = getClient();
        client.connect();
    }

    /**
     * Executes the remove geofence request to the Location Management.
     */
    private void removeGeofences() {
        // INTENT removes everything registered with pendingIntent; LIST removes only the stored
        // request ids.
        switch (mode) {
            case INTENT:
                client.removeGeofences(pendingIntent,
                    this);
                break;

            case LIST:
                client.removeGeofences(requestIds, this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRemoveGeofencesByPendingIntentResult(int i, PendingIntent pendingIntent) {
        finish();
    }

    @Override
    public void onRemoveGeofencesByRequestIdsResult(int i, String[] strings) {
        // inform the host context that geofences has been removed
        Intent intent = new Intent();
        // The broadcast goes through LocalBroadcastManager and so stays inside the app process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        finish();
    }

    private void finish() {
        removing = false;

        getClient().disconnect();

        // In INTENT mode the PendingIntent is also cancelled, so it can't be delivered after
        // removal.
        if (mode == RemoveMode.INTENT) {
            pendingIntent.cancel();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.i(LOGTAG, "geofence has connected successfully");

        removeGeofences();
    }

    @Override
    public void onDisconnected() {
        Logger.i(LOGTAG, "geofence has disconnected successfully");

        removing = false;
        // Clearing the client makes the next getClient build a fresh LocationClient.
        client = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.i(LOGTAG, "geofence connect failed: " + connectionResult.getErrorCode());

        removing = false;

        // The resolution needs an Activity, so it is only started when the context is one.
        if (connectionResult.hasResolution() && context instanceof Activity) {
            // Resolution only starts when the context is an Activity; otherwise the failure is
            // just logged.
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        (Activity) context,
                        9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private GooglePlayServicesClient getClient() {
        if (client == null) {
            // This object serves as both the connection and the failure callback, so every
            // connection outcome returns here.
            client = new LocationClient(context, this, this);
        }

        return client;
    }
}
