package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zenvolio.cm.eca.ECAService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PowerStormTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Plugs the charger in; the ECA service handles what the receiver hands it and returns the actions it sent on. */
    private List<String> plugIn(ECAService eca) {
        // The receiver only forwards the plug to ECAService; the service is not run on its own
        // here.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<String>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (ECAService.class.getName().equals(next.getComponent().getClassName())) {
                sent.add(next.getAction());
                if (Intent.ACTION_POWER_CONNECTED.equals(next.getAction())) {
                    // Only the plug intent is handed to the service, via reflection. Other
                    // ECAService starts are just recorded.
                    ReflectionHelpers.callInstanceMethod(eca, "onHandleIntent",
                            ReflectionHelpers.ClassParameter.from(Intent.class, next));
                }
            }
        }
        // actions the storm listener sends after the plug event
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            sent.add(next.getAction());
        }
        return sent;
    }

    @Test
    public void fivePlugsWithinTheWindowStartAStormAndAQuietWindowStopsIt() throws Exception {
        ECAService eca = Robolectric.buildService(ECAService.class).create().get();
        // Four plugs stay below the storm threshold.
        for (int i = 0; i < 4; i++) {
            assertFalse(plugIn(eca).contains("eca.POWER_PLUG_EVENT_STORM_START"));
        }
        // the policy default: 5 plug-ins within 5 seconds
        assertTrue(plugIn(eca).contains("eca.POWER_PLUG_EVENT_STORM_START"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("power_storm_start_flag", false));

        // A real sleep of 5.1 s, just past the 5-second window, so the next plug falls in a quiet
        // window.
        Thread.sleep(5100);
        List<String> sent = plugIn(eca);
        assertTrue(sent.toString(), sent.contains("eca.POWER_PLUG_EVENT_STORM_STOP"));
        // The default is true, so reading false proves the flag was written.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("power_storm_start_flag", true));
    }
}
