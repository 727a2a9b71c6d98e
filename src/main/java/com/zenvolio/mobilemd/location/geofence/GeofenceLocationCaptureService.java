/*
 * Runs as a started service that fetches one location fix and turns it into an address. On the
 * first start command, it connects a LocationClient if Google Play services is available. Once
 * connected, it asks for balanced-power updates once a second. The first non-null fix ends the
 * updates and disconnects. If the fix is within GeofenceConfig.radius, it is reverse-geocoded with
 * Geocoder and the address goes to LocationCaptureDataAccess. If Geocoder throws an IOException,
 * an AsyncTask retries through LocationSetupUtil.reverseGeocode and delivers the result from
 * onPostExecute. A failed or dropped connection disconnects and stops the service.
 */
package com.zenvolio.mobilemd.location.geofence;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.zenvolio.mobilemd.location.domain.LocationAddress;

import app.launcher.GeofenceConfig;
import app.launcher.LocationCaptureDataAccess;
import app.launcher.LocationSetupUtil;
import app.launcher.Logger;
import app.launcher.NetworkUtils2;
import app.launcher.ComponentFactory;

import java.io.IOException;
import java.util.List;

public class GeofenceLocationCaptureService extends Service implements GooglePlayServicesClient.ConnectionCallbacks,
    GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
    
    
    private LocationClient locationClient;
    private LocationRequest locationRequest;
    /**
     * Set when tracking starts and cleared after a location callback, so repeated start commands
     * do not open a second client.
     */
    private boolean isTracking = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through start commands.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("GeofenceLocationCaptureService", "onCreate() ");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("GeofenceLocationCaptureService", "onStartCommand");
        if(!isTracking){
            isTracking = true;
            startTracking();
        }
        // START_NOT_STICKY means the system does not restart the service if it is killed before
        // finishing.
        return START_NOT_STICKY;
    }
    
    private void startTracking(){
        Logger.d("GeofenceLocationCaptureService", "startTracking");
        
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){
            // The service itself acts as the connection callbacks, the failure listener and,
            // later, the location listener.
            locationClient = new LocationClient(this, this, this);
            if (!locationClient.isConnected() || !locationClient.isConnecting()) {
                locationClient.connect();
            }
        }else {
            Logger.e("GeofenceLocationCaptureService", "unable to connect to google play services.");
        }
    }
    

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onLocationChanged(Location location) {
        if(location != null){
            Logger.v("GeofenceLocationCaptureService","location is available as: - Latitude:" + location.getLatitude() + ", Longitude: " + location.getLongitude() + " accuracy: " + location.getAccuracy() + ", Setting accuracy: " + GeofenceConfig.radius);
            // Updates stop on the first fix whatever its accuracy. An inaccurate fix is logged and
            // ends this attempt without a retry.
            stopTracking();
            // For example, with a radius of 100 an accuracy of 65 metres is accepted, while 150 is
            // only logged.
            if(location.getAccuracy() <= GeofenceConfig.radius){
                LocationAddress requestAddress = getAddressFromLocation(this, location);
                // A null address means geocoding found nothing, failed, or handed off to the async
                // lookup. In the last case, that lookup saves its own result later.
                if(requestAddress!= null){
                    LocationCaptureDataAccess lcDataAccess = ComponentFactory.getComponent(LocationCaptureDataAccess.class);
                    lcDataAccess.onLocationChanged(this, requestAddress);
                }
            }else{
                Logger.d("GeofenceLocationCaptureService", "The available location is not accuracy. It is " + location.getAccuracy());
            }
        }
        // Reset even for a null location, so the next start command can begin tracking again.
        isTracking = false;
    }
    
    private void stopTracking(){
        // The listener is removed before disconnecting, and nothing is done if the client was
        // never created or is not connected.
        if (locationClient != null && locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
        }
    }
    @Override
    public void onConnected(Bundle arg0) {
        Logger.d("GeofenceLocationCaptureService", "onConnected");
        // Both the interval and the fastest interval are 1000 ms, so a fix usually arrives within
        // seconds, after which onLocationChanged stops the updates.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationClient.requestLocationUpdates(locationRequest, this);
    }
    @Override
    public void onDisconnected() {
        Logger.e("GeofenceLocationCaptureService", "onDisconnected");
        stopTracking();
        // A dropped connection ends the service instead of reconnecting.
        stopSelf();
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.e("GeofenceLocationCaptureService", "onConnectionFailed");
        stopTracking();
        stopSelf();
    }
    
    /**
     * Returns null on every failure path. Only an IOException starts the background lookup; other
     * exceptions are logged, and the method still returns null.
     */
    private LocationAddress getAddressFromLocation(Context context, Location location) {
        LocationAddress requestAddress = null;
        try {
            Geocoder geoCoder = new Geocoder(context);
            if (Geocoder.isPresent()) {
                boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(context);
                if (location != null && isNetworkAvailable) {
                    // Asks for at most one result, and only the first address is used.
                    List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        if (address != null) {
                            // The stored latitude and longitude come from the geocoded Address,
                            // not from the device fix.
                            String addressName = LocationSetupUtil.formatAddress(address);
                            double lat = address.getLatitude();
                            double lng = address.getLongitude();
                            requestAddress = new LocationAddress(addressName, lat, lng);
                        } else {
                            Logger.w("GeofenceLocationCaptureService", "No Lat and Lng found");
                        }
                    } else {
                        Logger.w("GeofenceLocationCaptureService", "No address found.");
                    }
                } else {
                    Logger.w("GeofenceLocationCaptureService", "couldn't get current location ....");
                }
            } else {
                Logger.w("GeofenceLocationCaptureService", "Geocoder not available");
            }
        } catch (IOException e) {
            Logger.w("GeofenceLocationCaptureService", "Geocode has the problem, so we will check address by Map services now");
            if (location != null) {
                // The coordinates are passed as strings and parsed back in lookupAddress. Because
                // the lookup finishes later, this method still returns null here.
                new AddressLookupTask(this).execute("" + location.getLatitude(),
                        "" + location.getLongitude());
            }
        } catch (Exception e) {
            Logger.e("GeofenceLocationCaptureService", "Exception while getting address from Geocoder: " + e.getMessage(), e);
        }
        return requestAddress;
    }
    /**
     * As a non-static inner class, the task keeps a reference to the service until it finishes.
     */
    class AddressLookupTask extends AsyncTask<String, Void, LocationAddress> {
        
        Context context;
        
        public AddressLookupTask(Context context) {
            this.context = context;
        }
        
        protected LocationAddress lookupAddress(String... lat) {
            LocationAddress address = null;
            // Expects latitude at index 0 and longitude at index 1. With fewer arguments it
            // returns null without a lookup.
            if (lat != null && lat.length >= 2) {
                // get address from google map.
                try {
                    address = LocationSetupUtil.reverseGeocode(Double.parseDouble(lat[0]),
                            Double.parseDouble(lat[1]));
                } catch (Exception e) {
                    Logger.w("GeofenceLocationCaptureService", "cannot get location address with Google Map service");
                }
            }
            return address;
        }
        
        @Override
        protected LocationAddress doInBackground(String... lat) {
            return lookupAddress(lat);
        }
        
        @Override
        protected void onPostExecute(LocationAddress address) {
            // onPostExecute runs on the main thread. saveAddress drops a null result, so a failed
            // lookup saves nothing.
            saveAddress(address);
            super.onPostExecute(address);
        }
        
        protected void saveAddress(LocationAddress address) {
            if (address != null) {
                LocationCaptureDataAccess lcDataAccess = ComponentFactory.getComponent(LocationCaptureDataAccess.class);
                lcDataAccess.onLocationChanged(context, address);
            }
        }
    }
}
