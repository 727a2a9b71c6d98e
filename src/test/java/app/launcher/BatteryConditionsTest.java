package app.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryConditionsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private EventContext at(int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // With a scale of 100, the level equals the percent.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Each call replaces the sticky battery state, so the next evaluate sees this level.
        app.sendStickyBroadcast(battery);
        return new EventContext(app, new Intent("eca.test"), null, null);
    }

    private Map<String, String> bounds(int lower, int upper, boolean within) {
        Map<String, String> p = new HashMap<String, String>();
        p.put(ConditionKeys.ParamKey.batteryReceiverStartLowerBound.toString(), String.valueOf(lower));
        p.put(ConditionKeys.ParamKey.batteryReceiverStartUpperBound.toString(), String.valueOf(upper));
        p.put(ConditionKeys.ParamKey.within.toString(), String.valueOf(within));
        return p;
    }

    @Test
    public void levelBetweenBoundsIsInclusiveAndWithinFalseInverts() {
        BatteryLevelBetweenCondition c = new BatteryLevelBetweenCondition();
        // Both bounds are inclusive: 20 and 40 hold, 41 does not.
        assertTrue(c.evaluate(at(20), bounds(20, 40, true)));
        assertTrue(c.evaluate(at(40), bounds(20, 40, true)));
        assertFalse(c.evaluate(at(41), bounds(20, 40, true)));
        // within=false inverts the test, so 41 now holds.
        assertTrue(c.evaluate(at(41), bounds(20, 40, false)));
    }

    @Test
    public void levelChangeFiresOnceTheDeltaAddsUpFromTheBaseline() {
        // One instance serves every call because the baseline stays between evaluations.
        BatteryLevelDeltaCondition c = new BatteryLevelDeltaCondition();
        Map<String, String> p = new HashMap<String, String>();
        p.put("delta", "5");
        // first sight only stores the baseline
        assertFalse(c.evaluate(at(50), p));
        // 47 is 3 below the baseline of 50, which is under the delta of 5.
        assertFalse(c.evaluate(at(47), p));
        // 45 is 5 below 50, so the delta is reached.
        assertTrue(c.evaluate(at(45), p));
        // the baseline moved to 45
        assertFalse(c.evaluate(at(42), p));
    }
}
