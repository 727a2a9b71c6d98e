package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.google.common.io.Files;
import com.zenvolio.capture.receiver.ChargingReceiver;
import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void startCreatesTheSchemaAndRunsInitUpToTheReadyEvent() throws Exception {
        // The application starts before the test body, so schema and init have already begun.
        Application app = RuntimeEnvironment.getApplication();
        DatabaseWrapper store = ComponentFactory.getComponent(WidgetService.class).getStore();
        assertEquals(328, count(store, "PRAGMA user_version"));
        assertEquals(6, count(store, "select count(*) from sqlite_master where name in ('DCEvent2', 'v_dcevent2',"
                + " 'staticdata', 'preference_store', 'usage_logs', 'timeBasedPatternData')"));
        assertTrue(count(store, "select count(*) from sys_event") > 40);

        // the extra-init thread of doInit starts the capture: policy loaded, its receivers turned on
        for (int i = 0; i < 100 && PolicyManager.getInstance().getRule("EVENT_POWER_PLUGGED") == null; i++) {
            // Init runs on its own thread: up to 100 polls of 100 ms, 10 s in all, before the
            // check below.
            Thread.sleep(100);
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ChargingReceiver.class)));

        File log = new File(ApplicationMobileMD.getAppContext().getDir("logs", 0), "log.txt");
        String text = "";
        // The log is written asynchronously, so it is re-read for up to 50 polls, 5 s in all.
        for (int i = 0; i < 50 && !text.contains("Emitting app ready event"); i++) {
            Thread.sleep(100);
            text = Files.toString(log, StandardCharsets.UTF_8);
        }
        assertTrue(text.contains("DB direct open") && text.contains("Emitting app ready event"));
    }

    /**
     * Returns column 0 of the first row; the query must return a row, or getInt throws. The cursor
     * is closed even then.
     */
    static int count(DatabaseWrapper store, String sql) {
        Cursor c = store.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
