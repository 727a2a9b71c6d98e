package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.cm.eca.ECAService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAndPurgeTest {

    @Test
    public void upgradeRebuildsTheFlaggedDailyAggregates() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        // 86,400,000 ms is one day.
        long yesterday = DateUtil.today().getTime() - 86400000L;
        // capture began the day before (a partial day the rebuild starts after)
        for (int hour = -12; hour < 24; hour += 4) {
            // Nine rows, at hours -12 to 20 in steps of 4. The negative hours lie before
            // yesterday. Battery runs from 82 down to 50, mobile rx from 0 to 3200 and tx from 0
            // to 320.
            ContentValues row = new ContentValues();
            row.put("time", yesterday + hour * 3600000L);
            row.put("event_id", 14);
            row.put("battery_level", 70 - hour);
            row.put("charge_status", 3);
            row.put("trafficstatsmobile_rx", 100 * (hour + 12));
            row.put("trafficstatsmobile_tx", 10 * (hour + 12));
            store.insert("DCEvent2", null, row);
        }
        // a row an older version aggregated wrongly, and the flag its upgrade script raised
        ContentValues stale = new ContentValues();
        // Days are yyyyMMdd integers, the same format as the day checked below.
        stale.put("day", 19990101);
        store.insert("agg_daily_overall_info", null, stale);
        // The flag is parameter DAILY_AGG of type AGG with value 1; the first check below expects
        // it cleared.
        SystemParameterDataAccess.getInstance().updateParameter("DAILY_AGG", "AGG", 1);

        // what ApplicationInitializer.registerEcaEvents sends on every start
        EcaAlertFlowTest.dispatch(new Intent("eca.APPLICATION_UPGRADE").setClass(ctx, ECAService.class));

        assertEquals(0, StartPathTest.count(store, "select count(*) from sys_parameter where type = 'AGG' and value_in_int = 1"));
        // The stale row must be gone after the rebuild.
        assertEquals(0, StartPathTest.count(store, "select count(*) from agg_daily_overall_info where day = 19990101"));
        // SimpleDateFormat uses the default time zone.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(yesterday));
        // Exactly one rebuilt row for yesterday.
        assertEquals(1, StartPathTest.count(store, "select count(*) from agg_daily_overall_info where day = " + day));
    }

    @Test
    public void purgeDropsExpiredRowsBehindABackupOncePerSixteenHours() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        // now is read before the purge, so a last purge time at or after it proves this dispatch
        // purged.
        long now = System.currentTimeMillis();
        // 40 * 86400000L is 3,456,000,000 ms; this is past int range, hence the long literal. The
        // 40-day row expires and the one-day row stays.
        logUsage(store, now - 40 * 86400000L);
        logUsage(store, now - 86400000L);

        EcaAlertFlowTest.dispatch(new Intent("eca.PERIODIC_CHECK.1AM").setClass(ctx, ECAService.class));

        assertEquals(0, StartPathTest.count(store, "select count(*) from usage_logs where log_time = " + (now - 40 * 86400000L)));
        assertEquals(1, StartPathTest.count(store, "select count(*) from usage_logs where log_time = " + (now - 86400000L)));
        assertTrue(DbMaintenance.getInstance().getLastPurgeTime() >= now);
        // The backup folder is a sibling of the files directory.
        String[] backups = new File(ctx.getFilesDir().getParentFile(), "database_backup").list();
        assertTrue(backups != null && backups.length > 0 && backups[0].startsWith("bam1.0."));

        // within 16 hours of that purge the rule does not run again
        logUsage(store, now - 40 * 86400000L);
        // This dispatch falls inside 16 hours of the first purge, so the re-added expired row must
        // survive.
        EcaAlertFlowTest.dispatch(new Intent("eca.PERIODIC_CHECK.1AM").setClass(ctx, ECAService.class));
        assertEquals(1, StartPathTest.count(store, "select count(*) from usage_logs where log_time = " + (now - 40 * 86400000L)));
    }

    private static void logUsage(DatabaseWrapper store, long time) {
        ContentValues row = new ContentValues();
        row.put("log_time", time);
        row.put("activity_id", 79);
        row.put("action_id", 2);
        store.insert("usage_logs", null, row);
    }
}
