package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LocationLearningAggregationTest {

    private static final long HOUR = 3600000L;

    /**
     * Each row is a data-capture event of id 14 at one location and network. -1 as the network id
     * means none. Traffic counters are cumulative.
     */
    private void event(DatabaseWrapper store, long time, int locationId, long ssidId, long traffic) {
        ContentValues row = new ContentValues();
        row.put("time", time);
        row.put("event_id", 14);
        row.put("location_id", locationId);
        row.put("wifi_ssid_id", ssidId);
        row.put("trafficstatsmobile_rx", 0L);
        row.put("trafficstatsmobile_tx", 0L);
        row.put("trafficstatsall_rx", traffic);
        row.put("trafficstatsall_tx", 0L);
        store.insert("DCEvent2", null, row);
    }

    /**
     * Job: nights on one network, on four days of the week, teach the nightly run that it is the
     * home network; the same run stores yesterday's time and traffic per location.
     */
    @Test
    public void nightsOnOneNetworkMakeItHome() throws Exception {
        LocationTestEnv.awaitStart();
        Application app = RuntimeEnvironment.getApplication();
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        long homeNet = WifiSsidDbAccess.getInstance().getSsidId("HomeNet", "00:11:22:33:44:55");
        long today = DateUtil.today().getTime();
        // Four nights on HomeNet at location 0, with readings at 01, 02, 03 and 23 h. Traffic
        // climbs 1000 per reading and restarts each day.
        for (int day = 4; day >= 1; day--) {
            long start = today - day * 86400000L;
            long traffic = 0;
            for (int hour : new int[] {1, 2, 3, 23}) {
                event(store, start + hour * HOUR, 0, homeNet, traffic += 1000);
            }
        }
        // Yesterday's midday readings at location 3 with no network.
        event(store, today - 86400000L + 12 * HOUR, 3, -1, 9000);
        event(store, today - 86400000L + 14 * HOUR, 3, -1, 9500);
        // Both aggregation marks are set five days back, so the run covers all four logged days.
        for (String key : new String[] {"prefs_datacapture_timebassedaggregater",
                "prefs_datacapture_locationbassedaggregater"}) {
            PrefsUtil.setLong(app, key, today - 5 * 86400000L);
        }

        new DailyAggregationAction().execute(new EventContext(app, null, null, null), new HashMap<String, String>());

        Cursor pattern = store.rawQuery("select location_mode from v_locationBasedPatternData where wifissid = ?",
                new String[] {"HomeNet"});
        assertTrue("HomeNet learned", pattern.moveToFirst());
        assertEquals(LocationInfo.LocationMode.HOME.getCode(), pattern.getInt(0));
        pattern.close();

        Cursor stats = store.rawQuery("select location_id, location_duration from agg_daily_location_info"
                + " where day = ? order by location_id", new String[] {String.valueOf(DateUtil.getDay(
                        new java.util.Date(today - 86400000L)))});
        assertEquals(2, stats.getCount());
        stats.moveToFirst();
        assertEquals(0, stats.getInt(0));
        // The 11 h match the gaps between yesterday's readings: 01 to 12 h gives 11 h at 0, and 12
        // to 23 h gives 11 h at 3.
        assertEquals(11 * HOUR, stats.getLong(1));
        stats.moveToNext();
        assertEquals(3, stats.getInt(0));
        assertEquals(11 * HOUR, stats.getLong(1));
        stats.close();
    }
}
