package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The battery rule conditions that read the learned hourly pattern, the daily drain and the temperature. */
@RunWith(RobolectricTestRunner.class)
public class BatteryForecastConditionsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private EventContext battery(int level, int tenthsCelsius) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.sendStickyBroadcast(battery);
        return new EventContext(app, new Intent("eca.test"), null, null);
    }

    private Map<String, String> params(String... kv) {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    private void hour(int daysAgo, int hour, int levelChange, int isCharge) {
        ContentValues cv = new ContentValues();
        cv.put("day", DateUtil.toDayIndex(System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS));
        cv.put("hour", hour);
        cv.put("battery_changed_level", levelChange);
        cv.put("is_charge", isCharge);
        ComponentFactory.getComponent(WidgetService.class).getStore().replace("timeBasedPatternData", null, cv);
    }

    private void overall(int daysAgo, int level, long durationMillis, double rate) {
        ContentValues cv = new ContentValues();
        cv.put("day", DateUtil.getDay(DateUtil.daysAgo(daysAgo)));
        cv.put("back_drain_level", level);
        cv.put("back_drain_dur", durationMillis);
        cv.put("back_drain_rate", rate);
        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
        db.delete("agg_daily_overall_info", "day = ?", new String[] {String.valueOf(cv.getAsInteger("day"))});
        db.insert("agg_daily_overall_info", null, cv);
    }

    @Test
    public void remainingTimeFollowsTheLearnedHourlyDrainAndNextChargeWindowLooksAhead() {
        BatteryRemainingTimeCondition remaining = new BatteryRemainingTimeCondition();
        // no pattern learned yet: the rule's expectation stands
        assertTrue(remaining.evaluate(battery(50, 300), params("batteryWillLast", "true", "durationAsMinutes", "600")));

        // 10% an hour, every hour of the last week; in two hours from now the phone was charged twice
        int chargeHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        for (int d = 1; d <= 7; d++) {
            for (int h = 0; h < 24; h++) {
                hour(d, h, -10, h == chargeHour && d <= 2 ? 1 : 0);
            }
        }
        EventContext context = battery(50, 300);
        assertTrue(remaining.evaluate(context, params("batteryWillLast", "true", "durationAsMinutes", "60")));
        assertEquals(String.valueOf(BatteryManager.BATTERY_STATUS_DISCHARGING), context.getParams().get("state"));
        assertFalse(remaining.evaluate(battery(50, 300), params("batteryWillLast", "true", "durationAsMinutes", "600")));
        assertTrue(remaining.evaluate(battery(50, 300), params("batteryWillLast", "false", "durationAsMinutes", "600")));

        BatteryNextChargeWindowCondition window = new BatteryNextChargeWindowCondition();
        context = battery(50, 300);
        // a window with two charges in the next 4 hours: the rule does not hold and tells when it comes
        assertFalse(window.evaluate(context, params("remainDurationAsHours", "4", "chargeTimes", "2")));
        assertEquals("120", context.getParams().get("durationAsMinutes"));
        assertTrue(window.evaluate(battery(50, 300), params("remainDurationAsHours", "4", "chargeTimes", "3")));
        // too few hours left to look ahead
        assertFalse(window.evaluate(battery(50, 300), params("remainDurationAsHours", "1", "minRemainDurationAsHours", "2")));
    }

    @Test
    public void aBudgetEndingInsideTheCurrentHourIsChargedOnlyOnce() {
        // 10% an hour learned (11%/h weighted): 20 minutes from ten past take under 4%, so 5% lasts
        for (int d = 1; d <= 7; d++) {
            for (int h = 0; h < 24; h++) {
                hour(d, h, -10, 0);
            }
        }
        battery(5, 300);
        Calendar tenPast = Calendar.getInstance();
        tenPast.set(Calendar.MINUTE, 10);
        try {
            assertEquals(1, BatteryDrainForecaster.getInstance().willLast(app, tenPast.getTime(), 20));
        } finally {
            // the store outlives the test; the other cases start with no pattern learned
            ComponentFactory.getComponent(WidgetService.class).getStore().delete("timeBasedPatternData", null, null);
        }
    }

    @Test
    public void idleDrainIsFastOnceTodayDoublesTheMedianRateOfThreeDaysAndHotIsFromTheThreshold() {
        BatteryDrainIdleCondition drain = new BatteryDrainIdleCondition();
        overall(0, 20, 2 * 3600000L, 10);
        // fewer than three days to compare with
        assertFalse(drain.evaluate(battery(50, 300), params()));
        for (int d = 1; d <= 3; d++) {
            overall(d, 5, 3600000L, 5);
        }
        // 2 hours at the median 5%/h is 10; 20 is 100% over that (the default threshold)
        assertTrue(drain.evaluate(battery(50, 300), params()));
        overall(0, 19, 2 * 3600000L, 9.5);
        assertFalse(drain.evaluate(battery(50, 300), params()));

        HighBatteryTemperatureCondition hot = new HighBatteryTemperatureCondition();
        // the hot threshold is 49 degrees
        EventContext context = battery(50, 495);
        assertTrue(hot.evaluate(context, params("expected", "true")));
        assertEquals("49", context.getIntent().getStringExtra("activityParas"));
        assertFalse(hot.evaluate(battery(50, 485), params("expected", "true")));
        assertTrue(hot.evaluate(battery(50, 485), params("expected", "false")));
    }
}
