// Stand-in for Google Play services (com.google.android.gms.location.ActivityRecognitionResult).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library class, this carries no detection time and lacks getTime and
 * getActivityConfidence.
 */
public class ActivityRecognitionResult {

    private static final String EXTRA_TYPES = "com.google.android.location.internal.EXTRA_ACTIVITY_TYPES";
    private static final String EXTRA_CONFIDENCES = "com.google.android.location.internal.EXTRA_ACTIVITY_CONFIDENCES";

    /** Most probable first. */
    private final List<DetectedActivity> activities;

    ActivityRecognitionResult(List<DetectedActivity> activities) {
        this.activities = activities;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPES);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
        int[] confidences = intent.getIntArrayExtra(EXTRA_CONFIDENCES);
        List<DetectedActivity> activities = new ArrayList<DetectedActivity>();
        for (int i = 0; i < types.length; i++) {
            activities.add(new DetectedActivity(types[i], confidences[i]));
        }
        return new ActivityRecognitionResult(activities);
    }

    public DetectedActivity getMostProbableActivity() {
        return activities.get(0);
    }

    public List<DetectedActivity> getProbableActivities() {
        return activities;
    }

    void writeTo(Intent intent) {
        int[] types = new int[activities.size()];
        int[] confidences = new int[activities.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = activities.get(i).getType();
            confidences[i] = activities.get(i).getConfidence();
        }
        intent.putExtra(EXTRA_TYPES, types);
        intent.putExtra(EXTRA_CONFIDENCES, confidences);
    }
}
