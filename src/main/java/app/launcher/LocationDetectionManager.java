/*
 * Works out which stored location the device is at and announces changes. onWifiStateChanged
 * handles Wi-Fi network state broadcasts by starting or stopping the scan-result receiver, then
 * calls detectCurrentLocation. That method picks a lookup by Wi-Fi status: the connected SSID when
 * connected, nearby scan results when Wi-Fi is on but not connected, and cell ids when Wi-Fi is
 * off. Lookups read stored patterns through DatabaseHolder, and chooseBestLocation or
 * chooseFallbackLocation picks among several matches. Shared preferences hold the current id and
 * mode, the last cell, the detection solution and whether Wi-Fi was turned on only for a scan;
 * saveLocation writes them and notifies listeners.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;
import app.launcher.LocationInfo.ConfirmState;
import app.launcher.LocationInfo.LocationMode;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.zenvolio.mobilemd.eca.receivers.WifiScanResultReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the current location from connected Wi-Fi, nearby scan results or cell ids, and keeps it
 * in default shared preferences under "currentLocationId" and "currentLocationMode". The hit count
 * of a LocationInfo is used as its location id throughout, and 3 means out of any known
 * location.
 */
final public class LocationDetectionManager
{
    private Context context;
    private SharedPreferences prefs;

    /**
     * notifyListeners locks this list while iterating, because iterating a synchronized list is
     * not synchronized by itself.
     */
    private List<LocationListener2> listeners = Collections.synchronizedList(new ArrayList<LocationListener2>());

    static final SingletonFactory<LocationDetectionManager> FACTORY = new SingletonFactory<LocationDetectionManager>()
    {
        @Override
        protected LocationDetectionManager createInstance(Context context)
        {
            return build(context);
        }

        protected LocationDetectionManager build(Context context)
        {
            return new LocationDetectionManager(context);
        }
    };


    /**
     * Lazy holder: the pattern data access instance is fetched only when this nested class is
     * first used.
     */
    static class DatabaseHolder
    {
        private final static LocationPatternDataAccess instance = LocationPatternDataAccess.getInstance();
    }

    private LocationDetectionManager()
    {
        // Prevent instantiation
    }

    private LocationDetectionManager(Context context)
    {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean isDisconnectedIntent(Intent intent)
    {
        // Reads the NetworkInfo extra of the network state broadcast; only DISCONNECTED counts,
        // and every in-between state gives false.
        NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
        State state = networkInfo.getState();
        return state == State.DISCONNECTED;
    }

    private boolean isConnectedIntent(Intent intent)
    {
        NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
        State state = networkInfo.getState();
        return state == State.CONNECTED;
    }

    /**
     * Returns true only when a different location was saved. Any other intent action skips the
     * receiver handling and goes straight to detection. Example: a disconnect with Wi-Fi still on
     * starts the scan receiver, then detection runs on scan results.
     */
    public boolean onWifiStateChanged(Intent intent)
    {
        boolean changed = false;

        // Only network state broadcasts adjust the scan receiver.
        if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {
            boolean isConnected = isConnectedIntent(intent);
            boolean isDisconnected = isDisconnectedIntent(intent);

            boolean isWifiOff = NetworkUtils2.isWifiDisabled(context);

            Logger.d("LC.LocationDetectionManager", "Wifi connect?:" + isConnected + " Disconnect?: " + isDisconnected +" WifiOff?:" + isWifiOff);

            // Some States that we don't care.
            if(isConnected == false && isDisconnected == false)
                return false;
            else if (isWifiOff)
            {
                // With Wi-Fi off, scan results are useless, so the receiver is stopped and
                // detection is skipped entirely.
                stopWifiScanReceiver();
                return false;
            }
            else if(isConnected)
                stopWifiScanReceiver();
            else  if (isDisconnected)
                startWifiScanReceiver();

        }

        // Read before detection so the detected id can be compared with what was saved.
        int oldLocationId = getSavedLocationId();
        LocationInfo locationPattern = detectCurrentLocation();
        if(locationPattern != null)
        {
            LocationMode currentMode = locationPattern.getLocationMode();
            int currentLocationId = locationPattern.getLocationId();

            // UNCONFIRMED means a scan must still decide, so the receiver waits for scan results
            // and nothing is saved.
            if (currentMode == LocationMode.UNCONFIRMED)
            {
                Logger.d("LC.LocationDetectionManager", currentMode + " location unconfirmed");
                startWifiScanReceiver();
            }
            else if(oldLocationId == currentLocationId)
            {
                Logger.d("LC.LocationDetectionManager", currentLocationId + " location not changed!");
                // An unchanged location still marks Wi-Fi (2) as the current detection solution.
                saveLocationDetectionSolution(2);
            }
            else
            {
                // A location has been settled, so Wi-Fi that was turned on only for a scan is
                // switched back off and the flag is cleared.
                if(isWifiOnForScan())
                {
                    Logger.i("LC.LocationDetectionManager", "Turning wifi off finished scan!");
                    NetworkUtils2.setWifiEnabled(context, false);
                    setWifiOnForScan(false);
                }

                // Keep the geofence result when wifi reports the location as out of range
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                    getLocationDetectionSolution() == 1 &&
                    currentLocationId == 3)
                    Logger.d("LC.LocationDetectionManager", "Geofence location: " + oldLocationId + ", but WiFi location: " + currentLocationId);
                else
                {
                    // save new location and notify listeners
                    saveLocation(locationPattern , 1);

                    // The location is saved, so no further scan results are needed.
                    stopWifiScanReceiver();

                    // Flag wifi as the current detection solution
                    saveLocationDetectionSolution(2);
                    Logger.i("LC.LocationDetectionManager", "location changed: " + oldLocationId + " => " + currentLocationId);
                    changed = true;
                }
            }
        }
        else
        {
            // Reached when the lookups return null: connected Wi-Fi without SSID or BSSID, invalid
            // or unchanged cell ids, or a scan that says out with invalid cell ids.
            Logger.d("LC.LocationDetectionManager", "Unable to conclude current location");
        }

        return changed;
    }

    /**
     * Returns null when no conclusion can be drawn. An empty pattern with mode UNCONFIRMED means
     * "scan and try again", not a location.
     */
    public LocationInfo detectCurrentLocation()
    {
        int wifiState = getWifiStatus();
        CellInfo cellInfo = readCellInfo();
        if(cellInfo.isValid())
        {
            // Stored only when both ids are positive and differ from the stored pair.
            saveCellInfo(cellInfo);
        }

        Logger.d("LC.LocationDetectionManager", "wifiState is:" + wifiState + " cell info: " + (new LocationMaskedValue(cellInfo.toString())).getDisplayValue());

        // wifiState: 2 = connected, 1 = enabled but not connected, 0 = off
        LocationInfo locationPattern;
        if(wifiState == 2)
        {
            // Runs before the lookup below, so an unseen SSID is stored first and a confirmation
            // event may be sent.
            handleConnectedWifi(cellInfo);
        }

        if(wifiState == 2)
            locationPattern = locationFromWifi();
        else if(wifiState == 1)
            locationPattern = locationFromScan(cellInfo);
        else
            locationPattern = locationFromCell(cellInfo);

        return locationPattern;
    }

    /**
     * Sends a confirmation event only when LocationSetupUtil.isJellyBeanMr2OrLater() is false, the
     * SSID is not a known profile entry, its location is not confirmed and no event was sent
     * before. wasConfirmationEventSent comes last because it also records the event as sent. The
     * short-circuit order keeps that key from being written unless every earlier condition holds.
     */
    private void handleConnectedWifi(CellInfo cellInfo)
    {
        WifiInfo wifi = getConnectionInfo();

        if(wifi != null && !StringUtils.nullToEmpty(wifi.getSSID()).equals("") &&
                !StringUtils.nullToEmpty(wifi.getBSSID()).equals(""))
        {
            String ssid = NetworkUtils2.normalizeSsid(wifi.getSSID());
            Logger.d("LC.LocationDetectionManager",
                    "wifi is connected and connected Ssid is: " + (new LocationMaskedValue(ssid)).getDisplayValue());

            LocationInfo loc = getLocationForSsid(ssid);

            if(!LocationSetupUtil.isJellyBeanMr2OrLater()
                && !isKnownSsid(ssid)
                && isLocationNotConfirmed(ssid)
                && !wasConfirmationEventSent(ssid))
            {
                Logger.d("LC.LocationDetectionManager", "trigger location confirmation notification for " + ssid);
                sendLocationProfileChanged(ssid, loc, true);
            }
            else
                Logger.d("LC.LocationDetectionManager", "will not trigger location confirmation as reason above");

            if(loc.getLocationId() == 3)
            {
                Logger.d("LC.LocationDetectionManager", "location is OUT per ssid");
                long currentTime = loc.getUpdateTime();

                // A zero update time is taken to mean no stored row exists for this SSID.
                if(currentTime == 0)
                {
                    Logger.d("LC.LocationDetectionManager", "Adding new location: " + ssid);
                    // The new row is stored as out (3) with mode UNKNOWN and an empty name. It
                    // carries the current cell ids and the hashes of nearby scan results.
                    saveNewLocation(cellInfo, wifi, LocationMode.UNKNOWN,
                            3, "");
                }
            }
        }
    }

    /**
     * Returns the cell's match when that match is out (3). When the cell maps to a known location
     * other than the saved one, it returns an UNCONFIRMED pattern so that a scan decides. It
     * returns null when the cell ids are invalid or the match equals the saved id.
     */
    private LocationInfo locationFromCell(CellInfo cellInfo)
    {
        LocationInfo locationPattern = null;

        if(cellInfo.isValid())
        {
            LocationInfo loc = locationFromCellIds(cellInfo.cellId, cellInfo.lac);
            Logger.i("LC.LocationDetectionManager", "current location id by cell info is: " + loc.getLocationId());

            // Use cell ids (CID / LAC)
            if (loc.getLocationId() == 3)
            {
                locationPattern = loc;
            }
            else if(getSavedLocationId() != loc.getLocationId())
            {
                // The saved id is read again after LocationSync.sync(), so the check below sees
                // any value stored during that call.
                LocationSync.sync();
                if(getSavedLocationId() == 3 ||
                        getSavedLocationId() != loc.getLocationId())
                {
                    // Turn wifi on so that a scan can detect the new location
                    if(LocationControlUtil.isAppInstalledLongEnough() &&
                       (getSavedLocationId() == 3 ||
                            getLocationDetectionSolution() != 1))
                    {
                        // Wi-Fi is forced on only when the app has been installed long enough and
                        // either the saved location is out or the detection solution is not
                        // geofence (1). wifiOnForScan records that it must be switched off again
                        // once a location is settled.
                        Logger.i("LC.LocationDetectionManager", "Turning wifi on for scan!");
                        NetworkUtils2.setWifiEnabled(context, true);
                        setWifiOnForScan(true);
                    }

                    // An empty UNCONFIRMED pattern makes onWifiStateChanged start the scan
                    // receiver instead of saving anything.
                    locationPattern = new LocationInfo();
                    locationPattern.setLocationMode(LocationMode.UNCONFIRMED);
                }
            }
        }

        return locationPattern;
    }

    /**
     * Matches nearby BSSID hashes first, then narrows by SSID within the matched id. With no scan
     * results it returns UNCONFIRMED, so scanning goes on. When both the scan and the saved id say
     * out (3), cell ids break the tie. Invalid cell ids give null. A cell that is also out gives
     * out, and Wi-Fi turned on for the scan is switched off. A known cell gives UNCONFIRMED.
     */
    private LocationInfo locationFromScan(CellInfo cellInfo)
    {
        List<ScanResult> scanResults = getScanResults();
        LocationInfo locationPattern = locationFromBssids(scanResults);
        if (locationPattern != null)
        {
            Logger.v("LC.LocationDetectionManager", "get mode by neighbor bssid are: " + locationPattern.getLocationMode().name());
            if (locationPattern.getLocationId() != 3)
            {
                // Scan results are non-empty here, so this never returns null. If no scanned SSID
                // equals a stored SSID of the matched id, the result becomes out (3). Example:
                // BSSIDs match id 5, but no scanned SSID is stored for id 5, so the result is id
                // 3.
                LocationInfo locationPattern2 = locationFromSsids(locationPattern.getLocationId(), scanResults);
                if(locationPattern2 != null)
                {
                    locationPattern = locationPattern2;
                    Logger.v("LC.LocationDetectionManager", "get mode by neighbor ssid are: "
                               + locationPattern.getLocationMode().name());
                }
            }
        }

        // Null here means the scan list was null or empty.
        if (locationPattern == null)
        {
            locationPattern = new LocationInfo();
            locationPattern.setLocationMode(LocationMode.UNCONFIRMED);
        }
        else if(locationPattern.getLocationId() == 3
                && getSavedLocationId() == 3)
        {
            // Scan and saved id both say out; without valid cell ids nothing can be concluded.
            if (!cellInfo.isValid())
                locationPattern = null;
            else
            {
                locationPattern = locationFromCellIds(cellInfo.cellId, cellInfo.lac);
                Logger.d("LC.LocationDetectionManager", "current Mode by cell info is: " + locationPattern.getLocationMode().name());
                if (locationPattern.getLocationId() == 3)
                {
                    // The cell agrees the device is out, so the scan is over.
                    if(isWifiOnForScan())
                    {
                        Logger.i("LC.LocationDetectionManager", "Turning wifi off finished scan!");
                        NetworkUtils2.setWifiEnabled(context, false);
                        setWifiOnForScan(false);
                    }
                }
                else
                {
                    Logger.v("LC.LocationDetectionManager", "trigger to scan as cell info is known");

                    // The cell maps to a location while Wi-Fi does not, so UNCONFIRMED keeps the
                    // scan receiver running.
                    locationPattern = new LocationInfo();
                    locationPattern.setLocationMode(LocationMode.UNCONFIRMED);
                }
            }
        }

        return locationPattern;
    }

    /**
     * Looks up the connected SSID. If it maps to out (3), nearby BSSIDs and then that match's
     * SSIDs are tried instead. Returns null when the connection info is missing or has an empty
     * SSID or BSSID.
     */
    private LocationInfo locationFromWifi()
    {
        LocationInfo locationPattern;
        WifiInfo wifiInfo = getConnectionInfo();
        if (wifiInfo != null && !StringUtils.nullToEmpty(wifiInfo.getSSID()).equals("")
                && !StringUtils.nullToEmpty(wifiInfo.getBSSID()).equals(""))
        {
            String ssid = NetworkUtils2.normalizeSsid(wifiInfo.getSSID());
            Logger.d("LC.LocationDetectionManager", "wifi is connected and connected Ssid is: " +
                            (new LocationMaskedValue(ssid)).getDisplayValue());

            locationPattern = getLocationForSsid(ssid);
            if(locationPattern.getLocationId() == 3)
            {
                Logger.d("LC.LocationDetectionManager", "location is OUT per ssid");
                List<ScanResult> scanResults = getScanResults();
                LocationInfo locationPattern2 = locationFromBssids(scanResults);
                if (locationPattern2 != null)
                {
                    Logger.d("LC.LocationDetectionManager", "get mode by neighbor bssid are: " + locationPattern2.getLocationMode().name());
                    if (locationPattern2.getLocationId() != 3)
                    {
                        // Scan results are non-empty whenever this is reached, so the result
                        // replaces the SSID lookup, either with a stored row or with another out
                        // (3) placeholder.
                        LocationInfo locationPattern3 = locationFromSsids(locationPattern2.getLocationId(), scanResults);
                        if(locationPattern3 != null)
                        {
                            locationPattern = locationPattern3;
                            Logger.d("LC.LocationDetectionManager", "get mode by neighbor ssid are: " + locationPattern.getLocationMode().name());
                        }
                    }
                }
            }
            Logger.d("LC.LocationDetectionManager", "current location id:  " + locationPattern.getLocationId());
        }
        else
            locationPattern = null;

        return locationPattern;
    }

    private boolean isKnownSsid(String ssid)
    {
        LocationProfileDataAccess.LocationEntryDataAccess d = new LocationProfileDataAccess.LocationEntryDataAccess();
        // Integer.MIN_VALUE is treated as the lookup's not-found value.
        return (d.getLocationIdForSsid(ssid) != Integer.MIN_VALUE);
    }


    private boolean isLocationNotConfirmed(String ssid)
    {
        // Uses the fallback choice for the SSID, so an SSID with no rows reads the confirm state
        // of a fresh placeholder.
        LocationInfo info = getLocationForSsid(ssid);
        Logger.d("LC.LocationDetectionManager", "location confirmation : " + info.getConfirmed().name());
        return info.getConfirmed() == ConfirmState.NOTCONFIRMED;
    }

    /**
     * Not a pure check. The first call for an SSID returns false and records the key, and every
     * later call returns true. Example for "HomeNet": the first call sets
     * isLocationConfirmationEventSent_for_HomeNet and returns false.
     */
    private boolean wasConfirmationEventSent(String ssid)
    {
        boolean confirmationEventSent;
        String key = "isLocationConfirmationEventSent_for_" + ssid;

        if(!prefs.getBoolean(key, false))
        {
            confirmationEventSent = false;
            Logger.d("LC.LocationDetectionManager", "has not sent location confirmation event for " +
                    ssid);
            prefs.edit().putBoolean(key, true).apply();
        }
        else
            confirmationEventSent = true;

        return confirmationEventSent;
    }

    private void sendLocationProfileChanged(String ssid, LocationInfo loc, boolean confirmationOnly)
    {
        // Broadcasts the SSID with the location's mode code and name through EventUtil.
        Intent intent = new Intent("eca.LOCATION_PROFILE_CHANGED");
        intent.putExtra("ssid", ssid);
        intent.putExtra("mode", loc.getLocationMode().getCode());
        intent.putExtra("name", loc.getLocationName());

        EventUtil.sendEvent(context, intent);
    }

    @Deprecated
    public LocationMode getSavedLocationMode()
    {
        // An empty string means never saved and maps to UNKNOWN; valueOf throws
        // IllegalArgumentException for a name that is not in LocationMode.
        String locationMode = prefs.getString("currentLocationMode", "");
        Logger.v("LC.LocationDetectionManager", "getSavedLocation :" + locationMode);
        if(locationMode.equals(""))
            return LocationMode.UNKNOWN;

        return LocationMode.valueOf(locationMode);
    }

    /**
     * Get the mode that was saved before the last location change.
     */
    public LocationMode getPreviousLocationMode()
    {
        String locationMode = prefs.getString("previousLocationMode", "");
        Logger.v("LC.LocationDetectionManager", "getPreviousLocation :" + locationMode);
        if(locationMode.equals(""))
            return LocationMode.UNKNOWN;

        // Same parsing as getSavedLocationMode: an empty value maps to UNKNOWN, and an unknown
        // name makes valueOf throw.
        return LocationMode.valueOf(locationMode);
    }

    public int getSavedLocationId()
    {
        // Defaults to 3, so before any save the device counts as out of every known location.
        int locationId = prefs.getInt("currentLocationId", 3);
        Logger.v("LC.LocationDetectionManager", "getSavedLocationId: " + locationId);
        return locationId;
    }

    public void saveLocationDetectionSolution(int solution)
    {
        prefs.edit().putInt("currentLocationDetectionSolution", solution).apply();
    }

    public int getLocationDetectionSolution()
    {
        // 0 when never saved; 2 marks Wi-Fi detection and 1 the geofence result.
        return prefs.getInt("currentLocationDetectionSolution", 0);
    }

    public void saveLocation(LocationInfo locationPattern, int mechanism)
    {
        // The previous mode must be read before the new mode overwrites the same key.
        String oldLocation = prefs.getString("currentLocationMode", LocationMode.UNKNOWN.name());
        Editor editor = prefs.edit();
        // Save the previous mode
        editor.putString("previousLocationMode", oldLocation);

        // Read before the commit so the event log records the old id.
        int oldLocationId = getSavedLocationId();
        editor.putString("currentLocationMode", locationPattern.getLocationMode().name());
        editor.putInt("currentLocationId", locationPattern.getLocationId());

        // A known mode clears wifiOffByMD, while UNKNOWN clears wifiOnByMD.
        if(locationPattern.getLocationMode() != LocationMode.UNKNOWN)
            editor.putBoolean("wifiOffByMD", false);
        else
            editor.putBoolean("wifiOnByMD", false);

        // commit writes synchronously, so listeners notified below read the new id and mode from
        // preferences.
        editor.commit();

        PreferencesManager preferencesManager = ComponentFactory.getComponent(PreferencesManager.class);
        SharedPreferences genericPreference = preferencesManager.getPreferences("Location");
        // The mechanism goes to the separate "Location" preferences, not to the default ones used
        // above.
        genericPreference.edit().putInt("currentLocationDetectionMechanism", mechanism).apply();


        // Listeners receive a null source.
        notifyListeners(null, locationPattern);

        EventLogger.logEvent(ActivityType.LocationChange, ActionType.LOCATION_CHANGE,
            Integer.toString(oldLocationId),
            Integer.toString(locationPattern.getLocationId()),
            Integer.toString(mechanism));

        Logger.v("LC.LocationDetectionManager", "save current locationId is: " + locationPattern.getLocationId());
    }

    /**
     * Merges every row of one id into one LocationInfo. SSIDs are joined with ", " in first-seen
     * order, and mode, confirm state and name come from the first row. Returns null when the id
     * has no rows. Example: rows with SSIDs A, B, A give "A, B".
     */
    public LocationInfo getLocationInfo(int _locationId)
    {
        Logger.v("LC.LocationDetectionManager", "get location info for locationId:" + _locationId);

        List<LocationInfo> locations = DatabaseHolder.instance.getByLocationId(_locationId);
        if(locations == null || locations.size() == 0)
            return null;

        // Collect the unique SSIDs of the location
        Set<String> uniqueWifiSsid = new HashSet<String>();
        StringBuffer sb = new StringBuffer();
        for(LocationInfo uniqueLoc : locations)
        {
            if(!uniqueWifiSsid.contains(uniqueLoc.getWifiSsid()))
            {
                uniqueWifiSsid.add(uniqueLoc.getWifiSsid());
                sb.append(uniqueLoc.getWifiSsid()).append(", ");
            }
        }

        String wifiSsids = sb.toString();
        // Trims the trailing ", "; for example "A, B, " becomes "A, B". Nothing is trimmed when
        // the first comma sits at index 0, as with a single empty SSID.
        if(wifiSsids.indexOf(",") > 0)
            wifiSsids = wifiSsids.substring(0, wifiSsids.length() - 2);

        LocationInfo locationPattern = new LocationInfo();
        locationPattern.setLocationMode(locations.get(0).getLocationMode());
        locationPattern.setWifiSsid(wifiSsids);
        locationPattern.setConfirmed(locations.get(0).getConfirmed());
        locationPattern.setLocationId(_locationId);
        locationPattern.setLocationName(locations.get(0).getLocationName());

        Logger.v("LC.LocationDetectionManager", "The location info for locationId: " + _locationId
                + " is: wifiSsids: " + (new LocationMaskedValue(wifiSsids).getDisplayValue())
                + " mode: " + locations.get(0).getLocationMode().name()
                + " confirmed: " + locations.get(0).getConfirmed().name()
                + " locationName: " + locations.get(0).getLocationName());

        return locationPattern;
    }

    public void clearLocationData()
    {
        DatabaseHolder.instance.resetConfirmed();
    }

    private LocationInfo locationFromCellIds(int cellId, int lacId)
    {
        // Several rows can share one cell, so chooseBestLocation picks among them.
        List<LocationInfo> locations = DatabaseHolder.instance.getByLacCell(cellId, lacId);

        return chooseBestLocation(locations);
    }

    public LocationInfo getLocationForSsid(String ssid)
    {
        // SSID lookups use the fallback rule, which also accepts ids above 3, instead of the
        // best-location rule.
        List<LocationInfo> locations = DatabaseHolder.instance.getBySsid(ssid);

        return chooseFallbackLocation(locations);
    }

    /**
     * Maps each scanned SSID/BSSID pair to an id through WifiSsidDbAccess. It then keeps every
     * cached pattern whose comma-separated avail BSSID list shares at least one of those ids.
     * Example: scan ids {11, 42} and a pattern "42,57" give a match. Returns null for null or
     * empty scans, and out (3) UNKNOWN when nothing overlaps.
     */
    private LocationInfo locationFromBssids(List<ScanResult> scanResults)
    {
        if (scanResults == null)
            return null;

        Set<Long> scanHashes = new HashSet<Long>();

        for (ScanResult scanNetwork : scanResults)
        {
            long idCompo = WifiSsidDbAccess.getInstance().getSsidId(scanNetwork.SSID, scanNetwork.BSSID);
            scanHashes.add(idCompo);
        }

        if (scanHashes.size() == 0)
            return null;


        List<LocationInfo> allLocations = DatabaseHolder.instance.getCachedList();
        List<LocationInfo> matchList = new ArrayList<LocationInfo>();
        for (LocationInfo pattern : allLocations)
        {
            if (!StringUtils.isEmpty(pattern.getAvailBssids()))
            {
                String[] entries = pattern.getAvailBssids().split(",");
                Set<Long> entryHashes = new HashSet<Long>();
                for (String entry : entries)
                    if (!entry.trim().equals(""))
                        entryHashes.add(Long.parseLong(entry));

                // Compare each entry hashes with avail_bssids hashes
                // to see if there is any overlapping
                if (Sets.intersection(entryHashes, scanHashes).size() > 0)
                    matchList.add(pattern);

            }
        }

        if (matchList.size() > 0)
        {
            // Return best location from matched
            return chooseBestLocation(matchList);
        }
        else
        {
            Logger.v("LC.LocationDetectionManager", "get Mode by bssid is unknown. ");
            LocationInfo unknownLocation = new LocationInfo();
            unknownLocation.setLocationId(3);
            unknownLocation.setLocationMode(LocationMode.UNKNOWN);
            return unknownLocation;
        }
    }

    /**
     * Returns the first stored row of the hinted id whose SSID equals a non-empty scanned SSID,
     * checking rows in order. It returns null only for a null or empty scan list; otherwise, with
     * no match, it returns out (3).
     */
    private LocationInfo locationFromSsids(int locationIdHint, List<ScanResult> scanResults)
    {
        if (scanResults == null)
            return null;

        Set<String> ssids = new HashSet<String>();

        for (ScanResult scanNetwork : scanResults)
        {
            if(!ssids.contains(scanNetwork.SSID))
                ssids.add(scanNetwork.SSID);
        }

        if(ssids == null || ssids.size() == 0)
            return null;

        List<LocationInfo> locations = DatabaseHolder.instance.getByLocationId(locationIdHint);
        if(locations != null)
        {
            for(LocationInfo uniqueLoc : locations)
                for(String ssid : ssids)
                    if(!StringUtils.isEmpty(ssid) && uniqueLoc.getWifiSsid().equals(ssid))
                    {
                        Logger.v("LC.LocationDetectionManager", "get Mode by ssid " +
                                (new LocationMaskedValue(ssid)).getDisplayValue() +
                                " is: " + uniqueLoc.getLocationMode().name());
                        return uniqueLoc;
                    }
        }

        Logger.v("LC.LocationDetectionManager", "get Mode by ssid is unknown. ");
        LocationInfo unknownLocation = new LocationInfo();
        unknownLocation.setLocationId(3);
        unknownLocation.setLocationMode(LocationMode.UNKNOWN);

        return unknownLocation;
    }

    /**
     * The first row with id 0 or 1 (home or work) or above 3 wins. Otherwise the first row is
     * used, which can only be id 2 or 3. An empty list gives a new out (3) placeholder. Example:
     * ids [3, 2, 5] give 5, and [2, 3] give 2.
     */
    private LocationInfo chooseFallbackLocation(List<LocationInfo> locations)
    {
        // Prefer home, work or ids above 3
        for(LocationInfo locInfo : locations)
            if(locInfo.getLocationId() == 0 ||
                    locInfo.getLocationId() == 1 ||
                    locInfo.getLocationId() > 3)
                return locInfo;

        LocationInfo bestLocation;

        if(locations != null && locations.size() > 0)
            bestLocation = locations.get(0);
        else
        {
            bestLocation = new LocationInfo();
            bestLocation.setLocationId(3);
            bestLocation.setLocationMode(LocationMode.UNKNOWN);
        }

        return bestLocation;
    }

    /**
     * Home or work (0 or 1) comes first. Among rows that are neither PUBLIC nor PORTABLE, the one
     * equal to the saved id comes next, then the first such row; otherwise the result is out (3).
     * Example: rows [4 PUBLIC, 6, 7] give 7 when 7 is saved and 6 when 3 is saved.
     */
    private LocationInfo chooseBestLocation(List<LocationInfo> locations)
    {
        // Prefer home or work
        for(LocationInfo locInfo : locations)
            if(locInfo.getLocationId() == 0 || locInfo.getLocationId() == 1)
            {
                Logger.v("LC.LocationDetectionManager", "best location is home or work");
                return locInfo;
            }

        // if match current location, don't change location
        List<LocationInfo> filteredLocations = new ArrayList<LocationInfo>();

        for (LocationInfo loc:locations)
        {
            if(loc.getLocationMode() != LocationMode.PUBLIC &&
                    loc.getLocationMode() != LocationMode.PORTABLE)
            {
                filteredLocations.add(loc);
            }
        }

        int currentLocationId = this.getSavedLocationId();
        for (LocationInfo loc:filteredLocations)
        {
            if (loc.getLocationId() == currentLocationId)
            {
                Logger.v("LC.LocationDetectionManager", "best location return previous location");
                return loc;
            }
        }

        // If matching location not found
        // Return first location that is neither public nor portable
        if(filteredLocations != null && filteredLocations.size() > 0)
            return filteredLocations.get(0);

        LocationInfo newLocPat = new LocationInfo();
        newLocPat.setLocationId(3);
        newLocPat.setLocationMode(LocationMode.UNKNOWN);

        Logger.v("LC.LocationDetectionManager", "best location is: unknown");
        return newLocPat;
    }

    /**
     * Status of Wifi service: 2 when connected, 1 when enabled but not connected, 0 otherwise.
     */
    private int getWifiStatus()
    {
        WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int state = mgr.getWifiState();

        // ENABLING counts as enabled, so a radio still starting up reports 1 unless it is already
        // connected.
        if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING )
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo.isConnected())
                return 2;
            else
                return 1;
        }

        return 0;
    }

    private WifiInfo getConnectionInfo()
    {
        WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return mgr.getConnectionInfo();
    }

    private void setWifiOnForScan(boolean on)
    {
        // Set only when this class turns Wi-Fi on itself, so that only Wi-Fi it enabled is turned
        // off after the scan.
        prefs.edit().putBoolean("wifiOnForScan", on).apply();
    }

    public boolean isWifiOnForScan()
    {
        return prefs.getBoolean("wifiOnForScan", false);
    }

    private void startWifiScanReceiver()
    {
        // Started while a location is unconfirmed or Wi-Fi has disconnected, so scan results can
        // drive detection.
        WifiScanResultReceiver.register(context);
    }

    private void stopWifiScanReceiver()
    {
        WifiScanResultReceiver.unregister(context);
    }

    public void addListener(LocationListener2 l)
    {
        this.listeners.add(l);
    }

    public void removeListener(LocationListener2 l)
    {
        // Removal matches with equals, so only a listener added earlier is removed.
        this.listeners.remove(l);
    }

    public String getLocationName(int locationHint)
    {
        // An unknown id gives an empty name, not null.
        LocationInfo info = getLocationInfo(locationHint);
        if(info == null)
            return "";
        else
            return info.getLocationName();
    }

    /**
     * Listeners run one by one under the list's lock, and an exception from one is logged while
     * the rest still run. Callbacks must not add or remove listeners, because the list is being
     * iterated.
     */
    public void notifyListeners(Object source, LocationInfo info)
    {
        synchronized(listeners) {
            for( LocationListener2 l : listeners )
            {
                try
                {
                    l.onLocationChanged(source, info);
                }
                catch(Exception e)
                {
                    Logger.e("LC.LocationDetectionManager", "Error in call back listener " + l.getClass(), e);
                }
            }
        }
    }

    /**
     * Unlike locationFromBssids, this drops pairs whose id is -1. It returns decimal strings,
     * which saveNewLocation joins with commas into the avail BSSID list that locationFromBssids
     * parses back.
     */
    private List<String> getScanHashes()
    {
        List<ScanResult> scanResults = getScanResults();

        List<String> scanHashes = new ArrayList<String>();

        if(scanResults == null || scanResults.size() == 0)
            return scanHashes;

        for (ScanResult scanNetwork : scanResults)
        {
            long idCompo = WifiSsidDbAccess.getInstance().getSsidId(scanNetwork.SSID, scanNetwork.BSSID);
            if (idCompo != -1)
                scanHashes.add(Long.toString(idCompo));
        }

        return scanHashes;
    }

    private List<ScanResult> getScanResults()
    {
        WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // May return null, which callers here check before use.
        return mgr.getScanResults();
    }

    /**
     * Stores SSID and BSSID as reported (empty when null), together with the current cell ids and
     * the comma-joined scan ids, then reloads the data access.
     */
    private void saveNewLocation(CellInfo cellInfo, WifiInfo wifi, LocationMode mode, int locationId, String locationName)
    {
        LocationInfo locInfo = new LocationInfo();
        locInfo.setLac(cellInfo.lac);
        locInfo.setCellId(cellInfo.cellId);
        locInfo.setWifiSsid(StringUtils.nullToEmpty(wifi.getSSID()));
        locInfo.setWifiBssid(StringUtils.nullToEmpty(wifi.getBSSID()));
        locInfo.setLocationMode(mode);

        Joiner joiner = Joiner.on(',').skipNulls();
        String bssids = joiner.join(getScanHashes().toArray());

        locInfo.setAvailBssids(bssids);
        locInfo.setUpdateTime(System.currentTimeMillis());
        locInfo.setLocationId(locationId);
        locInfo.setLocationName(locationName);

        DatabaseHolder.instance.insertPattern(locInfo);
        DatabaseHolder.instance.reload();
    }

    /**
     * commit writes synchronously, so the next isCellChanged call compares against the new pair.
     */
    private void saveCellInfo(CellInfo cellInfo)
    {
        if(isCellChanged(cellInfo))
        {
            Editor edit = prefs.edit();
            edit.putString("currentCellIdKey", "" + cellInfo.cellId);
            edit.putString("currentLacIdKey", "" + cellInfo.lac);
            edit.commit();

            Logger.v("LC.LocationDetectionManager","save cell info, cell id : " +
                (new LocationMaskedValue(cellInfo.cellId)).getDisplayValue());
        }
    }

    /**
     * Compares as strings against stored values that default to "-1". Example: stored "1234"/"56"
     * and a cell with 1234/57 count as changed. A null cell counts as unchanged.
     */
    private boolean isCellChanged(CellInfo cellInfo)
    {
        boolean changed = false;

        if(cellInfo != null)
        {
            String oldKey = prefs.getString("currentCellIdKey", "-1");
            String oldLac = prefs.getString("currentLacIdKey", "-1");

            if (!oldKey.equals("" + cellInfo.cellId) || !oldLac.equals("" + cellInfo.lac))
                changed = true;
        }

        return changed;
    }


    /**
     * GSM gives cell id and LAC, and CDMA gives base station id and network id. Other phone types
     * or a null cell location leave both at -1, which isValid rejects.
     */
    private CellInfo readCellInfo()
    {
        CellInfo info = new CellInfo();
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int type = manager.getPhoneType();
        if (type == TelephonyManager.PHONE_TYPE_GSM)
        {
            GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();
            if (location != null)
            {
                info.cellId = location.getCid();
                info.lac = location.getLac();
            }
        }
        else if (type == TelephonyManager.PHONE_TYPE_CDMA)
        {
            CdmaCellLocation location = (CdmaCellLocation) manager.getCellLocation();
            if (location != null)
            {
                info.cellId = location.getBaseStationId();
                info.lac = location.getNetworkId();
            }
        }
        else
        {
            Logger.v("LC.LocationDetectionManager", "Unknown phone type: " + type);
        }

        return info;
    }

    /**
     * Both fields start at -1, and isValid also rejects 0, so only positive pairs are stored or
     * looked up.
     */
    static class CellInfo
    {
        public int cellId = -1;
        public int lac = -1;

        private CellInfo()
        {
        }

        public boolean isValid()
        {
            return (cellId > 0 && lac > 0);
        }

        @Override
        public String toString()
        {
            return "cellID=" + cellId + ", lac=" + lac;
        }
    }
}
