package com.zenvolio.mobilemd.location.activityrecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import app.launcher.ActivityRecognitionAction;
import app.launcher.ComponentFactory;
import app.launcher.EventContext;
import app.launcher.LocationDetectionManager;
import app.launcher.LocationTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InCarDetectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Feeds one GPS fix per simulated second at the given speed, with latitude rising 0.0002°
     * (about 22 m) per fix. For example, 21 seconds gives 21 fixes. Started services are cleared
     * first, so the returned intent comes only from this run. Returns null when no recognition
     * service was started.
     */
    private Intent driveFor(LocationManager manager, int seconds, float speed) {
        shadowOf(app).clearStartedServices();
        for (int i = 0; i < seconds; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(37.0 + i * 0.0002);
            fix.setLongitude(-122.0);
            fix.setSpeed(speed);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return LocationTestEnv.nextStarted(app, ActivityRecognitionIntentService.class.getName());
    }

    /**
     * Job: started at app start, recognition keeps reporting while the user walks; a confident
     * in-vehicle result makes Car (2) the current location, shows the activity and stops recognition.
     */
    @Test
    public void drivingMakesCarTheLocation() throws Exception {
        LocationTestEnv.awaitStart();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The "start" parameter set to "true" begins recognition, as it would at app start.
        new ActivityRecognitionAction().execute(new EventContext(app, new Intent("eca.APP_START"), null, null),
                Collections.singletonMap("start", "true"));
        shadowOf(Looper.getMainLooper()).idle();
        // Walking at 1.5 m/s must leave the saved location at 3.
        Intent walk = driveFor(manager, 21, 1.5f);
        Robolectric.buildService(ActivityRecognitionIntentService.class, walk).create().get().onHandleIntent(walk);
        assertEquals("walking is not a place", 3,
                ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId());

        // 20 m/s is 72 km/h, a driving speed.
        Intent result = driveFor(manager, 21, 20f);
        assertNotNull("recognition result delivered", result);

        ActivityRecognitionIntentService service =
                Robolectric.buildService(ActivityRecognitionIntentService.class, result).create().get();
        service.onHandleIntent(result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The recognition notification is expected under id 0.
        String shown = shadowOf(notifications).getNotification(0).extras.getCharSequence("android.text").toString();
        assertTrue(shown, shown.startsWith("In Vehicle - confidence "));
        // Once Car is set, another 21 s drive must start no recognition service.
        assertNull("recognition stopped", driveFor(manager, 21, 20f));
    }
}
