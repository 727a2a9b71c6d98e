package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.zenvolio.mobilemd.sticky.MobieStickyService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargeStickyFeedTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains every started service and keeps the UPDATE_STICKY ones as "category:param". Draining
     * means the next call sees only new starts.
     */
    private List<String> stickyUpdates() {
        List<String> updates = new ArrayList<String>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if ("UPDATE_STICKY".equals(i.getAction())) {
                updates.add(i.getIntExtra("STICKY_CATEGORY", -1) + ":" + i.getStringExtra("STICKY_PARAM"));
            }
        }
        return updates;
    }

    @Test
    public void batteryBroadcastUpdatesChargeAndCrossingTheHotThresholdUpdatesTemperature() {
        Robolectric.buildService(MobieStickyService.class).create();
        // Drops the updates sent while the service was created.
        stickyUpdates();
        int hot = DataUsageUtils.getBatteryHotThreshold();

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // EXTRA_TEMPERATURE is in tenths of a degree, so this is one degree over the hot
        // threshold.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, (hot + 1) * 10)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        // A sticky broadcast reaches the receiver the service registered.
        app.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> updates = stickyUpdates();
        // The charge update carries no param, which reads back as "null".
        assertTrue(updates.toString(), updates.contains(StickyNotificationManager.StickyCategory.CHARGE.getCode() + ":null"));
        assertTrue(updates.toString(), updates.contains(StickyNotificationManager.StickyCategory.TEMPERATURE.getCode() + ":1"));
        boolean levelSent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            levelSent |= "battery.level.changed.1.more".equals(i.getAction());
        }
        assertTrue(levelSent);

        // same level and still hot: nothing to update
        app.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stickyUpdates().size());
    }
}
