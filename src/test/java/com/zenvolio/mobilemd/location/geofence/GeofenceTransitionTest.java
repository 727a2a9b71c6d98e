package com.zenvolio.mobilemd.location.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.zenvolio.cm.eca.ECAService;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import app.launcher.ComponentFactory;
import app.launcher.EcaEngine;
import app.launcher.EventContext;
import app.launcher.GeofenceManager;
import app.launcher.LocationDetectionManager;
import app.launcher.LocationProfileDataAccess;
import app.launcher.LocationTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static android.location.Location fix(double lat, double lng) {
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Job: a fix that enters the fence of Work's address makes Work the current location. */
    @Test
    public void enteringAnAddressFenceSelectsItsLocation() throws Exception {
        LocationTestEnv.awaitStart();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        LocationProfileDataAccess profiles = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Location work = profiles.getLocation(1);
        LocationEntry address = new LocationEntry(1, "1 Market St");
        address.setLatLng("37.7936,-122.3950");
        work.getEntries().add(address);
        profiles.saveLocationMapping(work);

        ComponentFactory.getComponent(GeofenceManager.class).startGeofences();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();

        shadowOf(manager).simulateLocation(fix(37.7937, -122.3951));
        shadowOf(Looper.getMainLooper()).idle();
        Intent transition = LocationTestEnv.nextStarted(app, ReceiveTransitionsIntentService.class.getName());
        assertNotNull("fence crossing reaches the transition service", transition);

        ReceiveTransitionsIntentService service =
                Robolectric.buildService(ReceiveTransitionsIntentService.class, transition).create().get();
        service.onHandleIntent(transition);
        Intent event = LocationTestEnv.nextStarted(service, "eca.GEOFENCE_ENTER");
        assertEquals(ECAService.class.getName(), event.getComponent().getClassName());

        EcaEngine.getInstance().handleEvent(new EventContext(app, event, null, null));
        assertEquals(1, ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId());
    }
}
