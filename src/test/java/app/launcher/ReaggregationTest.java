package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.cm.eca.ECAService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaggregationTest {

    /** Job: an upgrade that flags location learning clears the learned and aggregated tables and rebuilds them from the raw rows. */
    @Test
    public void upgradeResetsAndReaggregatesLearningData() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        long yesterday = DateUtil.today().getTime() - 86400000L;
        long first = yesterday - 12 * 3600000L;
        // capture began at noon the day before; charging from 0:00 to 6:00 yesterday
        for (int hour = -12; hour < 24; hour += 2) {
            ContentValues row = new ContentValues();
            row.put("time", yesterday + hour * 3600000L);
            row.put("event_id", 14);
            row.put("battery_level", hour >= 0 && hour <= 6 ? 40 + 8 * hour : 70 - hour);
            row.put("charge_status", hour >= 0 && hour < 6 ? 2 : 3);
            row.put("trafficstatsmobile_rx", 100 * (hour + 12));
            row.put("trafficstatsmobile_tx", 10 * (hour + 12));
            store.insert("DCEvent2", null, row);
        }
        // learned and aggregated rows from before the Bluetooth learning
        store.execSql("insert into timeBasedPatternData(day, hour, is_charge) values (99, 99, 1)");
        store.execSql("insert into locationBasedPatternData(location_name) values ('stale')");
        store.execSql("insert into agg_daily_overall_info(day) values (19990101)");
        PrefsUtil.setLong(ctx, "learning_engine_reagg_flag_afterbtlearning", 1L);
        SystemParameterDataAccess.getInstance().updateParameter("LOCATION_AGG", "AGG", 1);

        // what ApplicationInitializer.registerEcaEvents sends on every start
        EcaAlertFlowTest.dispatch(new Intent("eca.APPLICATION_UPGRADE").setClass(ctx, ECAService.class));

        assertEquals(0, StartPathTest.count(store, "select count(*) from sys_parameter where type = 'AGG' and value_in_int = 1"));
        assertEquals(first, PrefsUtil.getLong(ctx, "learning_engine_reagg_flag_afterbtlearning", 0L));
        assertEquals(0, StartPathTest.count(store, "select count(*) from timeBasedPatternData where day = 99"));
        assertEquals(28 * 24, StartPathTest.count(store, "select count(*) from timeBasedPatternData"));
        assertTrue(StartPathTest.count(store, "select count(*) from timeBasedPatternData where is_charge = 1") > 0);
        assertEquals(0, StartPathTest.count(store, "select count(*) from locationBasedPatternData where location_name = 'stale'"));
        assertEquals(0, StartPathTest.count(store, "select count(*) from agg_daily_overall_info where day = 19990101"));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        // rebuilt from the day capture began, the charging counted on yesterday
        assertEquals(1, StartPathTest.count(store, "select count(*) from agg_daily_overall_info where day = "
                + fmt.format(new Date(first))));
        assertEquals(1, StartPathTest.count(store, "select charge_times from agg_daily_overall_info where day = "
                + fmt.format(new Date(yesterday))));
    }
}
