package com.zenvolio.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.io.ByteStreams;
import com.zenvolio.stub.LocalServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.launcher.ComponentFactory;
import app.launcher.DbUploader;
import app.launcher.UsageLogDataStore;
import app.launcher.WidgetService;

@RunWith(RobolectricTestRunner.class)
public class UsageUploadTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void usageReportReachesTheServerAndMovesTheUploadMark() throws Exception {
        // One second in the past, so the event is older than the report made next.
        long eventTime = System.currentTimeMillis() - 1000;
        insertEvent(eventTime);

        upload("com.zenvolio.action.UPLOAD_UsageRpts");

        File[] received = server.data("reports/usageReport").listFiles();
        assertEquals(1, received.length);
        // The report file name begins with the report time in ms, up to the first dot, e.g.
        // "12345.zip" gives 12345.
        long reportTime = Long.parseLong(received[0].getName().split("\\.")[0]);
        // The upload mark is the report time; success is recorded at or after it, and the queue is
        // empty.
        assertEquals(reportTime, DbUploader.getInstance().getLastUploadTime());
        assertTrue(DbUploader.getInstance().getLastUploadSuccessTime() >= reportTime);
        assertEquals(0, UsageLogDataStore.getInstance(RuntimeEnvironment.getApplication()).size());
        assertEquals(1, eventsIn(received[0], eventTime));
    }

    static void insertEvent(long time) {
        ContentValues row = new ContentValues();
        row.put("time", time);
        row.put("event_id", 14);
        ComponentFactory.getComponent(WidgetService.class).getStore().insert("DCEvent2", null, row);
    }

    /**
     * Calls onHandleIntent directly on the test thread, so the upload has finished when this
     * returns.
     */
    static void upload(String action) {
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), UploadService.class);
        Robolectric.buildService(UploadService.class, intent).create().get().onHandleIntent(intent);
    }

    /** DCEvent2 rows at the given time in the database copy that a report zip carries. */
    static int eventsIn(File report, long time) throws Exception {
        SQLiteDatabase sent = sentDb(report);
        // The time is bound as a string argument of the query.
        Cursor c = sent.rawQuery("select count(*) from DCEvent2 where time = ?", new String[] {String.valueOf(time)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        sent.close();
        return count;
    }

    /** The database copy that a report zip carries. */
    static SQLiteDatabase sentDb(File report) throws Exception {
        // Copies the zip's "sqlite" entry to "<report>.db" beside it, overwriting any earlier
        // copy, and opens it read-only. The caller must close the database.
        ZipFile zip = new ZipFile(report);
        File db = new File(report.getPath() + ".db");
        InputStream in = zip.getInputStream(zip.getEntry("sqlite"));
        FileOutputStream out = new FileOutputStream(db);
        ByteStreams.copy(in, out);
        out.close();
        zip.close();
        return SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
