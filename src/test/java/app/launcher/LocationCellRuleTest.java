package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class LocationCellRuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private int savedLocationId() {
        return ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId();
    }

    private void cellEvent(int cid, int lac) {
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setCellLocation(cell);
        EcaEngine.getInstance().handleEvent(new EventContext(app, new Intent("eca.CELL_ID_CHANGED"), null, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rules with Wi-Fi off: an unknown cell leaves the location as it is; the cell seen at home
     * turns Wi-Fi on for a scan (only once the app is five days old) and listens for its results.
     */
    @Test
    public void knownCellTurnsWifiOnForAScan() throws Exception {
        LocationTestEnv.awaitStart();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pref_isFirstLaunchTime", System.currentTimeMillis() - 10 * 86400000L).commit();
        cellEvent(4100, 17);
        LocationTestEnv.wifiEvent(app, true, "HomeNet", "00:aa:bb:cc:dd:09");
        LocationProfileDataAccess profiles = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Location home = profiles.getLocation(0);
        home.getEntries().add(new LocationEntry(0, "HomeNet"));
        home.isSsidMappingChanged = true;
        LocationSetupUtil.persistLocation(app, home);
        wifi.setWifiEnabled(false);
        LocationInfo out = new LocationInfo();
        out.setLocationId(3);
        out.setLocationMode(LocationInfo.LocationMode.UNKNOWN);
        ComponentFactory.getComponent(LocationDetectionManager.class).saveLocation(out, 1);

        cellEvent(999, 18);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(3, savedLocationId());

        cellEvent(4100, 17);
        assertTrue("Wi-Fi on for a scan", wifi.isWifiEnabled());
        assertTrue(ComponentFactory.getComponent(LocationDetectionManager.class).isWifiOnForScan());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
    }
}
