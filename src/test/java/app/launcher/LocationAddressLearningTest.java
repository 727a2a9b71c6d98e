package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationAddressLearningInfo;
import com.zenvolio.mobilemd.location.domain.LocationEntry;
import com.zenvolio.mobilemd.launcherui.location.LocationSetupActivity;
import com.zenvolio.mobilemd.ui2.AlertsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationAddressLearningTest {

    /**
     * Job: an address where the nights of three days were spent is learned by the nightly run, asked
     * about once on a card (the question is marked sent) and, answered with Home, mapped to Home.
     */
    @Test
    public void nightlyAddressIsAskedAboutAndMappedToHome() throws Exception {
        LocationTestEnv.awaitStart();
        Application app = RuntimeEnvironment.getApplication();
        LocationCaptureDataAccess capture = ComponentFactory.getComponent(LocationCaptureDataAccess.class);
        LocationAddress elm = new LocationAddress("5 Elm St, Springfield", 39.7817, -89.6501);
        long today = DateUtil.today().getTime();
        for (int day = 1; day <= 3; day++) {
            for (int hour : new int[] {1, 3}) {
                capture.logLocationAddress(elm, 1, today - day * 86400000L + hour * 3600000L);
            }
        }
        long addressId = capture.getOrCreateAddressId(elm);
        elm.setAddressId(addressId);

        new DailyAggregationAction().execute(new EventContext(app, null, null, null), new HashMap<String, String>());
        LocationAddressLearningInfo learned = capture.getLocationLearningInfo(elm, 28);
        assertNotNull("address learned", learned);
        assertEquals(0, learned.getLocationId());
        assertEquals(LocationAddressLearningInfo.LocationAddressLearningState.NEW.ordinal(), learned.getLearningState());

        Intent hourly = new Intent("eca.LOCATION_LEARNING.HOURLY").putExtra("addressId", addressId);
        EcaEngine.getInstance().handleEvent(new EventContext(app, hourly, null, null));
        assertNotNull(ComponentFactory.getComponent(AlertManager.class)
                .getAlertByCategory(Alert.AlertCategory.ADDRESS_LEARNING_CONFIRM));
        assertEquals(LocationAddressLearningInfo.LocationAddressLearningState.SENT.ordinal(),
                capture.getLocationLearningInfo(elm, 28).getLearningState());

        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = alerts.findViewById(android.R.id.content);
        assertNotNull("question shown", LocationTestEnv.find(root, "5 Elm St, Springfield"));
        ((View) LocationTestEnv.find(root, "Set location").getParent()).performClick();

        List<LocationEntry> homeEntries = ComponentFactory.getComponent(LocationProfileDataAccess.class).getLocation(0).getEntries();
        assertEquals(1, homeEntries.size());
        assertEquals("5 Elm St, Springfield", homeEntries.get(0).getInfo());
        assertEquals("39.7817,-89.6501", homeEntries.get(0).getLatLng());
        Intent setup = shadowOf(alerts).getNextStartedActivity();
        assertEquals(LocationSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(0, setup.getIntExtra("LOCATION_ID", -1));
    }

    /** Job: a learning card whose question carries no address does not stop the alerts screen from pausing. */
    @Test
    public void cardWithoutAddressSurvivesPause() throws Exception {
        LocationTestEnv.awaitStart();
        Alert alert = new Alert();
        alert.setCategory(Alert.AlertCategory.ADDRESS_LEARNING_CONFIRM);
        alert.setSubCategory(Alert.AlertSubCategory.ADDRESS_BY_USAGE);
        alert.setState("");
        alert.setPriority(2);
        ComponentFactory.getComponent(AlertManager.class).addAlert(Alert.AlertChannel.BACKEND, alert);

        ActivityController<AlertsActivity> alerts = Robolectric.buildActivity(AlertsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("card shown", LocationTestEnv.find(alerts.get().findViewById(android.R.id.content), "Set location"));
        alerts.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
