package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.zenvolio.capture.DataCollector;
import com.zenvolio.capture.receiver.BluetoothReceiver;
import com.zenvolio.mobilemd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BluetoothStormCardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A Bluetooth device links once: the receiver hands the event to the collector, which runs it; returns the storm event sent on. */
    private Intent connect() throws Exception {
        shadowOf(app).clearStartedServices();
        new BluetoothReceiver().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        Intent collect = LocationTestEnv.nextStarted(app, DataCollector.class.getName());
        assertEquals("EVENT_BLUETOOTH_CONNECT", collect.getAction());
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(DataCollector.class, collect).create().get(), collect);
        return LocationTestEnv.nextStarted(app, "eca.BT_CONN_EVENT_STORM_START");
    }

    /** Job: a burst of Bluetooth connects within the storm window raises the Bluetooth storm card. */
    @Test
    public void connectStormRaisesItsCard() throws Exception {
        LocationTestEnv.awaitStart();
        // the policy default: 6 connects within 30 minutes
        for (int i = 0; i < 5; i++) {
            assertEquals(null, connect());
        }
        Intent storm = connect();
        assertNotNull("storm start sent", storm);
        assertTrue(PrefsUtil.getBoolean(app, "prefs_datacapture_bluetoothStateKey", false));

        EcaEngine.getInstance().handleEvent(new EventContext(app, storm, null, null));
        Alert alert = ComponentFactory.getComponent(AlertManager.class).getAlertByCategory(Alert.AlertCategory.BT_STORM);
        assertNotNull(alert);
        assertEquals(Alert.AlertSubCategory.STORM_START, alert.getSubCategory());
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        AbstractNotificationRenderer card = NotificationRenderFactory.create(host, alert.getCategory(), alert.getSubCategory());
        assertTrue(card instanceof BluetoothStormStartRenderer);
        card.setActivity(host);
        assertEquals(app.getString(R.string.bt_storm_start_level2_content), card.getExpandedText());
    }
}
