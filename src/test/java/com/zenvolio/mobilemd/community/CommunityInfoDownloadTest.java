package com.zenvolio.mobilemd.community;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenvolio.mobilemd.community.domain.CommunityGroupInfo;
import com.zenvolio.scheduler.ScheduledTaskTest;
import com.zenvolio.stub.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.launcher.CollectionsTestSupport;
import app.launcher.CommunityGroupInfoDataAccess;
import app.launcher.EcaAlertFlowTest;
import com.zenvolio.scheduler.SchedulerEventService;
import app.launcher.TaskScheduler;

/**
 * Checks that the scheduled community task downloads the community file and saves its version and
 * update time.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityInfoDownloadTest {

    @Rule
    public LocalServerRule server = new LocalServerRule();

    /** Job: the scheduled task fetches devices/all.dat from the community server and stores its version. */
    @Test
    public void scheduledTaskStoresDownloadedCommunityInfo() throws Exception {
        Context app = EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.setPolicy("communityInfoURL", "http://localhost:" + server.port() + "/community");
        // The file sits below the community path of the server's data, so it is served under the
        // /community base URL set above. Its parent folders are created first because Files.write
        // does not create them.
        File all = server.data("community/devices/all.dat");
        all.getParentFile().mkdirs();
        Files.write(all.toPath(), "{\"version\":\"7\",\"lastUpdateTime\":1234,\"communities\":{}}".getBytes("UTF-8"));

        // The task is handed to the scheduler, then the SchedulerEventService start for it is run
        // so the download finishes within the test.
        TaskScheduler.getInstance().runTaskNow(app, new CommunityFileProcessorTask());
        ScheduledTaskTest.runService(EcaAlertFlowTest.started(app, SchedulerEventService.class,
                CommunityFileProcessorTask.class.getName()));

        CommunityGroupInfo saved = new CommunityGroupInfoDataAccess().load();
        // The version is stored as the string "7" and the update time as a long, as in the JSON
        // written above.
        assertEquals("7", saved.getVersion());
        assertEquals(1234L, saved.getLastUpdateTime());
    }
}
