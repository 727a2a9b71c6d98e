// Stand-in for Google Play services (com.google.android.gms.location.LocationClient).
// Fixes come from the host's LocationManager; geofences are watched against the fixes of its
// network (and passive) provider, and a crossing sends the fence's PendingIntent with the
// transition and the triggering request ids, read back by the static getters below.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();
    private volatile int state = DISCONNECTED;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    @Override
    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) {
                    return;
                }
                int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (code == ConnectionResult.SUCCESS) {
                    state = CONNECTED;
                    callbacks.onConnected(null);
                } else {
                    state = DISCONNECTED;
                    // The failure carries no resolution, so hasResolution() is false, while the
                    // library's may offer one.
                    failedListener.onConnectionFailed(new ConnectionResult(code, null));
                }
            }
        });
    }

    @Override
    public void disconnect() {
        state = DISCONNECTED;
        for (android.location.LocationListener wrapper : updates.values()) {
            locationManager(context).removeUpdates(wrapper);
        }
        updates.clear();
    }

    @Override
    public boolean isConnected() {
        return state == CONNECTED;
    }

    @Override
    public boolean isConnecting() {
        return state == CONNECTING;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        checkConnected();
        removeLocationUpdates(listener);
        LocationManager manager = locationManager(context);
        String provider = pickProvider(manager, request.priority);
        // With neither GPS nor network enabled, the request is dropped without error and enabling
        // one later starts nothing, unlike the service, which keeps it.
        if (provider == null) {
            return;
        }
        final long fastest = request.fastestInterval;
        android.location.LocationListener wrapper = new android.location.LocationListener() {
            private long lastDelivered = -1;

            @Override
            public void onLocationChanged(Location location) {
                long now = android.os.SystemClock.elapsedRealtime();
                if (lastDelivered < 0 || now - lastDelivered >= fastest) {
                    lastDelivered = now;
                    listener.onLocationChanged(location);
                }
            }
        };
        manager.requestLocationUpdates(provider, request.interval, 0f, wrapper, Looper.getMainLooper());
        updates.put(listener, wrapper);
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener wrapper = updates.remove(listener);
        if (wrapper != null) {
            locationManager(context).removeUpdates(wrapper);
        }
    }

    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent,
            OnAddGeofencesResultListener listener) {
        checkConnected();
        String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).getRequestId();
        }
        // There is no cap here; the service refuses more than 100 fences per app with
        // GEOFENCE_TOO_MANY_GEOFENCES.
        int status = FenceWatcher.add(context, geofences, pendingIntent);
        listener.onAddGeofencesResult(status, ids);
    }

    public void removeGeofences(List<String> requestIds, OnRemoveGeofencesResultListener listener) {
        checkConnected();
        FenceWatcher.remove(context, requestIds, null);
        listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS,
                requestIds.toArray(new String[requestIds.size()]));
    }

    public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
        checkConnected();
        FenceWatcher.remove(context, null, pendingIntent);
        listener.onRemoveGeofencesByPendingIntentResult(LocationStatusCodes.SUCCESS, pendingIntent);
    }

    /** Transition (Geofence.GEOFENCE_TRANSITION_*) of an intent sent for a fence, or -1. */
    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /** The fences that raised the intent, or null if it is no geofence intent. */
    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_LIST);
        if (ids == null) {
            return null;
        }
        List<Geofence> result = new ArrayList<Geofence>();
        for (final String id : ids) {
            result.add(new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }
            });
        }
        return result;
    }

    private void checkConnected() {
        if (state != CONNECTED) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static String pickProvider(LocationManager manager, int priority) {
        // Any priority but high accuracy, including the library's no-power one, tries the network
        // provider first and asks for fixes actively.
        String first = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = first.equals(LocationManager.GPS_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (isEnabled(manager, first)) {
            return first;
        }
        return isEnabled(manager, second) ? second : null;
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        return manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider);
    }

    /** Process-wide fences; they outlive the client that added them, like the real service's. */
    private static final class FenceWatcher {
        private static final List<CircularGeofence> fences = new ArrayList<CircularGeofence>();
        private static final Map<CircularGeofence, PendingIntent> intents = new HashMap<CircularGeofence, PendingIntent>();
        private static final Map<CircularGeofence, Boolean> inside = new HashMap<CircularGeofence, Boolean>();
        private static Context appContext;
        private static android.location.LocationListener watcher;
        private static LocationManager watched;

        static synchronized int add(Context context, List<Geofence> geofences, PendingIntent pendingIntent) {
            LocationManager manager = locationManager(context);
            if (!isEnabled(manager, LocationManager.NETWORK_PROVIDER)) {
                return LocationStatusCodes.GEOFENCE_NOT_AVAILABLE;
            }
            appContext = context;
            List<String> ids = new ArrayList<String>();
            for (Geofence fence : geofences) {
                ids.add(fence.getRequestId());
            }
            removeLocked(ids, null);
            for (Geofence fence : geofences) {
                CircularGeofence circle = (CircularGeofence) fence;
                fences.add(circle);
                intents.put(circle, pendingIntent);
            }
            try {
                startWatching(manager);
            } catch (SecurityException e) {
                removeLocked(ids, null);
                return LocationStatusCodes.GEOFENCE_NOT_AVAILABLE;
            }
            return LocationStatusCodes.SUCCESS;
        }

        static synchronized void remove(Context context, List<String> requestIds, PendingIntent pendingIntent) {
            removeLocked(requestIds, pendingIntent);
            if (fences.isEmpty() && watcher != null) {
                locationManager(context).removeUpdates(watcher);
                watcher = null;
            }
        }

        private static void removeLocked(List<String> requestIds, PendingIntent pendingIntent) {
            for (Iterator<CircularGeofence> it = fences.iterator(); it.hasNext();) {
                CircularGeofence fence = it.next();
                if ((requestIds != null && requestIds.contains(fence.requestId))
                        || (pendingIntent != null && pendingIntent.equals(intents.get(fence)))) {
                    it.remove();
                    intents.remove(fence);
                    inside.remove(fence);
                }
            }
        }

        private static void startWatching(LocationManager manager) {
            if (watcher != null && watched == manager) {
                return;
            }
            watched = manager;
            watcher = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    check(location);
                }
            };
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 0f, watcher, Looper.getMainLooper());
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, watcher, Looper.getMainLooper());
        }

        static synchronized void check(Location location) {
            float[] distance = new float[1];
            for (Iterator<CircularGeofence> it = fences.iterator(); it.hasNext();) {
                CircularGeofence fence = it.next();
                if (fence.isExpired()) {
                    it.remove();
                    intents.remove(fence);
                    inside.remove(fence);
                    continue;
                }
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        fence.latitude, fence.longitude, distance);
                boolean in = distance[0] <= fence.radius;
                Boolean was = inside.put(fence, in);
                // The first fix only raises ENTER for a device already inside, as the service does.
                if ((was == null && in) || (was != null && was != in)) {
                    int transition = in ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    if ((fence.transitionTypes & transition) != 0 && !send(fence, transition)) {
                        it.remove();
                        intents.remove(fence);
                        inside.remove(fence);
                    }
                }
            }
        }

        private static boolean send(CircularGeofence fence, int transition) {
            Intent fillIn = new Intent();
            fillIn.putExtra(EXTRA_TRANSITION, transition);
            // One intent is sent per fence, whereas the service may list several triggering fences
            // in one intent.
            fillIn.putExtra(EXTRA_GEOFENCE_LIST, new String[] { fence.requestId });
            try {
                intents.get(fence).send(appContext, 0, fillIn);
                return true;
            } catch (PendingIntent.CanceledException e) {
                return false;
            }
        }
    }
}
