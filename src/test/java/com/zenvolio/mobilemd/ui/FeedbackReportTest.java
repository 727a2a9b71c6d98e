package com.zenvolio.mobilemd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.common.io.ByteStreams;
import com.zenvolio.mobilemd.R;
import com.zenvolio.stub.LocalServerRule;
import com.zenvolio.uploader.UploadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sent feedback must arrive at the local server as an error-report zip, carried there by the
 * upload service.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void sentFeedbackReachesTheServerInTheErrorReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedbackTxt)).setText("The ring hides my clock");
        screen.findViewById(R.id.sendBtn).performClick();
        assertEquals(screen.getString(R.string.feedback_send_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Intent upload = startedUpload(app);
        assertEquals("com.zenvolio.action.UPLOAD_ErrRpts", upload.getAction());
        run(upload);
        File[] received = received("errorReport");
        assertEquals(1, received.length);
        ZipFile zip = new ZipFile(received[0]);
        try {
            String feedback = new String(ByteStreams.toByteArray(zip.getInputStream(zip.getEntry("feedback.json"))),
                    StandardCharsets.UTF_8);
            assertTrue(feedback, feedback.contains("The ring hides my clock"));
            // The report also carries an entry named sqlite, as well as the feedback JSON.
            assertTrue(zip.getEntry("sqlite") != null);
        } finally {
            zip.close();
        }
    }

    /**
     * Each poll takes one intent off the started-service queue, so services skipped here are gone
     * for later callers.
     */
    private static Intent startedUpload(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (UploadService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        // The queue ran dry before any start aimed at UploadService.
        throw new AssertionError("no upload started");
    }

    private static void run(Intent intent) {
        // Pointing the intent at the class explicitly lets the controller start it, whatever the
        // intent was built with.
        intent.setClass(RuntimeEnvironment.getApplication(), UploadService.class);
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        // Runs whatever the service posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The report files the server got of one kind, once the upload service's thread has sent one whole. */
    private File[] received(String kind) throws Exception {
        File dir = server.data("reports/" + kind);
        // At most 100 polls, 100 ms apart (about 10 s), until the folder holds exactly one .zip. A
        // missing folder lists as null and counts as not yet. On timeout whatever is there is
        // returned.
        for (int i = 0; i < 100 && !(dir.list() != null && dir.list().length == 1 && dir.list()[0].endsWith(".zip")); i++) {
            Thread.sleep(100);
        }
        return dir.listFiles();
    }
}
