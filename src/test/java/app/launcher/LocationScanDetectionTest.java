package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;


import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;


@RunWith(RobolectricTestRunner.class)
public class LocationScanDetectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private int savedLocationId() {
        return ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId();
    }

    private void awaitLocation(int id) throws InterruptedException {
        for (int i = 0; i < 50 && savedLocationId() != id; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Job: with Wi-Fi on but not connected, a scan that sees the office network's access point
     * brings the user back to Work; the detection then stops listening to scans.
     */
    @Test
    public void scanSeeingAKnownAccessPointSelectsItsLocation() throws Exception {
        LocationTestEnv.awaitStart();
        ScanResult office = ShadowScanResult.newInstance("OfficeNet", "00:aa:bb:cc:dd:01", "", -50, 2412);
        LocationTestEnv.wifiEvent(app, true, "OfficeNet", "00:aa:bb:cc:dd:01", office);
        LocationProfileDataAccess profiles = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Location work = profiles.getLocation(1);
        work.getEntries().add(new LocationEntry(0, "OfficeNet"));
        work.isSsidMappingChanged = true;
        LocationSetupUtil.persistLocation(app, work);
        EcaEngine.getInstance().handleEvent(new EventContext(app, new Intent("eca.REVALUATE_LOCATION"), null, null));
        assertEquals(1, savedLocationId());

        LocationTestEnv.wifiEvent(app, true, "CafeNet", "00:aa:bb:cc:dd:02",
                ShadowScanResult.newInstance("CafeNet", "00:aa:bb:cc:dd:02", "", -50, 2412));
        assertEquals(3, savedLocationId());

        LocationTestEnv.wifiEvent(app, false, null, null);
        assertTrue("scan receiver registered", shadowOf(app).hasReceiverForIntent(
                new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
        shadowOf(wifi).setScanResults(Collections.singletonList(office));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitLocation(1);
        assertEquals(1, savedLocationId());
        Intent scans = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        for (int i = 0; i < 50 && shadowOf(app).hasReceiverForIntent(scans); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("scan receiver dropped once settled", shadowOf(app).hasReceiverForIntent(
                new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
    }
}
