package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LocationWifiDetectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void connectTo(String ssid, String bssid) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = (WifiInfo) WifiInfo.class.getDeclaredConstructor().newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, net);
        EcaEngine.getInstance().handleEvent(new EventContext(app, intent, null, null));
        shadowOf(Looper.getMainLooper()).idle();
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
        LocationSetupUtil.persistLocation2(app, home);
        EcaEngine.getInstance().handleEvent(new EventContext(app, new Intent("eca.REVALUATE_LOCATION"), null, null));

        assertEquals(0, savedLocationId());
    }
}
