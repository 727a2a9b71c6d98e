/*
 * Receives activity recognition results from Google Play services as intents and logs every
 * probable activity with its confidence. When the most probable activity has at least 50 percent
 * confidence, it posts a notification naming that activity. If that activity is in a vehicle, it
 * calls onStop on an ActivityRecognitionManager, saves a car-mode location and broadcasts a
 * location-changed action. As an IntentService, it handles each intent on a worker thread, one at
 * a time.
 */
package com.zenvolio.mobilemd.location.activityrecognition;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.zenvolio.mobilemd.R;

import app.launcher.ActivityRecognitionManager;
import app.launcher.EventUtil;
import app.launcher.LocationDetectionManager;
import app.launcher.LocationInfo;
import app.launcher.Logger;
import app.launcher.ComponentFactory;

public class ActivityRecognitionIntentService extends IntentService {
    
    /**
     * The string passed to the superclass names the IntentService worker thread.
     */
    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents that carry no recognition result are ignored.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result    = ActivityRecognitionResult.extractResult(intent);
            logProbableActivities(result);
            DetectedActivity mostProbableActivity = result.getMostProbableActivity();
            int confidence = mostProbableActivity.getConfidence();
            int activityType = mostProbableActivity.getType();
            // Below the threshold the activities are only logged. For example, Still at 42
            // produces log lines but no notification and no vehicle handling.
            if (confidence >= 50) {
                showActivityNotification(getActivityName(activityType), confidence);
                if (activityType == DetectedActivity.IN_VEHICLE) {
                    Logger.i("LC.ActivityRecognitionIntentService", "Stopping service as found in vehicle activity");
                    // A new ActivityRecognitionManager is built on the application context just to
                    // call onStop. The car location is reported only after that call.
                    ActivityRecognitionManager activityRecognitionManager = new ActivityRecognitionManager(getApplicationContext());
                    activityRecognitionManager.onStop();
                    reportInVehicle();
                }
            }
            
        }
    }
    
    private void reportInVehicle() {
        // The LocationDetectionManager comes from ComponentFactory. The saved LocationInfo has CAR
        // mode and location id 2. The action sent afterwards tells receivers that the location
        // changed.
        LocationDetectionManager locationDetectionManager = ComponentFactory.getComponent(LocationDetectionManager.class);
        LocationInfo locationPattern = new LocationInfo();
        locationPattern.setLocationMode(LocationInfo.LocationMode.CAR);
        locationPattern.setLocationId(2);
        locationDetectionManager.saveLocation(locationPattern, 3);
        EventUtil.sendAction(this, "eca.LOCATION_CHANGED");
    }

    private void showActivityNotification(String activityTypeName, int confidence) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentTitle(this.getString(R.string.app_name))
        .setContentText(activityTypeName + " - confidence " + confidence + "%")
        .setSmallIcon(R.drawable.icon_mobie);
        
        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The notification id is fixed at 0, so each new activity notification replaces the
        // previous one.
        manager.notify(0, builder.build());
    }
    private void logProbableActivities(ActivityRecognitionResult acitivityResult) {
        // Getting all the possible activities
        for (DetectedActivity activity : acitivityResult.getProbableActivities()) {
            int type = activity.getType();
            int confidence = activity.getConfidence();
            Logger.i("LC.ActivityRecognitionIntentService", type + " " + getActivityName(type) + " " + confidence);
        }
    }
    
    /**
     * Any type that is not listed in the switch keeps the default name "Unknown".
     */
    private String getActivityName(int detectedActivityType) {
        String typeName = "Unknown";
        switch(detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                typeName = "In Vehicle";
                break;
            case DetectedActivity.ON_BICYCLE:
                typeName = "On Bicycle";
                break;
            case DetectedActivity.ON_FOOT:
                typeName = "On Foot";
                break;
            case DetectedActivity.STILL:
                typeName = "Still";
                break;
            case DetectedActivity.UNKNOWN:
                typeName = "Unknown";
                break;
            case DetectedActivity.TILTING:
                typeName = "Tilting";
                break;
        }
        return typeName;
    }
}
