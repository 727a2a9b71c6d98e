package app.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationWifiDetectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void connectTo(String ssid, String bssid) throws Exception {
        LocationTestEnv.wifiEvent(app, true, ssid, bssid);
    }

    private int savedLocationId() {
        return ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId();
    }

    /** Job: the SSID the user maps to Home makes Home the current location once Wi-Fi reconnects. */
    @Test
    public void mappedSsidBecomesCurrentLocation() throws Exception {
        LocationTestEnv.awaitStart();
        connectTo("HomeNet", "00:11:22:33:44:55");
        assertEquals(3, savedLocationId());

        LocationProfileDataAccess profiles = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Location home = profiles.getLocation(0);
        home.getEntries().add(new LocationEntry(0, "HomeNet"));
        home.isSsidMappingChanged = true;
        LocationSetupUtil.persistLocation(app, home);
        EcaEngine.getInstance().handleEvent(new EventContext(app, new Intent("eca.REVALUATE_LOCATION"), null, null));

        assertEquals(0, savedLocationId());
    }
}
