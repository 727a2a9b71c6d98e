package com.zenvolio.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvolio.stub.LocalServerRule;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.launcher.DbUploader;
import app.launcher.PolicyManager2;
import app.launcher.UsageLogDataStore;

@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void refusedReportStaysQueuedAndRowsAlreadySentAreLeftOutOfTheNext() throws Exception {
        UsageLogDataStore queue = UsageLogDataStore.getInstance(RuntimeEnvironment.getApplication());
        // The server refuses this path, so the report stays queued and no "reports" folder is
        // made. File.list() gives null for a folder that does not exist.
        setUploadUrl("http://localhost:" + server.port() + "/unknown/");
        long sent = System.currentTimeMillis() - 1000;
        UsageUploadTest.insertEvent(sent);
        UsageUploadTest.upload("com.zenvolio.action.UPLOAD_UsageRpts");
        assertNull(server.data("reports").list());
        assertEquals(1, queue.size());
        // A last success time of 0 means no upload has succeeded yet.
        assertEquals(0, DbUploader.getInstance().getLastUploadSuccessTime());

        setUploadUrl("http://localhost:" + server.port() + "/");
        // within two thirds of the upload interval no new daily report is made
        UsageUploadTest.upload("com.zenvolio.action.UPLOAD_UsageRpts");
        assertEquals(1, queue.size());
        // the Wi-Fi rule sends the queue as it is
        UsageUploadTest.upload("com.zenvolio.action.UPLOAD_UsageRpts_Wifi");
        assertEquals(0, queue.size());

        // The sleeps keep the fresh row's time apart from the previous upload mark and from the
        // next report's time.
        Thread.sleep(5);
        long fresh = System.currentTimeMillis();
        UsageUploadTest.insertEvent(fresh);
        Thread.sleep(5);
        UsageUploadTest.upload("com.zenvolio.action.UPLOAD_UsageRpts_First");
        File[] received = server.data("reports/usageReport").listFiles();
        // The names begin with the report time in ms, so sorting by name puts the older report
        // first.
        Arrays.sort(received);
        assertEquals(2, received.length);
        // The first report holds the row it was refused with; the second carries only the fresh
        // row.
        assertEquals(1, UsageUploadTest.eventsIn(received[0], sent));
        assertEquals(0, UsageUploadTest.eventsIn(received[1], sent));
        assertEquals(1, UsageUploadTest.eventsIn(received[1], fresh));
    }

    private static void setUploadUrl(String url) throws Exception {
        PolicyManager2.getInstance().applyPolicy(new JSONObject().put("dataCapture_usageLogUploadURL", url), false);
    }
}
