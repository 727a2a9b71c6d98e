package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyAggregationTest {

    @Test
    public void nightlyRunCatchesUpDayByDayFromTheCapturedEvents() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        long yesterday = DateUtil.today().getTime() - 86400000L;
        for (int hour = 0; hour < 24; hour += 2) {
            ContentValues row = new ContentValues();
            row.put("time", yesterday + hour * 3600000L);
            row.put("event_id", 14);
            row.put("location_id", 1);
            row.put("battery_level", 60 + hour);
            row.put("charge_status", hour < 6 ? 2 : 3);
            row.put("trafficstatsmobile_rx", 10 * hour);
            row.put("trafficstatsmobile_tx", hour);
            row.put("trafficstatsall_rx", 1000 * hour);
            row.put("trafficstatsall_tx", 100 * hour);
            store.insert("DCEvent2", null, row);
        }
        // last aggregated three days ago: the run fills the two days since
        PrefsUtil.setLong(app, "prefs_datacapture_dailyoverall_agg", yesterday - 2 * 86400000L);

        new DailyAggregationAction().execute(new EventContext(app, null, null, null), new HashMap<String, String>());

        assertEquals(yesterday, PrefsUtil.getLong(app, "prefs_datacapture_dailyoverall_agg", 0L));
        Cursor c = store.rawQuery("select day, charge_times, mobile_data_usage from agg_daily_overall_info order by day", null);
        try {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(yesterday))), c.getInt(0));
            assertTrue(c.getInt(1) > 0);
            assertTrue(c.getLong(2) > 0);
        } finally {
            c.close();
        }
        Cursor pattern = store.rawQuery("select count(*) from timeBasedPatternData", null);
        pattern.moveToFirst();
        assertEquals(28 * 24, pattern.getInt(0));
        pattern.close();
    }
}
