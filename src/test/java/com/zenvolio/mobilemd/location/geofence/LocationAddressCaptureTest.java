package com.zenvolio.mobilemd.location.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;

import com.zenvolio.cm.eca.ECAService;
import com.zenvolio.mobilemd.location.domain.LocationAddress;

import app.launcher.ComponentFactory;
import app.launcher.LocationCaptureDataAccess;
import app.launcher.LocationTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationAddressCaptureTest.KnownAddressGeocoder.class)
public class LocationAddressCaptureTest {

    /** The host's geocoder, knowing one street address for any point. */
    @Implements(Geocoder.class)
    public static class KnownAddressGeocoder {
        /**
         * Each test sets this before the capture runs. It is static because Robolectric creates
         * the shadow instance, not the test.
         */
        static List<Address> addresses;

        /**
         * Forces isPresent() to true for any code that checks it before geocoding.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the point and maxResults, so every lookup returns the same list. The list is
         * null until a test sets it.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Job: one accurate fix from the host's LocationManager is stored as a street address. */
    @Test
    public void accurateFixIsStoredAsAddress() throws Exception {
        LocationTestEnv.awaitStart();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The address is 0.0001° from the fix sent below. The stored latitude must be the
        // address's 37.7936, not the fix's 37.7937.
        Address found = new Address(Locale.US);
        found.setAddressLine(0, "1 Market St, San Francisco");
        found.setLatitude(37.7936);
        found.setLongitude(-122.3950);
        KnownAddressGeocoder.addresses = Collections.singletonList(found);

        // startCommand(0, 1) means no flags and start id 1. The service is started before the fix
        // exists.
        ServiceController<GeofenceLocationCaptureService> controller =
                Robolectric.buildService(GeofenceLocationCaptureService.class).create().startCommand(0, 1);
        // Runs the work the start posted before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.7937);
        fix.setLongitude(-122.3951);
        fix.setAccuracy(30f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The event carries the new row's id as the long extra "addressId". The -1 below only
        // marks a missing extra.
        Intent event = LocationTestEnv.nextStarted(controller.get(), "eca.LOCATION_LEARNING.HOURLY");
        assertNotNull("learning event sent", event);
        assertEquals(ECAService.class.getName(), event.getComponent().getClassName());
        LocationAddress stored = ComponentFactory.getComponent(LocationCaptureDataAccess.class)
                .getAddressByAddressId(event.getLongExtra("addressId", -1));
        assertNotNull(stored);
        // This is a prefix match, so the stored line may keep the city after the street. The
        // message shows what was stored.
        assertTrue(stored.getAddress(), stored.getAddress().startsWith("1 Market St"));
        // The 1e-6 tolerance tells the address's 37.7936 apart from the fix's 37.7937.
        assertEquals(37.7936, stored.getLatitude(), 1e-6);
    }
}
