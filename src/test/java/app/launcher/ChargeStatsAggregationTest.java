package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Charge sessions and the overnight charge as the daily aggregation stores them. */
@RunWith(RobolectricTestRunner.class)
public class ChargeStatsAggregationTest {

    private static final long HOUR = 3600000L;

    private final DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();

    /**
     * Writes one event 14 row. charge_status follows the comments below: 1 off the charger, 2 USB,
     * 3 AC.
     */
    private void level(long time, int level, int chargeStatus) {
        ContentValues row = new ContentValues();
        row.put("time", time);
        row.put("event_id", 14);
        row.put("battery_level", level);
        row.put("charge_status", chargeStatus);
        store.insert("DCEvent2", null, row);
    }

    @Test
    public void nightOnTheChargerLandsInTheDailyRows() {
        Application app = RuntimeEnvironment.getApplication();
        long dayBefore = DateUtil.today().getTime() - 2 * 86400000L;
        long yesterday = dayBefore + 86400000L;
        // the day before: on AC from 21:00 to 02:00
        level(dayBefore + 8 * HOUR, 90, 1);
        // Hour 26 is 02:00 the next day. Levels climb 40 to 90, and the last row, off the charger,
        // ends the five-hour session.
        for (int h = 21; h <= 26; h++) {
            level(dayBefore + h * HOUR, 40 + 10 * (h - 21), h < 26 ? 3 : 1);
        }
        // yesterday: on USB for an hour in the evening only
        level(yesterday + 22 * HOUR, 50, 2);
        level(yesterday + 23 * HOUR, 60, 1);
        // Marks three days ago as last aggregated, so exactly the day before and yesterday are
        // aggregated: two rows.
        PrefsUtil.setLong(app, "prefs_datacapture_dailyoverall_agg", dayBefore - 86400000L);

        new DailyAggregationAction().execute(new EventContext(app, null, null, null), new HashMap<String, String>());

        Cursor c = store.rawQuery("select is_overnight_charge, charge_times, charge_duration"
                + " from agg_daily_overall_info order by day", null);
        try {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // five hours on the charger between 20:00 and 06:00
            assertEquals(1, c.getInt(0));
            assertTrue(c.getInt(1) > 0);
            assertTrue(c.getLong(2) > 0);
        } finally {
            c.close();
        }
        // an hour on the charger is not an overnight charge
        assertEquals(0, new OvernightChargeAnalyzer(app, new Date(yesterday), 20, 6, 3).getChargeStatus());
    }
}
