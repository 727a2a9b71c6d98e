package com.zenvolio.uploader;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvolio.mobilemd.ui.FeedbackActivity;
import com.zenvolio.stub.LocalServerRule;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.launcher.Analytics;
import app.launcher.ComponentFactory;
import app.launcher.WidgetService;

@RunWith(RobolectricTestRunner.class)
public class UsageLogReportTest {
    /**
     * Counts usage_logs rows for one activity code and action code.
     */
    private static final String ROWS = "select count(*) from usage_logs where activity_id = ? and action_id = ?";

    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void usageRowsAScreenWritesTravelInTheUsageReport() throws Exception {
        // The lifecycle rows are written off the test thread, so this waits up to 100 × 50 ms (5
        // s) for the ON_STOP row.
        Robolectric.buildActivity(FeedbackActivity.class).setup().pause().stop().destroy();
        String[] stopped = screenRow(Analytics.ActionType.ON_STOP);
        for (int i = 0; i < 100 && count(ComponentFactory.getComponent(WidgetService.class).getStore()
                .rawQuery(ROWS, stopped)) == 0; i++) {
            Thread.sleep(50);
        }

        UsageUploadTest.upload("com.zenvolio.action.UPLOAD_UsageRpts");
        File[] received = server.data("reports/usageReport").listFiles();
        // Exactly one report is expected, carrying both lifecycle rows.
        assertEquals(1, received.length);
        SQLiteDatabase sent = UsageUploadTest.sentDb(received[0]);
        try {
            assertEquals(1, count(sent.rawQuery(ROWS, screenRow(Analytics.ActionType.ON_START))));
            assertEquals(1, count(sent.rawQuery(ROWS, stopped)));
        } finally {
            sent.close();
        }
    }

    private static String[] screenRow(Analytics.ActionType action) {
        return new String[] {String.valueOf(Analytics.ActivityType.FeedbackActivity.getCode()),
                String.valueOf(action.getCode())};
    }

    /**
     * Reads the first column of the first row and always closes the cursor.
     */
    private static int count(Cursor c) {
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
