package com.zenvolio.mobilemd.launcherui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import app.launcher.ComponentFactory;
import app.launcher.LocationProfileDataAccess;
import app.launcher.LocationTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationMappingTest.StreetGeocoder.class)
public class LocationMappingTest {

    /** The host's geocoder, knowing one street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address found = new Address(Locale.US);
            found.setAddressLine(0, "1 Market St");
            found.setLocality("San Francisco");
            found.setAdminArea("CA");
            found.setCountryName("United States");
            found.setLatitude(37.7936);
            found.setLongitude(-122.3950);
            return name.startsWith("1 Market") ? Collections.singletonList(found) : new ArrayList<Address>();
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<LocationMappingSetupActivity> open(int locationId) throws Exception {
        Location location = ComponentFactory.getComponent(LocationProfileDataAccess.class).getLocation(locationId);
        Intent intent = new Intent(app, LocationMappingSetupActivity.class).putExtra("location", location);
        ActivityController<LocationMappingSetupActivity> controller =
                Robolectric.buildActivity(LocationMappingSetupActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private List<LocationEntry> storedEntries(int locationId) {
        return ComponentFactory.getComponent(LocationProfileDataAccess.class).getLocation(locationId).getEntries();
    }

    /** Job: checking a configured Wi-Fi network maps it to Work when the screen closes. */
    @Test
    public void checkedNetworkIsMappedToTheLocation() throws Exception {
        LocationTestEnv.awaitStart();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        for (String ssid : new String[] {"\"OfficeNet\"", "\"CafeNet\""}) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssid;
            wifi.addNetwork(config);
        }

        ActivityController<LocationMappingSetupActivity> controller = open(1);
        controller.get().findViewById(R.id.ssidBtn).performClick();
        ListView list = (ListView) controller.get().findViewById(R.id.location_ssid_list_id);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        controller.pause().stop();

        List<LocationEntry> entries = storedEntries(1);
        assertEquals(1, entries.size());
        assertEquals(0, entries.get(0).getType());
        assertEquals("OfficeNet", entries.get(0).getInfo());
    }

    /** Job: a typed street, picked from the suggestions, is geocoded and mapped to Home. */
    @Test
    public void searchedAddressIsMappedToTheLocation() throws Exception {
        LocationTestEnv.awaitStart();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        ActivityController<LocationMappingSetupActivity> controller = open(0);
        controller.get().findViewById(R.id.addressBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView input = (AutoCompleteTextView) dialog.findViewById(R.id.input_address_id);
        input.setText("1 Market");
        ((android.widget.Filterable) input.getAdapter()).getFilter().filter("1 Market");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 Market St, San Francisco, CA, United States", input.getAdapter().getItem(0));
        input.setText((String) input.getAdapter().getItem(0));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && storedEntriesOf(controller).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop();

        List<LocationEntry> entries = storedEntries(0);
        assertEquals(1, entries.size());
        assertEquals(1, entries.get(0).getType());
        assertTrue(entries.get(0).getInfo(), entries.get(0).getInfo().startsWith("1 Market St"));
        assertEquals("37.7936,-122.395", entries.get(0).getLatLng());
    }

    /** Job: coordinates found later for an address that was stored without them are saved with it. */
    @Test
    public void coordinatesAddedToAStoredAddressAreSaved() throws Exception {
        LocationTestEnv.awaitStart();
        LocationProfileDataAccess profiles = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Location gym = new Location();
        gym.setName("Gym");
        gym.getEntries().add(new LocationEntry(1, "9 Oak Ave"));
        profiles.saveLocation(gym);

        Location stored = profiles.getLocation(gym.getLocationId());
        stored.getEntries().get(0).setLatLng("40.0,-75.0");
        profiles.saveLocationMapping(stored);

        List<LocationEntry> rows = new LocationProfileDataAccess.LocationEntryDataAccess().getEntries(gym.getLocationId());
        profiles.deleteLocation(gym.getLocationId());
        assertEquals(1, rows.size());
        assertEquals("40.0,-75.0", rows.get(0).getLatLng());
    }

    private List<LocationEntry> storedEntriesOf(ActivityController<LocationMappingSetupActivity> controller) {
        ListView list = (ListView) controller.get().findViewById(R.id.address_layout_id);
        List<LocationEntry> filled = new ArrayList<LocationEntry>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            LocationEntry entry = (LocationEntry) list.getAdapter().getItem(i);
            if (entry.getLatLng() != null) {
                filled.add(entry);
            }
        }
        return filled;
    }
}
