package com.zenvolio.capture.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.TrafficStats;

import app.launcher.ComponentFactory;
import app.launcher.DailyAppAggDataAccess;
import app.launcher.DateUtil;
import app.launcher.WidgetService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficSnapshotTest.UidTraffic.class)
public class TrafficSnapshotTest {

    /** The host's per-uid counters, which the SDK host reports as unsupported. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * Maps uid to {rx, tx} bytes. A uid not in the map reports UNSUPPORTED, as the host does
         * for every uid.
         */
        static final Map<Integer, long[]> COUNTERS = new HashMap<Integer, long[]>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // Index 0 is received bytes and index 1 is sent bytes.
            return COUNTERS.containsKey(uid) ? COUNTERS.get(uid)[0] : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return COUNTERS.containsKey(uid) ? COUNTERS.get(uid)[1] : TrafficStats.UNSUPPORTED;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startedTrafficService() throws InterruptedException {
        // Polls up to 100 x 100 ms = 10 s. Other service starts are consumed while looking.
        // Returns null when none comes.
        for (int i = 0; i < 100; i++) {
            for (Intent next = shadowOf(app).getNextStartedService(); next != null;
                    next = shadowOf(app).getNextStartedService()) {
                if (NetworkTrafficService.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private void run(Intent start) throws InterruptedException {
        NetworkTrafficService service = Robolectric.buildService(NetworkTrafficService.class, start).create().get();
        service.processIntent(start);
    }

    private long query(String sql) {
        Cursor c = ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery(sql, null);
        try {
            // -1 when the query yields no row, so a missing row fails any expected count.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void appStartAndShutdownSnapshotsAddUpToTheDaysMobileUsage() throws Exception {
        int uid = app.getApplicationInfo().uid;
        // 5000 received + 1000 sent = 6000 bytes in the first snapshot.
        UidTraffic.COUNTERS.put(uid, new long[]{5000, 1000});
        // the capture the app starts asks for the first snapshot
        Intent appStarted = startedTrafficService();
        assertNotNull(appStarted);
        assertEquals("EVENT_APP_STARTED", appStarted.getStringExtra("eventName"));
        run(appStarted);
        assertEquals(6000, query("select total_traffic from v_event_data_usage where package_name = '"
                + app.getPackageName() + "'"));

        // 4 KB more on mobile (no Wi-Fi), then the phone shuts down
        UidTraffic.COUNTERS.put(uid, new long[]{9000, 1000});
        // The receiver is called directly, so no broadcast delivery or looper idle is needed
        // before the start is looked for.
        new MultiEventsReceiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        // A missing start returns null here, and run then fails.
        run(startedTrafficService());
        // One row per snapshot: app start and shutdown.
        assertEquals(2, query("select count(*) from event_data_usage"));

        DailyAppAggDataAccess.getInstance(app).saveDailyAggregates(DateUtil.today(), new Date());
        // The day's mobile usage is the difference of the snapshots: (9000 + 1000) - (5000 + 1000)
        // = 4000. With no Wi-Fi, it all counts as mobile.
        assertEquals(4000, query("select a.mobile_data_usage from agg_daily_app_info a join App p on a.app_id = p.app_id"
                + " where p.package_name = '" + app.getPackageName() + "'"));
    }
}
