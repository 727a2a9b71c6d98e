/*
 * Starts or stops activity recognition updates, which can only be sent once the client is
 * connected. onStart and onStop record the wanted request in state and connect. onConnected then
 * runs updateActivityUpdates, which sends the request with the pending intent and resets state to
 * nothing pending. It then disconnects and drops both the client and the intent, so the next call
 * builds fresh ones.
 */
package app.launcher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.zenvolio.mobilemd.location.activityrecognition.ActivityRecognitionIntentService;

/**
 * Class to represent the wrapper for google activity recognition service.
 */
public class ActivityRecognitionManager implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener
{
    private PendingIntent activityPendingIntent;
    private ActivityRecognitionClient recognitionClient;
    // 1: nothing pending, 2: request updates, 3: remove updates
    private int state = 1;
    private Context context;

    public ActivityRecognitionManager(Context appContext)
    {
        this.context = appContext;
    }

    public void onStart()
    {
        // Nothing can be sent before onConnected fires, so only the wanted request is recorded
        // here.
        state = 2;
        getRecognitionClient().connect();
    }

    public void onStop()
    {
        state = 3;
        getRecognitionClient().connect();
    }

    private void updateActivityUpdates()
    {
        // Asks for updates every 20000 ms (20 seconds), delivered to the intent service through
        // the pending intent.
        if(state == 2)
            getRecognitionClient().requestActivityUpdates(20000L,
                    getPendingIntent());
        else if(state == 3)
        {
            getRecognitionClient().removeActivityUpdates(getPendingIntent());
            // Removal is given the same pending intent that was registered, which is then
            // cancelled as well.
            getPendingIntent().cancel();
        }

        // Reset the state as flagged already completed
        state = 1;
        // Runs on every path, including state 1, so a connection with nothing pending is simply
        // closed.
        disconnectClient();
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        Logger.d("LC.ActivityRecognitionManager", "Connected");

        updateActivityUpdates();
    }

    @Override
    public void onDisconnected()
    {
        Logger.d("LC.ActivityRecognitionManager", "Disconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Logger.d("LC.ActivityRecognitionManager", "On connection failed");
    }


    private PendingIntent getPendingIntent()
    {
        // Built at most once per connection; disconnectClient clears it so the next call builds it
        // again.
        if(activityPendingIntent == null)
        {
            Intent intent = new Intent(context, ActivityRecognitionIntentService.class);
            activityPendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return activityPendingIntent;
    }

    private ActivityRecognitionClient getRecognitionClient()
    {
        if(recognitionClient == null)
            recognitionClient = new ActivityRecognitionClient(context, this, this);

        return recognitionClient;
    }

    private void disconnectClient()
    {
        getRecognitionClient().disconnect();
        recognitionClient = null;
        activityPendingIntent = null;
    }
}
