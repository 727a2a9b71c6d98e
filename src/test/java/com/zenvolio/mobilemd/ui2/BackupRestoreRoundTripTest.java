package com.zenvolio.mobilemd.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.stub.LocalServerRule;
import com.zenvolio.uploader.UploadService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.launcher.BackupAndRestoreManager;
import app.launcher.ComponentFactory;
import app.launcher.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreRoundTripTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void backupGoesToTheServerAndRestoreBringsTheSettingBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("tester@gmail.com", "com.google"));
        SharedPreferences state = PrefsUtil.getNamedPrefs(app, "datacapture_state_store");
        state.edit().putString("TEMP_UNIT", "F").commit();

        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        // Before any backup the no-backup hint shows, and the restore row cannot be tapped.
        assertEquals(screen.getString(R.string.restore_no_backup_hints), hintOf(screen));
        assertFalse(screen.findViewById(R.id.restore_container_id).isClickable());

        screen.findViewById(R.id.backup_container_id).performClick();
        assertEquals(screen.getString(R.string.backup_success, "tester@gmail.com"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent upload;
        // Each poll consumes one started service; others started earlier are skipped.
        do {
            upload = shadowOf(app).getNextStartedService();
        } while (!"com.zenvolio.action.UPLOAD_Backup".equals(upload.getAction()));
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // The upload finishes on another thread, so the file is polled for up to about 10 s.
        File stored = server.data("backups/tester.backupMobie.zip");
        for (int i = 0; i < 100 && !stored.isFile(); i++) {
            Thread.sleep(100);
        }
        assertTrue(stored.isFile());

        // Changed after the backup, so only a restore can bring "F" back.
        state.edit().putString("TEMP_UNIT", "C").commit();
        screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        // The new screen's hint shows the backup's date in yyyy-MM-dd form, in the default time
        // zone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(hintOf(screen), hintOf(screen).contains(today));
        assertTrue(screen.findViewById(R.id.restore_container_id).isClickable());
        // what RestoreTask runs; on success the screen restarts the process, which a test cannot
        assertTrue(ComponentFactory.getComponent(BackupAndRestoreManager.class).restoreAll());
        assertEquals("F", state.getString("TEMP_UNIT", null));
    }

    /**
     * Polls while the hint still reads the checking message, up to 100 times 100 ms. Each round
     * idles the main looper so the result posted back is applied. Whatever shows then is returned.
     */
    private static String hintOf(BackupAndRestoreActivity screen) throws Exception {
        TextView hint = (TextView) screen.findViewById(R.id.restore_hints_id);
        String checking = screen.getString(R.string.restoring_checking_message);
        for (int i = 0; i < 100 && checking.equals(hint.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return hint.getText().toString();
    }
}
