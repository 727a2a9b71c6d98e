package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveModeTest {

    @Test
    public void lowBatteryActionSavesTheStateDimsAndTheRestoreActionPutsItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 204);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 300000);
        EventContext ctx = new EventContext(app, new Intent("eca.test"), null, null);
        Map<String, String> none = new HashMap<String, String>();
        Map<String, String> saving = new HashMap<String, String>();
        saving.put(ConditionKeys.ParamKey.isInSaveBatteryState.name(), "true");

        // the actions EcaSetup registers as Save/RestoreLowBatteryDeviceStateAction
        assertFalse(new DeviceStateCondition().evaluate(ctx, saving));
        new UsageAdvAction().execute(ctx, none);
        assertTrue(new DeviceStateCondition().evaluate(ctx, saving));
        assertEquals(15 * 255 / 100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        new RevaluateOnDisconnectAction().execute(ctx, none);
        assertFalse(new DeviceStateCondition().evaluate(ctx, saving));
        // 204 is 80 %, written back as 80 * 255 / 100
        assertEquals(204, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(300000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void lowBatteryActionSavesTheStateOnADeviceWithoutBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        EventContext ctx = new EventContext(app, new Intent("eca.test"), null, null);
        Map<String, String> saving = new HashMap<String, String>();
        saving.put(ConditionKeys.ParamKey.isInSaveBatteryState.name(), "true");

        new UsageAdvAction().execute(ctx, new HashMap<String, String>());
        assertTrue(new DeviceStateCondition().evaluate(ctx, saving));
    }
}
