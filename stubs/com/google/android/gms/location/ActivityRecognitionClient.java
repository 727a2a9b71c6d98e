// Stand-in for Google Play services (com.google.android.gms.location.ActivityRecognitionClient).
// The host has no activity sensor service, so the activity is read from the speed of the host's
// LocationManager fixes: each fix is classed by speed, and every detection interval the shares
// of the classes seen are sent as an ActivityRecognitionResult through the PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityRecognitionClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 0 disconnected, 1 connecting, 2 connected
    private volatile int state;

    public ActivityRecognitionClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    @Override
    public void connect() {
        if (state != 0) {
            return;
        }
        state = 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != 1) {
                    return;
                }
                int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (code == ConnectionResult.SUCCESS) {
                    state = 2;
                    callbacks.onConnected(null);
                } else {
                    state = 0;
                    // Failures carry no resolution, unlike the library's, which may offer one.
                    failedListener.onConnectionFailed(new ConnectionResult(code, null));
                }
            }
        });
    }

    @Override
    public void disconnect() {
        state = 0;
    }

    @Override
    public boolean isConnected() {
        return state == 2;
    }

    @Override
    public boolean isConnecting() {
        return state == 1;
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        checkConnected();
        Detector.start(context, detectionIntervalMillis, callbackIntent);
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
        checkConnected();
        Detector.stop(context, callbackIntent);
    }

    private void checkConnected() {
        if (state != 2) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    /** Process-wide, so updates outlive the client that asked for them. */
    private static final class Detector implements android.location.LocationListener, Runnable {
        private static final Detector INSTANCE = new Detector();
        private static final Handler HANDLER = new Handler(Looper.getMainLooper());

        private final Map<PendingIntent, Long> requests = new HashMap<PendingIntent, Long>();
        private final List<Integer> samples = new ArrayList<Integer>();
        private Context appContext;
        private Location previous;
        private boolean listening;

        static void start(Context context, long interval, PendingIntent intent) {
            synchronized (INSTANCE) {
                INSTANCE.appContext = context;
                INSTANCE.requests.put(intent, Math.max(interval, 0L));
                INSTANCE.restart();
            }
        }

        static void stop(Context context, PendingIntent intent) {
            synchronized (INSTANCE) {
                INSTANCE.appContext = context;
                INSTANCE.requests.remove(intent);
                INSTANCE.restart();
            }
        }

        private void restart() {
            LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            HANDLER.removeCallbacks(this);
            if (listening) {
                manager.removeUpdates(this);
                listening = false;
            }
            if (requests.isEmpty()) {
                samples.clear();
                previous = null;
                return;
            }
            long interval = Collections.min(requests.values());
            String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
            // Fixes at most a second apart, so each detection interval holds several samples.
            for (String provider : providers) {
                // With GPS and network both off, no fixes arrive and nothing is ever sent, whereas
                // the service detects activity from sensors without location.
                if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                    // This needs a location permission, unlike the service's activity detection.
                    // Without one, this throws SecurityException out of requestActivityUpdates.
                    manager.requestLocationUpdates(provider, Math.min(interval, 1000L), 0f, this, Looper.getMainLooper());
                    listening = true;
                }
            }
            HANDLER.postDelayed(this, interval);
        }

        @Override
        public synchronized void onLocationChanged(Location location) {
            float speed = -1f;
            if (location.hasSpeed()) {
                speed = location.getSpeed();
            } else if (previous != null && location.getTime() > previous.getTime()) {
                speed = previous.distanceTo(location) * 1000f / (location.getTime() - previous.getTime());
            }
            previous = location;
            samples.add(classify(speed));
        }

        /** Speeds in m/s: walking up to 2.5, cycling up to 7, faster is a vehicle. */
        private static int classify(float speed) {
            if (speed < 0) {
                return DetectedActivity.UNKNOWN;
            } else if (speed < 0.5f) {
                return DetectedActivity.STILL;
            } else if (speed < 2.5f) {
                return DetectedActivity.ON_FOOT;
            } else if (speed < 7f) {
                return DetectedActivity.ON_BICYCLE;
            }
            return DetectedActivity.IN_VEHICLE;
        }

        @Override
        public synchronized void run() {
            if (requests.isEmpty()) {
                return;
            }
            if (!samples.isEmpty()) {
                Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
                for (Integer type : samples) {
                    Integer count = counts.get(type);
                    counts.put(type, count == null ? 1 : count + 1);
                }
                List<DetectedActivity> activities = new ArrayList<DetectedActivity>();
                for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                    activities.add(new DetectedActivity(e.getKey(), e.getValue() * 100 / samples.size()));
                }
                Collections.sort(activities, new Comparator<DetectedActivity>() {
                    @Override
                    public int compare(DetectedActivity a, DetectedActivity b) {
                        return b.getConfidence() - a.getConfidence();
                    }
                });
                samples.clear();
                Intent fillIn = new Intent();
                new ActivityRecognitionResult(activities).writeTo(fillIn);
                for (PendingIntent intent : new ArrayList<PendingIntent>(requests.keySet())) {
                    try {
                        intent.send(appContext, 0, fillIn);
                    } catch (PendingIntent.CanceledException e) {
                        requests.remove(intent);
                    }
                }
            }
            if (requests.isEmpty()) {
                restart();
            } else {
                HANDLER.postDelayed(this, Collections.min(requests.values()));
            }
        }
    }
}
