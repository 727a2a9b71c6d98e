package com.zenvolio.mobilemd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.zenvolio.cm.eca.ECAService;
import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.AutoModeSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.launcher.AutoModeManager;
import app.launcher.ComponentFactory;

/** A car kit connecting opens the car home; turning auto mode off in its settings closes it. */
@RunWith(RobolectricTestRunner.class)
public class AutoModeStartTest {

    private Application app;

    @Before
    public void startedApp() throws InterruptedException {
        // Waits up to 60 s for the extra-init thread, so the app's start-up work is done before
        // each test.
        app = RuntimeEnvironment.getApplication();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("extra-init".equals(t.getName())) {
                t.join(60000);
            }
        }
        // Marks the screen as off, so the car kit arrives while the device is not interactive.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
    }

    /** The Bluetooth receiver forwards the link change to the rule engine as eca.AUTO_MODE. */
    private void carKit(String action) throws InterruptedException {
        // Sends the event the receiver would forward: a handsfree device class plus the Bluetooth
        // link action.
        Intent event = new Intent("eca.AUTO_MODE")
                .putExtra("class", BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE).putExtra("action", action);
        // Runs ECAService directly and polls for up to 5 s until it stops itself. Each round idles
        // the main looper so its posted work runs.
        ECAService service = Robolectric.buildService(ECAService.class, event).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Skips other starts, including those without a component. Returns null once none is left.
        while (next != null && !MobieAutoActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void carKitConnectOpensCarHomeAndSwitchingOffClosesIt() throws InterruptedException {
        carKit(BluetoothDevice.ACTION_ACL_CONNECTED);
        Intent started = nextActivity();
        assertEquals(MobieAutoActivity.class.getName(), started.getComponent().getClassName());
        AutoModeManager manager = ComponentFactory.getComponent(AutoModeManager.class);
        // Connecting the car kit enables auto mode.
        assertTrue(manager.isEnabled());

        // Builds the car home from the intent that started it, so its finishing can be checked.
        MobieAutoActivity car = Robolectric.buildActivity(MobieAutoActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, car.findViewById(R.id.grid_3).getVisibility());
        AutoModeSettingActivity settings = Robolectric.buildActivity(AutoModeSettingActivity.class).setup().get();
        // Turns auto mode off. The idle runs what the click posted.
        settings.findViewById(R.id.automode_switch_button_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Switching off clears the saved setting, hides the app editor and finishes the car home.
        assertFalse(manager.isAutoModeSaved());
        assertEquals(View.GONE, settings.findViewById(R.id.auto_app_edit_layout_id).getVisibility());
        assertTrue(car.isFinishing());
    }

    @Test
    public void carKitConnectWithAutoModeOffStartsNothing() throws InterruptedException {
        // The saved setting is off before the connect, so no car home may start and auto mode must
        // stay disabled.
        ComponentFactory.getComponent(AutoModeManager.class).setAutoModeSaved(false);
        carKit(BluetoothDevice.ACTION_ACL_CONNECTED);

        assertNull(nextActivity());
        assertFalse(ComponentFactory.getComponent(AutoModeManager.class).isEnabled());
    }
}
