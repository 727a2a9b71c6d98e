package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenvolio.capture.DataCollector;
import com.zenvolio.capture.receiver.WifiConnReceiver;
import com.zenvolio.mobilemd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WifiStormCardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Wi-Fi connects once: the receiver hands the event to the collector, which runs it; returns the event sent on. */
    private Intent connect() throws Exception {
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Cleared so nextStarted sees only the services this connect starts.
        shadowOf(app).clearStartedServices();
        new WifiConnReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
        Intent collect = LocationTestEnv.nextStarted(app, DataCollector.class.getName());
        // as the collector's worker thread does
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        // onHandleIntent is protected on IntentService; reflection runs it on the test thread
        // instead of the worker.
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(DataCollector.class, collect).create().get(), collect);
        // Null until this connect reaches the storm threshold.
        return LocationTestEnv.nextStarted(app, "eca.WIFI_CONN_EVENT_STORM_START");
    }

    /** Job: five Wi-Fi connects within the storm window raise the Wi-Fi storm card. */
    @Test
    public void connectStormRaisesItsCard() throws Exception {
        LocationTestEnv.awaitStart();
        // The first four connects send no storm start; the fifth must.
        for (int i = 0; i < 4; i++) {
            assertEquals(null, connect());
        }
        Intent storm = connect();
        assertNotNull("storm start sent", storm);

        // The storm event is handled directly, so the alert exists when the next line runs.
        EcaEngine.getInstance().handleEvent(new EventContext(app, storm, null, null));
        Alert alert = ComponentFactory.getComponent(AlertManager.class).getAlertByCategory(Alert.AlertCategory.WIFI_STORM);
        assertNotNull(alert);
        assertEquals(Alert.AlertSubCategory.STORM_START, alert.getSubCategory());
        // A plain Activity is enough to host the renderer.
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        AbstractNotificationRenderer card = NotificationRenderFactory.create(host, alert.getCategory(), alert.getSubCategory());
        assertTrue(card instanceof WifiStormStartedNotificationRenderer);
        // The activity is set before getExpandedText reads the string.
        card.setActivity(host);
        assertEquals(app.getString(R.string.wifi_storm_start_content), card.getExpandedText());
    }
}
