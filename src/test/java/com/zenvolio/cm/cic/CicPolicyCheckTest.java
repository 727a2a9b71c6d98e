package com.zenvolio.cm.cic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.common.io.Files;
import com.zenvolio.scheduler.ScheduledTaskTest;
import com.zenvolio.stub.LocalServerRule;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.launcher.CicManager;
import app.launcher.ConsentChecker;
import app.launcher.EcaAlertFlowTest;
import app.launcher.PolicyManager2;

/**
 * Checks the scheduled policy check against a local server, which logs one line per request to
 * cic/checkins.log.
 */
@RunWith(RobolectricTestRunner.class)
public class CicPolicyCheckTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // The app's start path runs before the policy URLs are pointed at the local server.
        EcaAlertFlowTest.startedApp();
        ctx = RuntimeEnvironment.getApplication();
        String base = "http://localhost:" + server.port() + "/cic/";
        PolicyManager2.getInstance().applyPolicy(new JSONObject().put("clientManager_cicURL", base + "policy")
                .put("clientManager_cicVersionURL", base + "version"), false);
        // The server offers policy version 2 with an upload interval of 120.
        Files.write("{\"clientManager_policyVersion\": 2, \"mobileMD_usageLogUploadInterval\": 120}",
                server.data("policy.json"), StandardCharsets.UTF_8);
        ConsentChecker.applyConsent(ctx, true);
    }

    @Test
    public void scheduledCheckFetchesAndAppliesTheNewerPolicy() throws Exception {
        new CicManager().scheduleCicTask(ctx);
        ShadowAlarmManager.ScheduledAlarm alarm = ScheduledTaskTest.alarmFor(CICTask.class.getName());
        assertNotNull(alarm);
        // 1440 * 60 * 1000 ms = 86 400 000 ms, a daily check.
        assertEquals(1440 * 60 * 1000L, alarm.getIntervalMs());

        // Runs the task the way the alarm's saved intent would start it.
        ScheduledTaskTest.runService(shadowOf(alarm.operation).getSavedIntent());

        assertEquals(1, checkins());
        assertEquals(2, policy("clientManager", "policyVersion"));
        assertEquals(120, policy("mobileMD", "usageLogUploadInterval"));

        // a check within the policy interval of the last does not reach the server
        PolicyManager2.getInstance().applyPolicy(new JSONObject().put("mobileMD_usageLogUploadInterval", 360), false);
        // The local value 360 is set so the next steps can show whether the server's 120 is
        // applied again.
        new CICTask().run(ctx);
        assertEquals(1, checkins());
        // a later check on the same version asks for the version only
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("last_cic_time").commit();
        new CICTask().run(ctx);
        assertEquals(2, checkins());
        // Still 360: the server's version is unchanged, so its policy is not fetched or applied
        // again.
        assertEquals(360, policy("mobileMD", "usageLogUploadInterval"));
    }

    private int policy(String section, String key) {
        // -1 when the key is missing.
        return PolicyManager2.getInstance().getPolicyStore().getInt(section, key, -1);
    }

    private int checkins() throws Exception {
        File log = server.data("cic/checkins.log");
        // 0 when the log file does not exist, meaning the server was never reached.
        return log.isFile() ? Files.readLines(log, StandardCharsets.UTF_8).size() : 0;
    }
}
