package app.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.zenvolio.mobilemd.ui2.AlertsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiDisableCardTest {

    /** Job: the "Wi-Fi turned off" card's Undo turns Wi-Fi back on and says so. */
    @Test
    public void undoTurnsWifiBackOn() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so Undo has something to turn back on.
        wifi.setWifiEnabled(false);
        Alert alert = new Alert();
        alert.setCategory(Alert.AlertCategory.WIFI_DISABLE);
        alert.setState("WIFI_DISABLE_NOTIFY");
        alert.setPriority(2);
        // The card shown depends on the category and state set here.
        ComponentFactory.getComponent(AlertManager.class).addAlert(Alert.AlertChannel.BACKEND, alert);

        // Created, started and resumed, but not made visible; views are searched from the content
        // root.
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = alerts.findViewById(android.R.id.content);
        assertNotNull(LocationTestEnv.find(root, "Wi-Fi was turned off to save battery."));
        ((View) LocationTestEnv.find(root, "Undo").getParent()).performClick();
        // Runs the work the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Undo turned Wi-Fi back on.
        assertTrue(wifi.isWifiEnabled());
        assertNotNull(LocationTestEnv.find(root, "Wi-Fi was turned back on."));
        // After Undo, its button no longer shows.
        assertNull("Undo hidden", LocationTestEnv.find(root, "Undo"));
    }
}
